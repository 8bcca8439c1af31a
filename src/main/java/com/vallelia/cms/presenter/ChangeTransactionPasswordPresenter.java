/*
 * Sets a transaction password on the server and reports the outcome to a ForgetPwdInteractor.
 * executeRequest reads the login id kept by DataVaultHelper, checks connectivity, that id and the
 * shared AppConstants.SESSION_ID, then has JsonWebProcessor post the buildEnvolop body to
 * AppConstants.SERVICE_URL with this object as callback. The reply reaches onSuccess(String) and
 * parseResult, which stores the returned SessionID and maps Flag D, S and anything else to
 * onSessionExpired, onSuccess with a LoginResponse, or onError.
 */
package com.vallelia.cms.presenter;

import android.app.Activity;
import android.content.Context;

import com.vallelia.cms.R;
import com.vallelia.cms.beans.LoginResponse;
import com.vallelia.cms.interactors.ForgetPwdInteractor;
import com.vallelia.cms.interactors.ResultInteractor;
import com.vallelia.cms.utils.AppConstants;
import com.vallelia.cms.utils.DataVaultHelper;
import com.vallelia.cms.utils.NetworkType;
import com.vallelia.cms.utils.NetworkUtil;
import com.vallelia.cms.utils.Utils;
import com.vallelia.cms.webprocessor.JsonWebProcessor;

import org.json.JSONObject;
import org.ksoap2.serialization.PropertyInfo;

/**
 * This is a presenter class which is executing the set transaction password Server call and return the reponse from handlers.
 */
public class ChangeTransactionPasswordPresenter implements ResultInteractor {

    /**
     * Cast to Activity in buildEnvolop to read the IMEI, so a non-Activity context leaves the
     * request body null.
     */
    private final Context context;
    private final ForgetPwdInteractor listener;

    public ChangeTransactionPasswordPresenter(Context context, ForgetPwdInteractor listener) {
        this.context = context;
        this.listener = listener;
    }

    /**
     * This method is responsible for making server request
     */
    public void executeRequest(String transPassword) {
        // The stored login id is read before the connectivity check, so it is fetched even when
        // the device is offline.
        String username = getUserName();
        // Checks run in the order network, stored login id, session id; the first two failures go
        // to onValidationFailed, and a missing session goes to onSessionExpired.
        if (NetworkUtil.getConnectivityStatus(context) != NetworkType.NO_NETWORK) {
            if (Utils.isNullOrBlank(username)) {
                listener.onValidationFailed(context.getResources().getString(R.string.blank_user_name_validation_alert));
            } else {
                if (!Utils.isNullOrBlank(AppConstants.SESSION_ID)) {

                    JsonWebProcessor webProcessor = new JsonWebProcessor(context,
                            AppConstants.SERVICE_URL, buildEnvolop(username, transPassword), this);
                    webProcessor.execute();

                } else {
                    String errorMsg = context.getResources().getString(R.string.session_expired);
                    listener.onSessionExpired(errorMsg);
                }
            }
        } else {
            listener.onValidationFailed(context.getResources().getString(R.string.no_network_alert));
        }
    }

    /**
     * This method is responsible for parsing Server response
     *
     * @param result
     * @return
     */
    private LoginResponse parseResult(String result) {
        // Stays null if the reply fails to parse before the object is created.
        LoginResponse user = null;
        try {
            // Missing CMSResponse or UserInfo keys throw and are reported as the generic error.
            JSONObject UserInfo = new JSONObject(result).getJSONObject("CMSResponse").getJSONObject("UserInfo");
            user = new LoginResponse();
            String flag = UserInfo.getString("Flag");
            // The server's session id replaces the shared one before the flag is read.
            AppConstants.SESSION_ID = UserInfo.getString("SessionID");
            if (!Utils.isNullOrBlank(AppConstants.SESSION_ID)) {
                String msg = UserInfo.getString("Message");
                user.setFlag(flag);
                user.setMessage(msg);

                // D is tested first, then any flag other than S is an error, so only S or s
                // reaches onSuccess. For example "D" gives onSessionExpired, "F" gives onError
                // with Message, and "S" gives onSuccess with a LoginResponse holding the Flag and
                // Message.
                if (user.getFlag().equalsIgnoreCase("D")) {
                    listener.onSessionExpired(UserInfo.getString("Message"));
                } else if (!flag.equalsIgnoreCase("s")) {
                    listener.onError(msg);
                } else {
                    listener.onSuccess(user);
                }
            } else {
                // A blank SessionID in the reply counts as an expired session.
                String errorMsg = context.getResources().getString(R.string.session_expired);
                listener.onSessionExpired(errorMsg);
            }

        } catch (Exception e) {
            e.printStackTrace();
            listener.onError(context.getResources().getString(R.string.something_went_wrong_alert));
        }
        // onSuccess ignores this value; callers get the result only through the listener.
        return user;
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

    @Override
    public void onError() {
        // Transport failures become the generic message.
        listener.onError(context.getResources().getString(R.string.something_went_wrong_alert));
    }

    /**
     * This method is responsible for building the JSON request body
     *
     * @param userName
     * @param transPassword
     * @return
     */
    private String buildEnvolop(String userName, String transPassword) {
        // Stays null if building the JSON throws; the body nests SetTRXPwd under
        // CMSRequest.UserInfo.
        String body = null;
        try {
            JSONObject JsonBody = new JSONObject();
            JSONObject CMSRequest = new JSONObject();
            JSONObject UserInfo = new JSONObject();
            JSONObject SetTRXPwd = new JSONObject();
            SetTRXPwd.put("SessionID", AppConstants.SESSION_ID);
            SetTRXPwd.put("IMEINO", Utils.getImeiNo((Activity) context));
            // SetPwd and ConfirmPwd both carry transPassword, so the two fields sent are always
            // equal.
            SetTRXPwd.put("SetPwd", transPassword);
            SetTRXPwd.put("ConfirmPwd", transPassword);
            UserInfo.put("SetTRXPwd", SetTRXPwd);
            CMSRequest.put("UserInfo", UserInfo);
            JsonBody.put("CMSRequest", CMSRequest);
            body = JsonBody.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return body;
    }

    /**
     * Fetches the stored login id through DataVaultHelper
     *
     * @return
     */
    private String getUserName() {
        // A new DataVaultHelper is made on each call to read the login id.
        DataVaultHelper dataVaultHelper = new DataVaultHelper(context);
        return dataVaultHelper.getLoginId();
    }

    /**
     * This methos is responsible for constructing the property info object based on incoming input parameters
     *
     * @param tagName
     * @param value
     * @param tagType
     * @return
     */
    private PropertyInfo getPropertyInfo(String tagName, String value, Object tagType) {
        // Packs a name, value and type into a ksoap2 PropertyInfo, the object ksoap2 uses to
        // describe one SOAP request parameter.
        PropertyInfo propertyInfo = new PropertyInfo();
        propertyInfo.setName(tagName);
        propertyInfo.setValue(value);
        propertyInfo.setType(tagType);
        return propertyInfo;
    }

}
