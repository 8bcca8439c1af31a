/*
 * Success reports a boolean, a certificate hash string and an error text; failure passes only a
 * boolean.
 */
package com.vallelia.cms.interactors;

public interface VerifySignedApkInteractor {
    void onSuccess(boolean success, String apkCertificateHash, String error);

    void onSessionExpired(String message);

    void onError(boolean mError);
}
