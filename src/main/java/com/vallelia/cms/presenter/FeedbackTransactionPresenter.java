/*
 * Loads the transactions still awaiting feedback for the current session and passes them to a
 * FeedbackTrxInteractor. executeTransactionDetailRequest checks connectivity, session and IMEI,
 * then sends a PendingFeedback body with Type "F" through JsonWebProcessor, with this presenter as
 * the callback. parseResult reads CMSResponse.FeedbackDetails and stores its SessionID into the
 * shared AppConstants.SESSION_ID. It then maps the Flag to one of the listener's error,
 * session-expired or success calls. On success each PendingFeedbackList item becomes a
 * FeedbackTransactionBean.
 */
package com.vallelia.cms.presenter;

import android.content.Context;

import com.vallelia.cms.R;
import com.vallelia.cms.beans.FeedbackTransactionBean;
import com.vallelia.cms.interactors.FeedbackTrxInteractor;
import com.vallelia.cms.interactors.ResultInteractor;
import com.vallelia.cms.utils.AppConstants;
import com.vallelia.cms.utils.NetworkType;
import com.vallelia.cms.utils.NetworkUtil;
import com.vallelia.cms.utils.Utils;
import com.vallelia.cms.webprocessor.JsonWebProcessor;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;
import org.ksoap2.serialization.PropertyInfo;

public class FeedbackTransactionPresenter implements ResultInteractor {

    private final Context context;
    private final FeedbackTrxInteractor listener;

    public FeedbackTransactionPresenter(Context context, FeedbackTrxInteractor listener) {
        this.context = context;
        this.listener = listener;
    }

    /**
     * No network gives onError with the connectivity text. A blank session id or IMEI gives
     * onSessionExpired without a request. Only when both checks pass is the body built and sent.
     */
    public void executeTransactionDetailRequest(String username, String password, String imeiNo) {

        // validations
        if (NetworkUtil.getConnectivityStatus(context) != NetworkType.NO_NETWORK) {
            // if sessionId or IMEINo is empty, report the session as expired
            if (!Utils.isNullOrBlank(AppConstants.SESSION_ID) && !Utils.isNullOrBlank(imeiNo)) {
                // The body is built here from the current SESSION_ID. The answer returns through
                // this presenter's onSuccess or onError.
                JsonWebProcessor webProcessor = new JsonWebProcessor(context,
                        AppConstants.TRANSACTION_SUMMARY_ENDPOINT_URL, buildEnvolop(username,
                        password, imeiNo),
                        this);
                webProcessor.execute();
            } else {
                listener.onSessionExpired(context.getResources().getString(R.string.session_expired));
            }

        } else {
            listener.onError(context.getString(R.string.no_connectivity_alert));
        }


    }

    @Override
    public void onSuccess(String result) {
        parseResult(result);
    }


    private void parseResult(String result) {

        //Convert result to JSON object
        try {
            JSONObject json = new JSONObject(result);
            // Flag, Message and SessionID are all required. If any is missing, parsing jumps to
            // the catch, which reports the generic error.
            JSONObject FeedbackDetails = json.getJSONObject("CMSResponse").getJSONObject("FeedbackDetails");
            String Flag = FeedbackDetails.getString("Flag");
            // error message will be in case of flag false
            String errorMsg = FeedbackDetails.getString("Message");
            // The new session id replaces the shared one before it is checked. A blank value
            // therefore both clears the stored session and leads to onSessionExpired.
            AppConstants.SESSION_ID = FeedbackDetails.getString("SessionID");
            if (!Utils.isNullOrBlank(AppConstants.SESSION_ID)) {
                // Flags are compared ignoring case. "F" sends Message to onError, "S" builds the
                // list, "D" sends Message to onSessionExpired, and any other value gives the
                // generic error.
                if (Flag.equalsIgnoreCase("F")) {
                    // notify the activity by sending the error message
                    listener.onError(errorMsg);

                } else if (Flag.equalsIgnoreCase("S")) {
                    ArrayList<FeedbackTransactionBean> listTransactions = new ArrayList<>();
                    // PendingFeedbackList is required for success. An empty array still gives an
                    // empty list to onFeedBackTrxSuccess.
                    JSONArray feedbackListNode = FeedbackDetails.getJSONArray("PendingFeedbackList");

                    // Each item must provide all seven keys, or the whole parse fails to the
                    // generic error. getString turns numbers into text, so an amount sent as 1500
                    // arrives as "1500".
                    for (int i = 0; i < feedbackListNode.length(); i++) {

                        JSONObject transactionItem = feedbackListNode.getJSONObject(i);
                        String detailId = transactionItem.getString("DetailID");
                        String trxType = transactionItem.getString("TransType");
                        String systemAmount = transactionItem.getString("AmountPerSystem");
                        String depositedAmount = transactionItem.getString("AmountDesposited");
                        String ceName = transactionItem.getString("CEName");
                        String trxStatus = transactionItem.getString("Status");
                        String trxNumber = transactionItem.getString("TransactionNumber");

                        // The constructor arguments follow the order in which the keys were read:
                        // detail id, type, system amount, deposited amount, name, status, number.
                        listTransactions.add(new FeedbackTransactionBean(detailId, trxType, systemAmount, depositedAmount, ceName, trxStatus, trxNumber));
                    }
                    // send success response to activity
                    listener.onFeedBackTrxSuccess(listTransactions);
                } else if (Flag.equalsIgnoreCase("D")) {
                    // notify the activity by sending the error message
                    listener.onSessionExpired(FeedbackDetails.getString("Message"));
                } else {
                    listener.onError(context.getResources().getString(R.string.something_went_wrong_alert));
                }
            } else {
                // The app's own session-expired text is used here, not the server Message.
                errorMsg = context.getResources().getString(R.string.session_expired);
                listener.onSessionExpired(errorMsg);
            }
        } catch (Exception e) {
            // Parse failures get the generic error.
            e.printStackTrace();
            // Any exception, including JSON that cannot be parsed or a missing key, ends here with
            // the generic error.
            listener.onError(context.getResources().getString(R.string.something_went_wrong_alert));
        }
    }

    /**
     * A transport failure has no detail to report, so the listener gets the generic error text.
     */
    @Override
    public void onError() {
        // notify to activity and show error alert
        listener.onError(context.getResources().getString(R.string.something_went_wrong_alert));
    }

    //create envelope

    private String buildEnvolop(String userName, String pwd, String imeiNo) {
        // The body has the same shape as the pending-incident request:
        // {"CMSRequest":{"FeedbackData":{"PendingFeedback":{"SessionID","IMEINO","Type":"F"}}}}.
        // If building it throws, null is returned.
        String body = null;
        try {
            JSONObject JsonBody = new JSONObject();
            JSONObject CMSRequest = new JSONObject();
            JSONObject FeedbackData = new JSONObject();
            JSONObject PendingFeedback = new JSONObject();

            PendingFeedback.put("SessionID", AppConstants.SESSION_ID);
            PendingFeedback.put("IMEINO", imeiNo);
            PendingFeedback.put("Type", "F");
            FeedbackData.put("PendingFeedback", PendingFeedback);
            CMSRequest.put("FeedbackData", FeedbackData);
            JsonBody.put("CMSRequest", CMSRequest);

            body = JsonBody.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return body;
    }

    /****
     * Method to return the propertyInfo added.
     */
    private PropertyInfo getPropertyInfo(String tagName, String value, Object tagType) {
        // Packs a name, a value and a type into a new ksoap2 PropertyInfo.
        PropertyInfo propertyInfo = new PropertyInfo();
        propertyInfo.setName(tagName);
        propertyInfo.setValue(value);
        propertyInfo.setType(tagType);
        return propertyInfo;
    }

}
