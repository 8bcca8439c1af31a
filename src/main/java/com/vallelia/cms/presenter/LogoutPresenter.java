/*
 * Ends the current server session and reports the outcome to a LogoutInteractor. When a network is
 * available, validateCredentials sends the session ID stored in AppConstants.SESSION_ID through
 * JsonWebProcessor. The reply comes back in onSuccess or onError. A success flag calls
 * logoutSuccess, any other flag calls onSessionExpired with the server message, and transport or
 * parse failures call LogoutFailed.
 */
package com.vallelia.cms.presenter;

import android.app.Activity;
import android.content.Context;

import com.vallelia.cms.R;
import com.vallelia.cms.interactors.LogoutInteractor;
import com.vallelia.cms.interactors.ResultInteractor;
import com.vallelia.cms.utils.AppConstants;
import com.vallelia.cms.utils.NetworkType;
import com.vallelia.cms.utils.NetworkUtil;
import com.vallelia.cms.utils.Utils;
import com.vallelia.cms.webprocessor.JsonWebProcessor;

import org.json.JSONObject;

public class LogoutPresenter implements ResultInteractor {
    private final Context context;
    private final LogoutInteractor listener;

    public LogoutPresenter(Context context, LogoutInteractor listener) {
        this.context = context;
        this.listener = listener;
    }

    public void validateCredentials() {
        // No input is checked; whatever SESSION_ID currently holds, as last set by a login or
        // forgot-password reply, goes into the request.
        if (NetworkUtil.getConnectivityStatus(context) != NetworkType.NO_NETWORK) {

            JsonWebProcessor webProcessor = new JsonWebProcessor(context, AppConstants.SERVICE_URL, buildEnvolop(), this);
            webProcessor.execute();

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

            listener.onSessionExpired(context.getResources().getString(R.string.something_went_wrong_alert));
        }
    }

    private void parseResult(String result) {
        JSONObject UserInfo = null;

        try {
            JSONObject CMSResponse = new JSONObject(result).getJSONObject("CMSResponse");
            UserInfo = CMSResponse.getJSONObject("UserInfo");

            String flag = UserInfo.getString("Flag");
            // Case is ignored, so any flag other than s or S, "D" included, reaches
            // onSessionExpired with the server's Message; only s or S calls logoutSuccess.
            if (!flag.equalsIgnoreCase("s")) {
                listener.onSessionExpired(UserInfo.getString("Message"));
                return;
            } else if (flag.equalsIgnoreCase("S")) {
                listener.logoutSuccess();
                return;
            } else if (flag.equalsIgnoreCase("D")) {
                listener.onSessionExpired(UserInfo.getString("Message"));
                return;
            } else {
                listener.onSessionExpired(context.getResources().getString(R.string.something_went_wrong_alert));
                return;
            }


        } catch (Exception e) {
            // A malformed response or a missing Flag or Message ends here as a failed logout.
            e.printStackTrace();
            listener.LogoutFailed(context.getResources().getString(R.string.something_went_wrong_alert));
        }
    }

    @Override
    public void onError() {
        // Transport failures go to LogoutFailed, not onSessionExpired.
        listener.LogoutFailed(context.getResources().getString(R.string.something_went_wrong_alert));
    }


    /**
     * Builds CMSRequest.UserInfo.LogOut with SessionID and IMEINO. The context must be an Activity
     * for the IMEI lookup; any exception is printed and null is returned.
     */
    private String buildEnvolop() {
        String body = null;
        try {
            JSONObject JsonBody = new JSONObject();
            JSONObject CMSRequest = new JSONObject();
            JSONObject UserInfo = new JSONObject();
            JSONObject LogOut = new JSONObject();

            LogOut.put("SessionID", AppConstants.SESSION_ID);
            LogOut.put("IMEINO", Utils.getImeiNo((Activity) context));

            UserInfo.put("LogOut", LogOut);

            CMSRequest.put("UserInfo", UserInfo);

            JsonBody.put("CMSRequest", CMSRequest);

            body = JsonBody.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return body;
    }
}
