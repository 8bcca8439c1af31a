/*
 * Sends a create-transaction request to the server as JSON and turns the reply into callbacks on a
 * CECreateTransactionInteractor. verify checks connectivity and the shared
 * AppConstants.SESSION_ID, then passes the body from buildEnvolop to JsonWebProcessor with this
 * object as its ResultInteractor. The processor's reply arrives in onSuccess(String), which hands
 * it to parseResult, or in onError() on failure. parseResult overwrites AppConstants.SESSION_ID
 * with the SessionID the server returns, so later requests built from that static field send the
 * new value.
 */
package com.vallelia.cms.presenter;

import android.app.Activity;
import android.content.Context;

import com.vallelia.cms.R;
import com.vallelia.cms.beans.CreateTransactionResponse;
import com.vallelia.cms.interactors.CECreateTransactionInteractor;
import com.vallelia.cms.interactors.ResultInteractor;
import com.vallelia.cms.utils.AppConstants;
import com.vallelia.cms.utils.NetworkType;
import com.vallelia.cms.utils.NetworkUtil;
import com.vallelia.cms.utils.Utils;
import com.vallelia.cms.webprocessor.JsonWebProcessor;

import org.json.JSONObject;

/**
 * This is a presenter class which is executing the create transaction Server call and return the reponse from handlers.
 */
public class CECreateTransactionPresenter implements ResultInteractor {

    /**
     * Used for resource strings and the connectivity check, and cast to Activity in buildEnvolop
     * to read the IMEI number; if it is not an Activity that cast throws, the exception is caught
     * there and the body becomes null.
     */
    private final Context context;
    private final CECreateTransactionInteractor listener;

    public CECreateTransactionPresenter(Context context, CECreateTransactionInteractor listener) {
        this.context = context;
        this.listener = listener;
    }

    /**
     * This method is responsible for sending the create transaction request
     *
     * @param username
     * @param password
     */
    public void verify(String username, String password, String hcnNumber, String cashLoading, String cashSales, String locId) {


        // Connectivity is checked before the session, so an offline device gets the no-network
        // message even when the session id is also missing.
        if (NetworkUtil.getConnectivityStatus(context) != NetworkType.NO_NETWORK) {

            // A blank session id stops the call before any request is built, and the listener is
            // told the session expired.
            if (!Utils.isNullOrBlank(AppConstants.SESSION_ID)) {
                // The reply comes back through onSuccess(String) or onError() of this class, which
                // is the ResultInteractor handed to JsonWebProcessor.
                JsonWebProcessor webProcessor = new JsonWebProcessor(context,
                        AppConstants.TRANSACTION_ENDPOINT_URL, buildEnvolop(username, password, hcnNumber, cashLoading, cashSales, locId), this);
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
    private CreateTransactionResponse parseResult(String result) {

        CreateTransactionResponse response = null;
        try {
            // getJSONObject throws when CMSResponse or CreateTransRes is absent or the text is not
            // JSON, so such replies end in the catch below with the generic error message.
            JSONObject CreateTransRes = new JSONObject(result).getJSONObject("CMSResponse").getJSONObject("CreateTransRes");
            if (CreateTransRes != null) {
                response = new CreateTransactionResponse();
                response.setFlag(CreateTransRes.getString("Flag"));
                // The server's session id replaces the shared one before the flag is read,
                // whatever the outcome; a blank value here is treated as an expired session.
                AppConstants.SESSION_ID = CreateTransRes.getString("SessionID");

                if (!Utils.isNullOrBlank(AppConstants.SESSION_ID)) {
                    // Flag S, in any case, is success with Message and Trans_No copied into the
                    // response; D means session expired with the server's Message; any other flag
                    // is an error carrying Message. For example Flag "s" with Trans_No "T1"
                    // reaches onSuccess with Trans_No T1 set.
                    if (response.getFlag().equalsIgnoreCase("S")) {
                        response.setMessage(CreateTransRes.getString("Message"));
                        response.setTrans_No(CreateTransRes.getString("Trans_No"));


                        listener.onSuccess(response);
                    } else if (response.getFlag().equalsIgnoreCase("D")) {
                        listener.onSessionExpired(CreateTransRes.getString("Message"));
                    } else {
                        listener.onError(CreateTransRes.getString("Message"));
                    }
                } else {
                    String errorMsg = "Session Expired";
                    listener.onSessionExpired(errorMsg);
                }
            } else {
                String errorMsg = context.getResources().getString(R.string.session_expired);
                listener.onSessionExpired(errorMsg);
            }
        } catch (Exception e) {
            e.printStackTrace();
            listener.onError(context.getResources().getString(R.string.something_went_wrong_alert));
        }
        // Null if parsing failed before the object was created; onSuccess ignores this value, so
        // results reach callers only through the listener.
        return response;
    }

    @Override
    public void onError() {
        // Any failure JsonWebProcessor reports is shown as the generic something-went-wrong
        // message.
        listener.onError(context.getResources().getString(R.string.something_went_wrong_alert));
    }

    /**
     * This method is responsible for constructing the JSON request body for calling service
     *
     * @param userName
     * @param pwd
     * @return
     */
    private String buildEnvolop(String userName, String pwd, String hcnNumber, String cashLoading, String cashSales, String locId) {
        // Stays null if building the JSON throws, and that null is what verify sends.
        String body = null;
        try {
            // Nesting built below: CMSRequest holds CreateTransReq, which holds SessionID, IMEINo
            // and CreateTrans with Loc_Code, HCN_No, CashSale_Amnt, Cashload_Amnt and an empty
            // Date.
            JSONObject JsonBody = new JSONObject();
            JSONObject CMSRequest = new JSONObject();
            JSONObject CreateTransReq = new JSONObject();
            JSONObject CreateTrans = new JSONObject();
            CreateTransReq.put("SessionID", AppConstants.SESSION_ID);
            CreateTransReq.put("IMEINo", Utils.getImeiNo((Activity) context));
            CreateTrans.put("Loc_Code", locId);
            CreateTrans.put("HCN_No", hcnNumber);
            CreateTrans.put("CashSale_Amnt", cashSales);
            CreateTrans.put("Cashload_Amnt", cashLoading);
            CreateTrans.put("Date", "");
            CreateTransReq.put("CreateTrans", CreateTrans);
            CMSRequest.put("CreateTransReq", CreateTransReq);
            JsonBody.put("CMSRequest", CMSRequest);
            System.out.println("JsonBody :" + JsonBody.toString());
            body = JsonBody.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return body;
    }
}
