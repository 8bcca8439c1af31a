package com.vallelia.cms.utils;

/**
 * Kind of network the device is on, as reported by NetworkUtil.getConnectivityStatus.
 */
public enum NetworkType {
    /**
     * Connected through Wi-Fi.
     */
    WIFI,
    /**
     * Connected through any other network (mobile data, ethernet, ...).
     */
    MOBILE,
    /**
     * No connected network.
     */
    NO_NETWORK
}
