/*
 * Logs a user in against the CMS service and reports the outcome to a LoginInteractor.
 * validateCredentials checks the network, then the username, then the password. Only then does it
 * post the JSON body from buildEnvolop through JsonWebProcessor, with this presenter as the
 * callback. The reply arrives in onSuccess, where parseResult reads the flag and, on success,
 * stores the shared AppConstants.SESSION_ID and builds a LoginResponse with name, code and user
 * type. Every failure goes to onLoginfailed with a message and a flag string.
 */
package com.vallelia.cms.presenter;

import android.app.Activity;
import android.content.Context;

import com.vallelia.cms.R;
import com.vallelia.cms.beans.LoginResponse;
import com.vallelia.cms.enums.UserType;
import com.vallelia.cms.interactors.LoginInteractor;
import com.vallelia.cms.interactors.ResultInteractor;
import com.vallelia.cms.utils.AppConstants;
import com.vallelia.cms.utils.NetworkType;
import com.vallelia.cms.utils.NetworkUtil;
import com.vallelia.cms.utils.Utils;
import com.vallelia.cms.webprocessor.JsonWebProcessor;

import org.json.JSONObject;

public class LoginPresenter implements ResultInteractor {
    private final Context context;
    private final LoginInteractor listener;

    public LoginPresenter(Context context, LoginInteractor listener) {
        this.context = context;
        this.listener = listener;
    }

    public void validateCredentials(String username, String password,String Language,String DeviceId,String Token) {
        if (NetworkUtil.getConnectivityStatus(context) != NetworkType.NO_NETWORK) {
            // Checks run in order and stop at the first failure, so a blank username with a blank
            // password reports only onUsernameError.
            if (Utils.isNullOrBlank(username))
                listener.onUsernameError();
            else if (Utils.isNullOrBlank(password)) {
                listener.onPasswordError();
            } else {
                JsonWebProcessor webProcessor = new JsonWebProcessor(context, AppConstants.SERVICE_URL, buildEnvolop(username, password,Language,DeviceId,Token), this);
                webProcessor.execute();
            }
        } else {
            listener.onNoNetwork();
        }
    }

    @Override
    public void onSuccess(String result) {
        try {
            parseResult(result);
        } catch (Exception e) {
            e.printStackTrace();
            listener.onLoginfailed(context.getResources().getString(R.string.something_went_wrong_alert), "F");
        }
    }

    private void parseResult(String result) {
        JSONObject UserInfo = null;

        try {
            JSONObject CMSResponse = new JSONObject(result).getJSONObject("CMSResponse");
            UserInfo = CMSResponse.getJSONObject("UserInfo");
            // A missing Flag, Authentication, UserName or UserCode throws to the outer catch, which
            // reports the generic alert with the flag "F".
            String flag = UserInfo.getString("Flag");


            LoginResponse user = new LoginResponse();
            // Comparisons ignore case. A flag such as "F" reports the server's Message with that
            // same flag, and a missing Message falls to the outer catch.
            if (!flag.equalsIgnoreCase("S")) {
                String errorMsg = UserInfo.getString("Message");
                listener.onLoginfailed(errorMsg, flag);
                return;
            } else if (flag.equalsIgnoreCase("S")) {
                // SESSION_ID is stored before Authentication is read, so it keeps the new value
                // even when a later field is missing and the login is reported as failed.
                AppConstants.SESSION_ID = UserInfo.getString("SessionID");

                if (!Utils.isNullOrBlank(AppConstants.SESSION_ID)) {
                    user.setFlag(UserInfo.getString("Flag"));
                    user.setMessage(UserInfo.getString("Message"));
                    JSONObject Authentication = UserInfo.getJSONObject("Authentication");

                    user.setUserName(Authentication.getString("UserName"));
                    user.setUserCode(Authentication.getString("UserCode"));
                    // An exception from UserType.getType, from reading UserType, or from
                    // onLoginSuccess reports the generic alert with the server's flag rather than
                    // "F".
                    try {
                        UserType type = UserType.getType(Authentication.getString("UserType"));
                        user.setUserType(type);
                        listener.onLoginSuccess(user);
                    } catch (Exception e) {
                        e.printStackTrace();
                        listener.onLoginfailed(context.getResources().getString(R.string.something_went_wrong_alert), flag);
                        return;
                    }
                } else {
                    // A blank SessionID with a success flag is treated as an expired session and
                    // carries an empty flag.
                    String errorMsg = context.getResources().getString(R.string.session_expired);
                    listener.onLoginfailed(errorMsg, "");
                    return;
                }
            }
             else {
                listener.onLoginfailed(context.getResources().getString(R.string.something_went_wrong_alert), flag);
                return;
            }

        } catch (Exception e) {
            e.printStackTrace();
            listener.onLoginfailed(context.getResources().getString(R.string.something_went_wrong_alert), "F");
        }
    }

    @Override
    public void onError() {

        // Transport failures report the generic alert with a lowercase "f", unlike the "F" used
        // for parse failures.
        listener.onLoginfailed(context.getResources().getString(R.string.something_went_wrong_alert), "f");
    }


    /**
     * Builds CMSRequest.UserInfo.Login with LoginID, Password, IMEINO and Language, plus a
     * ValidateToken object holding the device ID, this app's package name and the token. The
     * context must be an Activity for the IMEI lookup; any exception is printed and null is
     * returned.
     */
    private String buildEnvolop(String userName, String pwd,String Language,String DeviceID,String Token) {
        String body = null;
        try {
            JSONObject JsonBody = new JSONObject();
            JSONObject CMSRequest = new JSONObject();
            JSONObject UserInfo = new JSONObject();
            JSONObject Login = new JSONObject();

            Login.put("LoginID", userName);
            Login.put("Password", pwd);
            Login.put("IMEINO", Utils.getImeiNo((Activity) context));
            Login.put("Language",Language);

            JSONObject validateToken = new JSONObject();
            validateToken.put("deviceid",DeviceID);
            validateToken.put("packagename",context.getPackageName());
            validateToken.put("token",Token);
            Login.put("ValidateToken", validateToken);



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
