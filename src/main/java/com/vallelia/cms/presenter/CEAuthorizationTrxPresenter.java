/*
 * Sends authorise/reject and cancel requests for a transaction as nested JSON to the service URL,
 * and turns the reply into CEAuthoriseTrxInteractor callbacks. Each init method checks
 * connectivity, builds a body carrying the shared AppConstants.SESSION_ID, and runs a
 * JsonWebProcessor with this object as its ResultInteractor. The reply then comes back through
 * onSuccess or onError. Parsing overwrites SESSION_ID with the reply's value, so the next request
 * built from it carries the new id.
 */
package com.vallelia.cms.presenter;

import android.content.Context;

import com.vallelia.cms.R;
import com.vallelia.cms.beans.BaseResponse;
import com.vallelia.cms.interactors.CEAuthoriseTrxInteractor;
import com.vallelia.cms.interactors.ResultInteractor;
import com.vallelia.cms.utils.AppConstants;
import com.vallelia.cms.utils.NetworkType;
import com.vallelia.cms.utils.NetworkUtil;
import com.vallelia.cms.utils.Utils;
import com.vallelia.cms.webprocessor.JsonWebProcessor;

import org.json.JSONObject;
import org.ksoap2.serialization.PropertyInfo;

/**
 * Presenter for Authorization Trx
 */
public class CEAuthorizationTrxPresenter implements ResultInteractor {

    private CEAuthoriseTrxInteractor mListener;
    private Context mContext;

    public CEAuthorizationTrxPresenter(Context context, CEAuthoriseTrxInteractor listener) {
        this.mContext = context;
        this.mListener = listener;
    }


    /**
     * Sends an authorise or reject decision with the caller's values unchanged in the body. Unlike
     * initCancelTransactionRequest, it does not test SESSION_ID or the IMEI before sending, so a
     * blank session id is only acted on when parseResult reads the reply.
     */
    public void initAuthRequest(String username, String pwd, String imeiNo, String detailid,
                                String transPwd, String authRemark, String transNo, String radioYesValue,
                                String radioNoValue, String securityId, String modeOfTransportId) {

        // With no network, the no-connectivity text goes to onAuthTrxError and no request is made.
        if (NetworkUtil.getConnectivityStatus(mContext) == NetworkType.NO_NETWORK) {
            mListener.onAuthTrxError(mContext.getResources().getString(R.string.no_connectivity_alert));
            return;
        }
        // The processor is handed this presenter as its ResultInteractor, so the reply arrives
        // through onSuccess or onError below.
        JsonWebProcessor webProcessor = new JsonWebProcessor(mContext, AppConstants.SERVICE_URL, buildEnvolop(username, pwd, imeiNo, detailid, transPwd, authRemark, transNo, radioYesValue, radioNoValue, securityId, modeOfTransportId), this);
        webProcessor.execute();
    }

    /**
     * Cancels after two guards. No network is reported through onAuthTrxError, and a blank
     * SESSION_ID or IMEI is reported through onSessionExpired; in either case nothing is sent.
     */
    public void initCancelTransactionRequest(String userName, String pwd, String imeiNo, String transPwd, String authRemark) {
        if (NetworkUtil.getConnectivityStatus(mContext) == NetworkType.NO_NETWORK) {
            mListener.onAuthTrxError(mContext.getResources().getString(R.string.no_connectivity_alert));
            return;
        }
        // This check runs after the connectivity check, so an offline device reports no
        // connectivity even when its session is also gone.
        if (Utils.isNullOrBlank(AppConstants.SESSION_ID) || Utils.isNullOrBlank(imeiNo)) {
            mListener.onSessionExpired(mContext.getResources().getString(R.string.session_expired));
            return;
        }
        JsonWebProcessor webProcessor = new JsonWebProcessor(mContext, AppConstants.SERVICE_URL, buildCancelRequestEnvelop(userName, pwd, imeiNo, transPwd, authRemark), this);
        webProcessor.execute();
    }


    /**
     * Any parse failure, such as a non-JSON reply or a missing CMSResponse, AuthoriseData, Flag or
     * SessionID key, becomes the generic error instead of propagating to the processor.
     */
    @Override
    public void onSuccess(String result) {
        try {
            parseResult(result);
        } catch (Exception e) {
            e.printStackTrace();
            mListener.onAuthTrxError(mContext.getResources().getString(R.string.something_went_wrong_alert));
        }
    }

    /**
     * Expects {CMSResponse:{AuthoriseData:{Flag,SessionID,Message}}}. Flag is compared
     * case-insensitively. F sends Message to onAuthTrxError. S wraps the flag and Message in a
     * BaseResponse for onAuthTrxSuccess. D sends Message to onSessionExpired. Any other value
     * gives the generic error.
     */
    private void parseResult(String result) throws Exception {
        JSONObject jsonRootObject = new JSONObject(result);
        JSONObject CMSResponse = jsonRootObject.getJSONObject("CMSResponse");
        JSONObject AuthoriseData = CMSResponse.getJSONObject("AuthoriseData");
        String flag = AuthoriseData.getString("Flag");
        // Stored in the shared static before the blank check, so even an empty value replaces the
        // previous id, and a blank id ends as session expiry whatever the flag is.
        AppConstants.SESSION_ID = AuthoriseData.getString("SessionID");

        if (Utils.isNullOrBlank(AppConstants.SESSION_ID)) {
            String errorMsg = mContext.getResources().getString(R.string.session_expired);
            mListener.onSessionExpired(errorMsg);
            return;
        }
        if (flag.equalsIgnoreCase("F")) {
            String errorMsg = AuthoriseData.getString("Message");
            mListener.onAuthTrxError(errorMsg);
        } else if (flag.equalsIgnoreCase("S")) {
            BaseResponse response = new BaseResponse();
            response.setFlag(flag);
            response.setMessage(AuthoriseData.getString("Message"));
            mListener.onAuthTrxSuccess(response);
        } else if (flag.equalsIgnoreCase("D")) {
            String errorMsg = AuthoriseData.getString("Message");
            mListener.onSessionExpired(errorMsg);
        } else {
            // For example, a Flag of "X" lands here and the reply's Message is never read.
            mListener.onAuthTrxError(mContext.getString(R.string.something_went_wrong_alert));
        }


    }

    /**
     * Called when the request itself fails; nothing is parsed, and SESSION_ID keeps its previous
     * value.
     */
    @Override
    public void onError() {
        mListener.onAuthTrxError(mContext.getString(R.string.something_went_wrong_alert));
    }

    /**
     * Cancel Request Json Object
     */
    private String buildCancelRequestEnvelop(String userName, String pwd, String imeiNo, String transNo, String remarks) {

        // Stays null only if building the JSON throws.
        String body = null;
        try {

            JSONObject JsonBody = new JSONObject();
            JSONObject CMSRequest = new JSONObject();
            JSONObject AuthoriseData = new JSONObject();
            JSONObject CancelRequest = new JSONObject();
            // The nesting is CMSRequest > AuthoriseData > CancelRequest. A null argument,
            // including a null SESSION_ID, is left out of the body, because org.json's put with a
            // null value removes the key.
            CancelRequest.put("SessionID", AppConstants.SESSION_ID);
            CancelRequest.put("IMEINO", imeiNo);
            CancelRequest.put("TRXNo", transNo);
            CancelRequest.put("Remark", remarks);
            AuthoriseData.put("CancelRequest", CancelRequest);
            CMSRequest.put("AuthoriseData", AuthoriseData);
            JsonBody.put("CMSRequest", CMSRequest);
            body = JsonBody.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return body;
    }

    /**
     * Authorize Request body
     */
    private String buildEnvolop(String fname, String pwdString, String imeiNo, String detailid, String transpwd, String authReamark, String plasticSealNo,
                                String radioYesValue, String radioNoValue, String securityId, String modeOfTransport) {

        String body = null;
        try {

            JSONObject JsonBody = new JSONObject();
            JSONObject CMSRequest = new JSONObject();
            JSONObject AuthoriseData = new JSONObject();
            JSONObject AuthoriseTRX = new JSONObject();
            // The same null rule applies here. ApproveStatus and RejectStatus carry the two radio
            // values exactly as passed, alongside the security and transport ids.
            AuthoriseTRX.put("SessionID", AppConstants.SESSION_ID);
            AuthoriseTRX.put("IMEINO", imeiNo);
            AuthoriseTRX.put("DetailID", detailid);
            AuthoriseTRX.put("TransactionPwd", transpwd);
            AuthoriseTRX.put("AuthRemark", authReamark);
            AuthoriseTRX.put("ApproveStatus", radioYesValue);
            AuthoriseTRX.put("RejectStatus", radioNoValue);
            AuthoriseTRX.put("PlasticSealNo", plasticSealNo);
            AuthoriseTRX.put("Security", securityId);
            AuthoriseTRX.put("ModeOfTransport", modeOfTransport);

            AuthoriseData.put("AuthoriseTRX", AuthoriseTRX);
            CMSRequest.put("AuthoriseData", AuthoriseData);
            JsonBody.put("CMSRequest", CMSRequest);
            body = JsonBody.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return body;
    }

    private PropertyInfo getPropertyInfo(String tagName, String value, Object tagType) {
        PropertyInfo propertyInfo = new PropertyInfo();
        propertyInfo.setName(tagName);
        propertyInfo.setValue(value);
        propertyInfo.setType(tagType);
        return propertyInfo;
    }


}
