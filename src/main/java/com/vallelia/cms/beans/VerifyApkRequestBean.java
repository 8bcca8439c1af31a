package com.vallelia.cms.beans;

/**
 * The Class VerifyApkRequestBean: the signed-apk verification request. Gson writes it as JSON, so
 * the field names are the wire names.
 */
public class VerifyApkRequestBean {

    /**
     * The digest algorithm of the fingerprint, e.g. "SHA1".
     */
    private String algorithm;

    /**
     * The device id (ANDROID_ID).
     */
    private String deviceid;

    /**
     * The keystore name.
     */
    private String keystore;

    /**
     * The signing certificate fingerprint.
     */
    private String value;

    /**
     * The app's package name.
     */
    private String packageName;

    /**
     * @param algorithm the algorithm to set
     */
    public void setAlgorithm(String algorithm) {
        this.algorithm = algorithm;
    }

    /**
     * @param deviceid the deviceid to set
     */
    public void setDeviceid(String deviceid) {
        this.deviceid = deviceid;
    }

    /**
     * @param keystore the keystore to set
     */
    public void setKeystore(String keystore) {
        this.keystore = keystore;
    }

    /**
     * @param value the value to set
     */
    public void setValue(String value) {
        this.value = value;
    }

    /**
     * @param packageName the packageName to set
     */
    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

}
