/*
 * Fetches the pending incidents for the current session and hands the outcome to a
 * PendingIncidentInteractor. executeTransactionDetailRequest checks connectivity and the shared
 * AppConstants.SESSION_ID, builds a JSON body and starts a JsonWebProcessor with this object as
 * its ResultInteractor callback. The processor answers through onSuccess with the raw response
 * text, or through onError. parseResult reads CMSResponse.FeedbackDetails, writes the returned
 * SessionID back into AppConstants.SESSION_ID and turns the Flag into a listener call. The shared
 * session field is read when a request is built and overwritten by the responses parsed here.
 */
package com.vallelia.cms.presenter;

import android.content.Context;

import com.vallelia.cms.R;
import com.vallelia.cms.beans.PendingIncidentBean;
import com.vallelia.cms.interactors.PendingIncidentInteractor;
import com.vallelia.cms.interactors.ResultInteractor;
import com.vallelia.cms.utils.AppConstants;
import com.vallelia.cms.utils.NetworkType;
import com.vallelia.cms.utils.NetworkUtil;
import com.vallelia.cms.utils.Utils;
import com.vallelia.cms.webprocessor.JsonWebProcessor;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.ksoap2.serialization.PropertyInfo;

public class CheckPendingIncidentPresenter implements ResultInteractor {
    private final Context context;
    private final PendingIncidentInteractor listener;


    public CheckPendingIncidentPresenter(Context context, PendingIncidentInteractor listener) {
        this.context = context;
        this.listener = listener;
    }

    /**
     * The checks run in a fixed order. With no network the listener gets onError with the
     * connectivity text, and the session is never examined. A blank session id or IMEI gives
     * onSessionExpired and no request is sent. Only when both checks pass is a body built and a
     * request started.
     */
    public void executeTransactionDetailRequest(String username, String password, String imeiNo) {

        // validations
        if (NetworkUtil.getConnectivityStatus(context) != NetworkType.NO_NETWORK) {
            // if sessionId or IMEINo is empty, report the session as expired
            if (!Utils.isNullOrBlank(AppConstants.SESSION_ID) && !Utils.isNullOrBlank(imeiNo)) {
                // The body is built at this point from the current SESSION_ID. The response comes
                // back to this presenter's onSuccess or onError, not to the caller.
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


    /**
     * A response missing CMSResponse, FeedbackDetails, Flag or Message makes the getter throw
     * JSONException. The outer catch handles that and reports the generic error.
     */
    private void parseResult(String result) {

        try {
            // get the root JSONobject
            JSONObject jsonRootObject = new JSONObject(result);
            // get the FeedbackDetails JSONobject
            JSONObject FeedbackDetails = jsonRootObject.getJSONObject("CMSResponse").getJSONObject("FeedbackDetails");
            // get the Flag Here
            String Flag = FeedbackDetails.getString("Flag");
            // error message will be in case of flag false
            String errorMsg = FeedbackDetails.getString("Message");
            // SessionID is read in its own try. If the key is missing, the exception is only
            // printed, the earlier SESSION_ID stays in place and parsing goes on.
            try {
                AppConstants.SESSION_ID = FeedbackDetails.getString("SessionID");
            } catch (JSONException je) {
                je.printStackTrace();
            }
            // A blank session id, whether the server sent it empty or it was blank before, ends in
            // onSessionExpired whatever the Flag says.
            if (!Utils.isNullOrBlank(AppConstants.SESSION_ID)) {
                // Flags are compared ignoring case. "F" sends the server Message to onError, "S"
                // (or "s") builds the incident list, "D" sends Message to onSessionExpired, and
                // any other value gives the generic error.
                if (Flag.equalsIgnoreCase("F")) {
                    // notify the activity by sending the error message
                    listener.onError(errorMsg);
                } else if (Flag.equalsIgnoreCase("S")) {
                    ArrayList<PendingIncidentBean> incidentList = new ArrayList<>();

                    // A success response without IncidentList throws and is reported as the
                    // generic error. An empty array gives an empty list passed to onSuccess.
                    JSONArray incidentListNode = FeedbackDetails.getJSONArray("IncidentList");

                    int cnt = incidentListNode.length();
                    // Each item must carry all nine keys. One missing key in any item aborts the
                    // whole parse, and no partial list reaches the listener.
                    for (int i = 0; i < cnt; i++) {
                        JSONObject incidentItem = incidentListNode.getJSONObject(i);
                        PendingIncidentBean pendingincidentbean = new PendingIncidentBean();
                        pendingincidentbean.setIncidentID(incidentItem.getString("IncidentID"));
                        pendingincidentbean.setINCType(incidentItem.getString("INCType"));
                        pendingincidentbean.setINCTitle(incidentItem.getString("INCTitle"));
                        pendingincidentbean.setINCStatus(incidentItem.getString("INCStatus"));
                        pendingincidentbean.setINCAssignedTO(incidentItem.getString("INCAssignedTO"));
                        pendingincidentbean.setINCDate(incidentItem.getString("INCDate"));
                        pendingincidentbean.setCODDate(incidentItem.getString("COD_date"));
                        pendingincidentbean.setTranactionID(incidentItem.getString("TranactionID"));
                        pendingincidentbean.setRO_ID(incidentItem.getString("RO_ID"));

                        incidentList.add(pendingincidentbean);
                    }

                    // send success response to activity
                    listener.onSuccess(incidentList);


                } else if (Flag.equalsIgnoreCase("D")) {
                    // notify the activity by sending the error message
                    listener.onSessionExpired(FeedbackDetails.getString("Message"));
                } else {
                    listener.onError(context.getResources().getString(R.string.something_went_wrong_alert));
                }
            } else {
                // The local message is replaced with the app's own session-expired text. The
                // server Message is not shown in this case.
                errorMsg = context.getResources().getString(R.string.session_expired);
                listener.onSessionExpired(errorMsg);
            }
        } catch (Exception e) {
            // notify the to activity
            e.printStackTrace();
            listener.onError(context.getResources().getString(R.string.something_went_wrong_alert));
        }
    }

    /**
     * Transport failures carry no detail, so the listener always gets the generic error text here.
     */
    @Override
    public void onError() {
        // notify to activity and show error alert
        listener.onError(context.getResources().getString(R.string.something_went_wrong_alert));
    }

    //create envelope

    private String buildEnvolop(String userName, String pwd, String imeiNo) {
        // If building the JSON throws, the exception is printed and null is returned. That null is
        // passed on to JsonWebProcessor unchanged.
        String body = null;
        try {
            JSONObject JsonBody = new JSONObject();
            JSONObject CMSRequest = new JSONObject();
            JSONObject FeedbackData = new JSONObject();
            JSONObject PendingFeedback = new JSONObject();

            // The body has the shape
            // {"CMSRequest":{"FeedbackData":{"PendingFeedback":{"SessionID","IMEINO","Type":"I"}}}}.
            // FeedbackTransactionPresenter sends the same shape to the same endpoint with Type
            // "F".
            PendingFeedback.put("SessionID", AppConstants.SESSION_ID);
            PendingFeedback.put("IMEINO", imeiNo);
            PendingFeedback.put("Type", "I");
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
        // Packs a name, a value and a type into a new ksoap2 PropertyInfo and returns it.
        PropertyInfo propertyInfo = new PropertyInfo();
        propertyInfo.setName(tagName);
        propertyInfo.setValue(value);
        propertyInfo.setType(tagType);
        return propertyInfo;
    }

}
