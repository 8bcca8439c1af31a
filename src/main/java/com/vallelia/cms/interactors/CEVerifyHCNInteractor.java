/*
 * Receives an HCN verification response object, or a message describing an error or an expired
 * session.
 */
package com.vallelia.cms.interactors;

import com.vallelia.cms.beans.HcnVerificationResponse;

/**
 * Listener for Verify HCN Number
 */
public interface CEVerifyHCNInteractor {
    void onSuccess(HcnVerificationResponse response);

    void onError(String message);

    void onSessionExpired(String s);
}
