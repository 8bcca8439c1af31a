/*
 * Checks a PIS number and submits a cash-shortage reason for a transaction to the transaction
 * endpoint, reporting outcomes to a ROCashShortageInteractor. executeCashShortageRequest builds a
 * SaveDenomination JSON body and runs it through a JsonWebProcessor, with this presenter as the
 * callback. onSuccess then reads the reply's Flag and SessionID and routes to onReasonSaved,
 * onReasonSaveError or onSessionExpired. AppConstants.SESSION_ID is shared state: it is read into
 * the request and overwritten from the reply.
 */
package com.vallelia.cms.presenter;

import android.app.Activity;
import android.content.Context;

import com.vallelia.cms.R;
import com.vallelia.cms.interactors.ROCashShortageInteractor;
import com.vallelia.cms.interactors.ResultInteractor;
import com.vallelia.cms.utils.AppConstants;
import com.vallelia.cms.utils.NetworkType;
import com.vallelia.cms.utils.NetworkUtil;
import com.vallelia.cms.utils.Utils;
import com.vallelia.cms.webprocessor.JsonWebProcessor;

import org.json.JSONObject;
import org.ksoap2.serialization.PropertyInfo;

public class ROCashShortagePresenter implements ResultInteractor {
    private Context mContext;
    private ROCashShortageInteractor mListener;

    public ROCashShortagePresenter(Context context, ROCashShortageInteractor listener) {
        mContext = context;
        mListener = listener;
    }

    /**
     * Length is checked after trimming. An empty result gives the blank alert, 1 to 6 characters
     * give the invalid alert (" 12345 " trims to 5 and is invalid), and 7 or more pass with no
     * upper bound or character check.
     */
    public void validatePISNumber(String pisNumber) {
        if (pisNumber.trim().length() == 0) {
            mListener.onErrorValidatingPISNo(mContext.getString(R.string.blank_pis_alert));
        } else if (pisNumber.trim().length() < 7) {
            mListener.onErrorValidatingPISNo(mContext.getString(R.string.invalid_pis_alert));
        } else {
            mListener.onSuccessValidatingPISNo();
        }
    }

    /**
     * Connectivity is checked before the session id. No network is reported through
     * onReasonSaveError, and no IMEI check is made before sending.
     */
    public void executeCashShortageRequest(String transactionNo, String detailId, String reasonId, String remarks, String pisNumber, String reasonType) {
        if (NetworkUtil.getConnectivityStatus(mContext) != NetworkType.NO_NETWORK) {
            if (!Utils.isNullOrBlank(AppConstants.SESSION_ID)) {
                JsonWebProcessor webProcessor = new JsonWebProcessor(mContext, AppConstants.TRANSACTION_ENDPOINT_URL,
                        buildEnvolop(transactionNo, detailId, reasonId, remarks, pisNumber, reasonType), this);
                webProcessor.execute();
            } else {
                mListener.onSessionExpired(mContext.getResources().getString(R.string.session_expired));
            }
        } else {
            mListener.onReasonSaveError(mContext.getString(R.string.no_connectivity_alert));
        }
    }

    @Override
    public void onSuccess(String result) {
        try {
            parseResult(result);
        } catch (Exception e) {
            e.printStackTrace();
            mListener.onReasonSaveError(mContext.getResources().getString(R.string.something_went_wrong_alert));
        }
    }

    /**
     * The reply's session id is stored before the flag is looked at, and a blank one means session
     * expiry whatever the flag says. Flags are matched ignoring case: F sends the server Message
     * as an error, S sends Message with the saved DetailID, D treats Message as session expiry,
     * and any other flag gives the generic alert.
     */
    private void parseResult(String result) throws Exception {
        try {
            JSONObject SaveDenomination = new JSONObject(result).getJSONObject("CMSResponse").getJSONObject("SaveDenomination");
            if (SaveDenomination != null) {
                String flag = SaveDenomination.getString("Flag");
                AppConstants.SESSION_ID = SaveDenomination.getString("SessionID");
                if (!Utils.isNullOrBlank(AppConstants.SESSION_ID)) {
                    if (flag.equalsIgnoreCase("F")) {
                        String errorMsg = SaveDenomination.getString("Message");
                        mListener.onReasonSaveError(errorMsg);
                    } else if (flag.equalsIgnoreCase("S")) {
                        String successsMsg = SaveDenomination.getString("Message");
                        String detailId = SaveDenomination.getString("DetailID");
                        mListener.onReasonSaved(successsMsg, detailId);
                    } else if (flag.equalsIgnoreCase("D")) {
                        mListener.onSessionExpired(SaveDenomination.getString("Message"));
                    } else {
                        mListener.onReasonSaveError(mContext.getString(R.string.something_went_wrong_alert));
                    }
                } else {
                    String errorMsg = mContext.getResources().getString(R.string.session_expired);
                    mListener.onSessionExpired(errorMsg);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Let onSuccess report the failure to the listener
            throw e;
        }
    }

    @Override
    public void onError() {
        mListener.onReasonSaveError(mContext.getString(R.string.something_went_wrong_alert));
    }

    /**
     * The PIS number given to executeCashShortageRequest arrives here as bankRcptNo and is sent as
     * BankReceiptNumber. mContext must be an Activity for the IMEI lookup; if the cast fails, the
     * exception is caught and null is returned.
     */
    private String buildEnvolop(String transactionNo, String detailId, String reasonId, String remarks, String bankRcptNo, String reasonType) {
        String body = null;
        try {
            JSONObject JsonBody = new JSONObject();
            JSONObject CMSRequest = new JSONObject();
            JSONObject SaveDenomination = new JSONObject();

            JSONObject Reason = new JSONObject();

            SaveDenomination.put("SessionID", AppConstants.SESSION_ID);
            SaveDenomination.put("IMEINo", Utils.getImeiNo((Activity) this.mContext));
            SaveDenomination.put("TransactionNo", transactionNo);

            // A new reason entry is sent with detail id "0"
            if (detailId == null) {
                Reason.put("DetailID", "0");
            } else {
                Reason.put("DetailID", detailId);
            }
            Reason.put("ReasonID", reasonId);
            Reason.put("Remark", remarks);
            Reason.put("BankReceiptNumber", bankRcptNo);
            Reason.put("ReasonType", reasonType);

            SaveDenomination.put("Reason", Reason);

            CMSRequest.put("SaveDenomination", SaveDenomination);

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
