/*
 * HCN validation outcomes: success and error take no arguments, and only session expiry carries a
 * message.
 */
package com.vallelia.cms.interactors;

/**
 * RO HOME Interactor.
 */
public interface ROHomeValidateInteractor {

    void onVerifyingHCNNo();

    void onErrorValidatingHCNNo();

    void onSessionExpired(String message);
}
