/*
 * Sends a device id, a SHA1 fingerprint value and the app's package name to a caller-given URL,
 * and reports the JSON reply to a VerifySignedApkInteractor. initVerifySignedApkRequest posts a
 * Gson-serialised VerifyApkRequestBean through a JsonWebProcessor, with this presenter as its
 * callback. The reply's success field decides between listener.onSuccess, which gets the device id
 * and token from data, and listener.onError. Transport and parsing failures are reported through
 * onSessionExpired with the generic message.
 */
package com.vallelia.cms.presenter;

import android.content.Context;

import com.google.gson.Gson;
import com.vallelia.cms.R;
import com.vallelia.cms.beans.VerifyApkRequestBean;
import com.vallelia.cms.interactors.ResultInteractor;
import com.vallelia.cms.interactors.VerifySignedApkInteractor;
import com.vallelia.cms.utils.NetworkType;
import com.vallelia.cms.utils.NetworkUtil;
import com.vallelia.cms.webprocessor.JsonWebProcessor;

import org.json.JSONObject;

public class VerifySignedApkPresenter implements ResultInteractor {

    private Context mContext;
    private final VerifySignedApkInteractor listener;

    public VerifySignedApkPresenter(Context context, VerifySignedApkInteractor listener)  {
        this.mContext = context;
        this.listener = listener;
    }

    /**
     * No session or IMEI check is made, and the URL comes from the caller rather than
     * AppConstants. A missing network is reported through onSessionExpired with the connectivity
     * message.
     */
    public void initVerifySignedApkRequest(String URL,String DeviceId, String SHAFingerPrint)  {

        if (NetworkUtil.getConnectivityStatus(mContext) != NetworkType.NO_NETWORK)
        {
            JsonWebProcessor webProcessor = new JsonWebProcessor(mContext,URL,buildEnvolop(mContext,DeviceId,SHAFingerPrint), this);
            webProcessor.execute();
        }
        else
        {
            listener.onSessionExpired(mContext.getString(R.string.no_connectivity_alert));
        }
    }

    @Override
    public void onSuccess(String result) {
        try
        {
            parseResult(result);

        }
        catch (Exception e)
        {
            e.printStackTrace();
            listener.onSessionExpired(mContext.getString(R.string.something_went_wrong_alert));
        }
    }
    /**
     * A reply of {"success":true,"data":{"deviceid":"d1","token":"t1"}} gives
     * listener.onSuccess(true, "d1", "t1"), and success false gives listener.onError(false). A
     * missing success, data, deviceid or token key throws JSONException.
     */
    private void parseResult(String result) throws Exception {
        try
        {
            String DEVICEId="";
            String TOKEN="";
            JSONObject json = new JSONObject(result);

            if(json != null) {

                if(json.getBoolean("success")) {
                    JSONObject jsonObject = json.getJSONObject("data");
                    if (json.getJSONObject("data") != null)
                    {
                        DEVICEId = jsonObject.getString("deviceid");
                        TOKEN = jsonObject.getString("token");
                    }

                    listener.onSuccess( json.getBoolean("success"),DEVICEId,TOKEN);
                }else {
                    listener.onError(json.getBoolean("success"));
                }
            }else{
                listener.onSessionExpired(mContext.getString(R.string.something_went_wrong_alert));
            }

        }
        catch (Exception e)
        {
            e.printStackTrace();
            // Let onSuccess report the failure to the listener
            throw e;
        }
    }

    @Override
    public void onError() {
        listener.onSessionExpired(mContext.getString(R.string.something_went_wrong_alert));
    }

    /**
     * Algorithm and keystore are fixed labels. Only the device id, the fingerprint and the
     * context's package name vary from call to call.
     */
    private String buildEnvolop(Context context,String DeviceId, String SHAFingerPrint)
    {
        VerifyApkRequestBean apkRequestBean = null;
        try {
            apkRequestBean = new VerifyApkRequestBean();
            apkRequestBean.setAlgorithm("SHA1");
            apkRequestBean.setDeviceid(DeviceId);
            apkRequestBean.setKeystore("RIL");
            apkRequestBean.setValue(SHAFingerPrint);
            apkRequestBean.setPackageName(context.getPackageName());

        }catch (Exception e){
            e.printStackTrace();
        }

        Gson gson = new Gson();
        String input = gson.toJson(apkRequestBean);
        return input;
    }
}
