/*
 * Sends a forgot-password request for a login ID and reports the reply to the listener as a
 * success or an error. forgetPwd checks the network first and then the username. Only when both
 * pass does it build a JSON body with buildEnvolop and hand it to JsonWebProcessor, with this
 * presenter as the callback. The reply comes back through onSuccess, which parses it in
 * parseResult, or through onError. parseResult overwrites the shared AppConstants.SESSION_ID,
 * which LogoutPresenter later sends.
 */
package com.vallelia.cms.presenter;

import android.app.Activity;
import android.content.Context;

import com.vallelia.cms.R;
import com.vallelia.cms.beans.LoginResponse;
import com.vallelia.cms.interactors.ForgetPwdInteractor;
import com.vallelia.cms.interactors.ResultInteractor;
import com.vallelia.cms.utils.AppConstants;
import com.vallelia.cms.utils.NetworkType;
import com.vallelia.cms.utils.NetworkUtil;
import com.vallelia.cms.utils.Utils;
import com.vallelia.cms.webprocessor.JsonWebProcessor;

import org.json.JSONObject;

/**
 * Sends a forgot-password request and reports through ForgetPwdInteractor. JsonWebProcessor calls
 * back into onSuccess or onError here.
 */
public class ForgetPwdPresenter implements ResultInteractor {
    private final Context context;
    private final ForgetPwdInteractor listener;

    public ForgetPwdPresenter(Context context, ForgetPwdInteractor listener) {
        this.context = context;
        this.listener = listener;
    }

    public void forgetPwd(String username) {

        // Connectivity is checked before the username, so a blank name while offline reports the
        // no-network alert, not the blank-name alert.
        if (NetworkUtil.getConnectivityStatus(context) != NetworkType.NO_NETWORK) {

            if (Utils.isNullOrBlank(username)) {
                listener.onValidationFailed(context.getResources().getString(R.string.blank_user_name_validation_alert));
            }else{

                // The outcome is not returned here; it is delivered through onSuccess or onError
                // on this presenter, which is passed as the last argument.
                JsonWebProcessor webProcessor = new JsonWebProcessor(context, AppConstants.SERVICE_URL, buildEnvolop(username), this);
                webProcessor.execute();
            }

        } else {

            listener.onValidationFailed(context.getResources().getString(R.string.no_network_alert));
        }
    }

    private LoginResponse parseResult(String result) {

        JSONObject UserInfo = null;
        String flag = "";
        String msg = "";
        LoginResponse user = null;
        try {
            // Expects CMSResponse.UserInfo with Flag, Message and SessionID strings; a missing key
            // or non-JSON text throws to the catch below, which reports the generic alert.
            JSONObject CMSResponse = new JSONObject(result).getJSONObject("CMSResponse");
            UserInfo = CMSResponse.getJSONObject("UserInfo");
            flag = UserInfo.getString("Flag");
            msg = UserInfo.getString("Message");
            user = new LoginResponse();

            // SESSION_ID is replaced before the flag is checked, so a failed response also sets
            // it. If SessionID is missing, the parse throws and the generic error is reported.
            AppConstants.SESSION_ID = UserInfo.getString("SessionID");
            user.setFlag(flag);
            user.setMessage(msg);
            // The check ignores case, so "s" also counts as success; any other flag passes the
            // server's Message to onError.
            if (!flag.equalsIgnoreCase("S")) {
                listener.onError(msg);
            } else {
                listener.onSuccess(user);
            }


        } catch (Exception e) {
            e.printStackTrace();
            listener.onError(context.getResources().getString(R.string.something_went_wrong_alert));
        }

        return user;
    }


    @Override
    public void onSuccess(String result) {
        try {
            parseResult(result);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onError() {
        listener.onError(context.getResources().getString(R.string.something_went_wrong_alert));
    }


    /**
     * Builds {"CMSRequest":{"UserInfo":{"ForgotPwd":{"LoginID":..., "IMEINO":...}}}}. The context
     * must be an Activity for the IMEI lookup; if the cast or any put fails, the exception is
     * printed and null is returned.
     */
    private String buildEnvolop(String userName) {
        String body = null;
        try {
            JSONObject JsonBody = new JSONObject();
            JSONObject CMSRequest = new JSONObject();
            JSONObject UserInfo = new JSONObject();
            JSONObject ForgotPwd = new JSONObject();

            ForgotPwd.put("LoginID", userName);
            ForgotPwd.put("IMEINO", Utils.getImeiNo((Activity) context));

            UserInfo.put("ForgotPwd", ForgotPwd);

            CMSRequest.put("UserInfo", UserInfo);

            JsonBody.put("CMSRequest", CMSRequest);

            System.out.println("JsonBody :" + JsonBody.toString());
            body = JsonBody.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return body;
    }
}
