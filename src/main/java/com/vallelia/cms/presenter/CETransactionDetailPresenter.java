/*
 * Sends LoginID, Password and IMEI under CMSRequest.UserInfo.Login to AppConstants.SERVICE_URL and
 * reports the outcome to a CETransactionDetailInteractor. getData checks connectivity and the
 * shared AppConstants.SESSION_ID, then has JsonWebProcessor send the buildEnvolop body with this
 * object as its ResultInteractor. The reply comes back through onSuccess(String) into parseResult,
 * or through onError() on failure. parseResult replaces AppConstants.SESSION_ID with the server's
 * SessionID before acting on the Flag.
 */
package com.vallelia.cms.presenter;

import android.app.Activity;
import android.content.Context;

import com.vallelia.cms.R;
import com.vallelia.cms.beans.TransactionData;
import com.vallelia.cms.interactors.CETransactionDetailInteractor;
import com.vallelia.cms.interactors.ResultInteractor;
import com.vallelia.cms.utils.AppConstants;
import com.vallelia.cms.utils.NetworkType;
import com.vallelia.cms.utils.NetworkUtil;
import com.vallelia.cms.utils.Utils;
import com.vallelia.cms.webprocessor.JsonWebProcessor;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * This is a presenter class which is executing the transaction detail Server call and return the reponse from handlers.
 */
public class CETransactionDetailPresenter implements ResultInteractor {

    /**
     * Cast to Activity in buildEnvolop to read the IMEI number, so a non-Activity context leaves
     * the request body null.
     */
    private final Context context;
    private final CETransactionDetailInteractor listener;

    public CETransactionDetailPresenter(Context context, CETransactionDetailInteractor listener) {
        this.context = context;
        this.listener = listener;
    }


    /**
     * This method is responsible for requesting the transaction details
     *
     * @param username
     * @param password
     */
    public void getData(String username, String password, String locationCode) {

        // Network is checked first, so offline devices get the no-network error even without a
        // session.
        if (NetworkUtil.getConnectivityStatus(context) != NetworkType.NO_NETWORK) {

            // Without a session id no request is sent and the listener gets the session-expired
            // message.
            if (!Utils.isNullOrBlank(AppConstants.SESSION_ID)) {

                JsonWebProcessor webProcessor = new JsonWebProcessor(context,
                        AppConstants.SERVICE_URL, buildEnvolop(username, password, locationCode), this);
                webProcessor.execute();
            } else {
                String errorMsg = context.getResources().getString(R.string.session_expired);
                listener.onSessionExpired(errorMsg);
            }

        } else {
            listener.onError(context.getString(R.string.no_network_alert));
        }

    }

    @Override
    public void onSuccess(String result) {
        try {
            parseResult(result);
        } catch (Exception e) {
            e.printStackTrace();
            listener.onError(context.getResources().getString(R.string.something_went_wrong_alert));
        }
    }

    /**
     * This method is responsible for parsing the JSON response
     *
     * @param result
     */
    private ArrayList<TransactionData> parseResult(String result) {

        // The same list object is given to the listener on success and returned.
        ArrayList<TransactionData> transactionList = new ArrayList<>();
        try {
            // Missing CMSResponse or UserInfo keys make getJSONObject throw, which lands in the
            // catch below as the generic error.
            JSONObject UserInfo = new JSONObject(result).getJSONObject("CMSResponse").getJSONObject("UserInfo");
            // Only carries the Flag and Message used to pick the callback.
            TransactionData transactionData = new TransactionData();
            transactionData.setFlag(UserInfo.getString("Flag"));
            // Stored before the flag is examined, so the shared session id follows every reply
            // that parses this far.
            AppConstants.SESSION_ID = UserInfo.getString("SessionID");

            if (!Utils.isNullOrBlank(AppConstants.SESSION_ID)) {
                transactionData.setMessage(UserInfo.getString("Message"));

                // Flag "S" or "s" gives onSuccess with the list; "D" gives onSessionExpired with
                // the server's Message; any other flag, such as "F", gives onError with that
                // Message.
                if (transactionData.getFlag().equalsIgnoreCase("s")) {
                    listener.onSuccess(transactionList);
                } else if (transactionData.getFlag().equalsIgnoreCase("D")) {
                    String errorMsg = UserInfo.getString("Message");
                    listener.onSessionExpired(errorMsg);
                } else {
                    listener.onError(transactionData.getMessage());
                }
            } else {
                // A blank SessionID in the reply counts as an expired session and uses the local
                // resource text.
                String errorMsg = context.getResources().getString(R.string.session_expired);
                listener.onSessionExpired(errorMsg);
            }
        } catch (Exception e) {
            e.printStackTrace();
            listener.onError(context.getResources().getString(R.string.something_went_wrong_alert));
        }
        // onSuccess discards this return value.
        return transactionList;
    }

    @Override
    public void onError() {
        // Transport failures become the generic something-went-wrong message.
        listener.onError(context.getResources().getString(R.string.something_went_wrong_alert));
    }

    /**
     * This method is responsible for constructing the JSON request body for calling service
     *
     * @param userName
     * @param pwd
     * @return
     */
    private String buildEnvolop(String userName, String pwd, String locationCode) {
        // Stays null if building the JSON throws, and that null is what getData sends.
        String body = null;
        try {
            JSONObject JsonBody = new JSONObject();
            JSONObject CMSRequest = new JSONObject();
            JSONObject UserInfo = new JSONObject();
            JSONObject Login = new JSONObject();
            Login.put("LoginID", userName);
            Login.put("Password", pwd);

            Login.put("IMEINO", Utils.getImeiNo((Activity) context));
            UserInfo.put("Login", Login);
            CMSRequest.put("UserInfo", UserInfo);
            JsonBody.put("CMSRequest", CMSRequest);
            body = JsonBody.toString();

        } catch (Exception e) {
            e.printStackTrace();
        }
        return body;
    }
}
