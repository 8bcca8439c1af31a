/*
 * Sends a feedback confirmation for one transaction number and reports connectivity, session and
 * transport problems to a FeedbackConfirmInteractor. executeTransactionDetailRequest makes the
 * same network and session checks as the other presenters. It then posts a ConfirmFeedback body to
 * TRANSACTION_SUMMARY_ENDPOINT_URL through JsonWebProcessor, with this object receiving the
 * result. Transport failures become the generic error message.
 */
package com.vallelia.cms.presenter;

import android.content.Context;

import com.vallelia.cms.R;
import com.vallelia.cms.interactors.FeedbackConfirmInteractor;
import com.vallelia.cms.interactors.ResultInteractor;
import com.vallelia.cms.utils.AppConstants;
import com.vallelia.cms.utils.NetworkType;
import com.vallelia.cms.utils.NetworkUtil;
import com.vallelia.cms.utils.Utils;
import com.vallelia.cms.webprocessor.JsonWebProcessor;

import org.json.JSONObject;
import org.ksoap2.serialization.PropertyInfo;

public class FeedbackConfirmPresenter implements ResultInteractor {

    private final Context context;
    private final FeedbackConfirmInteractor listener;

    public FeedbackConfirmPresenter(Context context, FeedbackConfirmInteractor listener) {
        this.context = context;
        this.listener = listener;
    }

    /**
     * No network gives onError with the connectivity text. A blank session id or IMEI gives
     * onSessionExpired. Only when both checks pass is the confirmation body built from trxNumber
     * and sent.
     */
    public void executeTransactionDetailRequest(String username, String password, String imeiNo, String trxNumber) {

        // validations
        if (NetworkUtil.getConnectivityStatus(context) != NetworkType.NO_NETWORK) {
            // if sessionId or IMEINo is empty, report the session as expired
            if (!Utils.isNullOrBlank(AppConstants.SESSION_ID) && !Utils.isNullOrBlank(imeiNo)) {
                // The response text is handed back to this presenter's onSuccess, which passes it
                // to parseResult.
                JsonWebProcessor webProcessor = new JsonWebProcessor(context,
                        AppConstants.TRANSACTION_SUMMARY_ENDPOINT_URL, buildEnvolop(username,
                        password, imeiNo, trxNumber),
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
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A transport failure has no detail, so the listener receives the generic error text.
     */
    @Override
    public void onError() {
        // notify to activity and show error alert
        listener.onError(context.getResources().getString(R.string.something_went_wrong_alert));
    }

    //create envelope

    private String buildEnvolop(String userName, String pwd, String imeiNo, String trxNumber) {
        // The body has the shape
        // {"CMSRequest":{"FeedbackData":{"ConfirmFeedback":{"SessionID","IMEINO","TransactionNo"}}}}.
        // If building it throws, the exception is printed and null is returned and sent on.
        String body = null;
        try {
            JSONObject JsonBody = new JSONObject();
            JSONObject CMSRequest = new JSONObject();
            JSONObject FeedbackData = new JSONObject();
            JSONObject ConfirmFeedback = new JSONObject();

            ConfirmFeedback.put("SessionID", AppConstants.SESSION_ID);
            ConfirmFeedback.put("IMEINO", imeiNo);
            ConfirmFeedback.put("TransactionNo", trxNumber);

            FeedbackData.put("ConfirmFeedback", ConfirmFeedback);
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
