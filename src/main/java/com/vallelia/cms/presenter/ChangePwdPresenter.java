/*
 * Checks a password change on the device and, when it passes and the device is online, sends the
 * login id, old password, both new-password entries, IMEI and session id to
 * AppConstants.SERVICE_URL. changePwd runs its checks in a fixed order and stops at the first
 * failure, reporting it through onValidationFailed without any network call. The reply comes
 * through onSuccess(String) to parseResult, which stores the returned SessionID in
 * AppConstants.SESSION_ID and maps the Flag to onSuccess, onError or onSessionExpire. Sending does
 * not require an existing session id.
 */
package com.vallelia.cms.presenter;

import android.app.Activity;
import android.content.Context;

import com.vallelia.cms.R;
import com.vallelia.cms.interactors.ChangePwdInteractor;
import com.vallelia.cms.interactors.ResultInteractor;
import com.vallelia.cms.utils.AppConstants;
import com.vallelia.cms.utils.NetworkType;
import com.vallelia.cms.utils.NetworkUtil;
import com.vallelia.cms.utils.Utils;
import com.vallelia.cms.webprocessor.JsonWebProcessor;

import org.json.JSONObject;

/**
 * This is a presenter class which is executing the ChangePwd Server call and return the reponse from handlers.
 */
public class ChangePwdPresenter implements ResultInteractor {

    /**
     * Cast to Activity in buildEnvolop to read the IMEI, so a non-Activity context leaves the
     * request body null.
     */
    private final Context context;
    private final ChangePwdInteractor listener;

    public ChangePwdPresenter(Context context, ChangePwdInteractor listener) {
        this.context = context;
        this.listener = listener;
    }

    /**
     * This method is responsible for validating the password change input
     *
     * @param loginId
     * @param oldPwd
     * @param newPwd
     * @param confirmPwd
     */
    public void changePwd(String loginId, String oldPwd, String newPwd, String confirmPwd) {

        String msg = null;

        // Blank checks come first so that the length and equality checks below only run on values
        // isNullOrBlank accepted.
        if (Utils.isNullOrBlank(loginId)) {
            msg = context.getResources().getString(R.string.all_field_mandatory_alert);
        } else if (Utils.isNullOrBlank(oldPwd)) {
            msg = context.getResources().getString(R.string.all_field_mandatory_alert);
        } else if (Utils.isNullOrBlank(newPwd)) {
            msg = context.getResources().getString(R.string.all_field_mandatory_alert);
        } else if (Utils.isNullOrBlank(confirmPwd)) {
            msg = context.getResources().getString(R.string.all_field_mandatory_alert);
        } else if (newPwd.length() < 8) {
            msg = context.getResources().getString(R.string.length_of_pwd_info);
        } else if (oldPwd.equals(newPwd)) {
            msg = context.getResources().getString(R.string.pass_val_1);
        } else if (!(newPwd.matches("^(?=.*[a-zA-Z])(?=.*\\d)(?=.*[!@#$%^&*()_+])[A-Za-z\\d!@#$%^&*()_+]{8,16}"))) {
            msg = context.getResources().getString(R.string.pass_val_2);
        }

        if (msg != null) {
            listener.onValidationFailed(msg);
        } else {
            // Offline is reported through onValidationFailed with no_connectivity_alert, not
            // through onError.
            if (NetworkUtil.getConnectivityStatus(context) != NetworkType.NO_NETWORK) {

                JsonWebProcessor webProcessor = new JsonWebProcessor(context,
                        AppConstants.SERVICE_URL, buildEnvolop(loginId, oldPwd, newPwd, confirmPwd), this);
                webProcessor.execute();
            } else {
                listener.onValidationFailed(context.getResources().getString(R.string.no_connectivity_alert));
            }
        }
    }

    @Override
    public void onSuccess(String result) {
        // No try block is needed because parseResult catches its own exceptions.
        parseResult(result);
    }

    /**
     * This method is responsible for parsing the JSON response when the ChangePwd service call returns success
     * <p/>
     * result is the success result from the server.
     */

    private void parseResult(String result) {
        try {

            // Missing CMSResponse or UserInfo keys throw and end as the generic error below.
            JSONObject UserInfo = new JSONObject(result).getJSONObject("CMSResponse").getJSONObject("UserInfo");
            // The shared session id is replaced before the flag is looked at.
            AppConstants.SESSION_ID = UserInfo.getString("SessionID");
            String flag = UserInfo.getString("Flag");
            if (!Utils.isNullOrBlank(AppConstants.SESSION_ID)) {

                // F gives onError, S gives onSuccess and D gives onSessionExpire, each with the
                // server's Message; any other flag gets the generic error. Case is ignored, so "s"
                // counts as success.
                if (flag.equalsIgnoreCase("F")) {
                    String errorMsg = UserInfo.getString("Message");
                    listener.onError(errorMsg);
                } else if (flag.equalsIgnoreCase("S")) {
                    String successMsg = UserInfo.getString("Message");
                    listener.onSuccess(successMsg);
                } else if (flag.equalsIgnoreCase("D")) {
                    String errorMsg = UserInfo.getString("Message");
                    listener.onSessionExpire(errorMsg);
                } else {
                    listener.onError(context.getResources().getString(R.string.something_went_wrong_alert));
                }
            } else {
                // A blank SessionID in the reply is treated as an expired session.
                String errorMsg = context.getResources().getString(R.string.session_expired);
                listener.onSessionExpire(errorMsg);
            }
        } catch (Exception e) {
            e.printStackTrace();
            listener.onError(context.getResources().getString(R.string.something_went_wrong_alert));
        }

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
     * @param oldPassword
     * @param newPwd
     * @param confirmPwd
     * @return
     */
    private String buildEnvolop(String userName, String oldPassword, String newPwd, String confirmPwd) {
        // Stays null if building the JSON throws; the body nests ChangePwd under
        // CMSRequest.UserInfo.
        String body = null;
        try {
            JSONObject JsonBody = new JSONObject();
            JSONObject CMSRequest = new JSONObject();
            JSONObject UserInfo = new JSONObject();
            JSONObject ChangePwd = new JSONObject();
            ChangePwd.put("LoginID", userName);
            ChangePwd.put("Password", oldPassword);
            ChangePwd.put("NewPwd1", newPwd);
            ChangePwd.put("NewPwd2", confirmPwd);
            ChangePwd.put("IMEINO", Utils.getImeiNo((Activity) context));
            ChangePwd.put("SessionID", AppConstants.SESSION_ID);
            UserInfo.put("ChangePwd", ChangePwd);
            CMSRequest.put("UserInfo", UserInfo);
            JsonBody.put("CMSRequest", CMSRequest);
            body = JsonBody.toString();

        } catch (Exception e) {
            e.printStackTrace();
        }
        return body;
    }

}
