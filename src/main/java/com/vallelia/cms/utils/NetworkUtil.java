package com.vallelia.cms.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Reads the device's connectivity state.
 */
public class NetworkUtil {

    /**
     * Gets the type of the active network.
     *
     * @param context any context
     * @return NetworkType.NO_NETWORK when no network is connected
     */
    public static NetworkType getConnectivityStatus(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();
        if (activeNetwork == null || !activeNetwork.isConnected()) {
            return NetworkType.NO_NETWORK;
        }
        if (activeNetwork.getType() == ConnectivityManager.TYPE_WIFI) {
            return NetworkType.WIFI;
        }
        return NetworkType.MOBILE;
    }
}
