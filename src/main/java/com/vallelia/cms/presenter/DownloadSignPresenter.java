/*
 * Requests a stored signature scan for a given detail ID and document ID, and passes it to a
 * DownloadSignatureInteractor. executeDoownloadSignRequest checks connectivity, session and IMEI,
 * then sends a JSON body to TRANSACTION_ENDPOINT_URL through JsonWebProcessor, with this presenter
 * as the callback. parseResult reads CMSResponse.ViewScan and refreshes AppConstants.SESSION_ID
 * from it. On an "S" flag it packs Flag, FileName and ImageByte into a ViewSignatureResponse.
 * Failures go to onDownloadSignError, while a blank session and the "D" flag go to
 * onSessionExpired.
 */
package com.vallelia.cms.presenter;

import android.content.Context;

import com.vallelia.cms.R;
import com.vallelia.cms.beans.ViewSignatureResponse;
import com.vallelia.cms.interactors.DownloadSignatureInteractor;
import com.vallelia.cms.interactors.ResultInteractor;
import com.vallelia.cms.utils.AppConstants;
import com.vallelia.cms.utils.NetworkType;
import com.vallelia.cms.utils.NetworkUtil;
import com.vallelia.cms.utils.Utils;
import com.vallelia.cms.webprocessor.JsonWebProcessor;

import org.json.JSONObject;
import org.ksoap2.serialization.PropertyInfo;

public class DownloadSignPresenter implements ResultInteractor {
    private DownloadSignatureInteractor mListener;
    private Context mContext;

    public DownloadSignPresenter(Context context, DownloadSignatureInteractor listener) {
        this.mContext = context;
        this.mListener = listener;
    }

    /**
     * With no network the listener gets onDownloadSignError. A blank session id or IMEI gives
     * onSessionExpired without a request. Only after both checks does the body get built and sent.
     */
    public void executeDoownloadSignRequest(String loginId, String password, String imeiNo, String detailid, String documentId) {
        // validations
        if (NetworkUtil.getConnectivityStatus(mContext) != NetworkType.NO_NETWORK) {
            // check if sessionId not empty and imeiNo not null or empty
            if (!Utils.isNullOrBlank(AppConstants.SESSION_ID) && !Utils.isNullOrBlank(imeiNo)) {
                JsonWebProcessor webProcessor = new JsonWebProcessor(mContext,
                        AppConstants.TRANSACTION_ENDPOINT_URL, buildEnvolop(loginId,
                        password, imeiNo, detailid, documentId),
                        this);
                webProcessor.execute();
            } else {
                mListener.onSessionExpired(mContext.getResources().getString(R.string.session_expired));
            }
        } else {
            mListener.onDownloadSignError(mContext.getString(R.string.no_connectivity_alert));
        }

    }

    @Override
    public void onSuccess(String result) {
        //parse response here
        parseResult(result);
    }

    private void parseResult(String result) {
        try {
            // get the root JSONobject
            JSONObject jsonRootObject = new JSONObject(result);
            // get the ViewScan JSONobject
            JSONObject ViewScan = jsonRootObject.getJSONObject("CMSResponse").getJSONObject("ViewScan");
            if (ViewScan != null) {
                // get the Flag Here
                String Flag = ViewScan.getString("Flag");
                // This SessionID read has no nested try, unlike CheckPendingIncidentPresenter. A
                // response without the key throws, so it ends as the generic download error rather
                // than as an expired session. The value read here also replaces the shared session
                // before the blank check.
                AppConstants.SESSION_ID = ViewScan.getString("SessionID");
                if (!Utils.isNullOrBlank(AppConstants.SESSION_ID)) {
                    // Flags are compared ignoring case. "F" sends Message to onDownloadSignError,
                    // "S" builds the response, "D" sends Message to onSessionExpired, and anything
                    // else gives the generic error.
                    if (Flag.equalsIgnoreCase("F")) {
                        String errorMsg = ViewScan.getString("Message");
                        // notify the activity by sending the error message
                        mListener.onDownloadSignError(errorMsg);
                    } else if (Flag.equalsIgnoreCase("S")) {
                        //  make a response object and send it to activity
                        ViewSignatureResponse res = new ViewSignatureResponse();

                        // The flag is stored as the server wrote it, so "s" or "S" reaches the
                        // response object unchanged.
                        String resFlasg = ViewScan.getString("Flag");
                        res.setFlag(resFlasg);

                        String fileName = ViewScan.getString("FileName");
                        res.setFileName(fileName);

                        // ImageByte is kept as the raw string from the server. No decoding happens
                        // in this presenter, and a missing key sends the whole parse to the catch.
                        String imageByte = ViewScan.getString("ImageByte");
                        res.setImageByte(imageByte);

                        mListener.onDownloadSignSuccess(res);
                    } else if (Flag.equalsIgnoreCase("D")) {
                        mListener.onSessionExpired(ViewScan.getString("Message"));
                    } else {
                        mListener.onDownloadSignError(mContext.getResources().getString(R.string.something_went_wrong_alert));
                    }
                } else {
                    // The app's own session-expired text is used here, not any server message.
                    String errorMsg = mContext.getResources().getString(R.string.session_expired);
                    mListener.onSessionExpired(errorMsg);
                }
            } else {
                mListener.onDownloadSignError(mContext.getResources().getString(R.string.something_went_wrong_alert));
            }
        } catch (Exception e) {
            // Parse failures get the generic error.
            e.printStackTrace();
            // Any exception, including a failed JSON parse of the response text, gives the generic
            // download error.
            mListener.onDownloadSignError(mContext.getResources().getString(R.string.something_went_wrong_alert));
        }

    }

    /**
     * A transport failure has no detail to pass on, so the listener gets the generic error text.
     */
    @Override
    public void onError() {
        //1. notify to activity
        mListener.onDownloadSignError(mContext.getResources().getString(R.string.something_went_wrong_alert));
    }

    // create envelope
    private String buildEnvolop(String loginId, String pwd, String imeiNo, String detailid, String documentId) {
        // The body has the shape
        // {"CMSRequest":{"ViewScan":{"SessionID","IMEINo","DetailID","DocumentID"}}}. The IMEI key
        // here is spelled "IMEINo", while the feedback requests use "IMEINO". If the JSON cannot
        // be built, null is returned.
        String body = null;
        try {
            JSONObject JsonBody = new JSONObject();
            JSONObject CMSRequest = new JSONObject();
            JSONObject ViewScan = new JSONObject();

            ViewScan.put("SessionID", AppConstants.SESSION_ID);

            ViewScan.put("IMEINo", imeiNo);
            ViewScan.put("DetailID", detailid);
            ViewScan.put("DocumentID", documentId);

            CMSRequest.put("ViewScan", ViewScan);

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
