/*
 * Reports cash-collected validation: success with no arguments, or a message on error or expiry.
 */
package com.vallelia.cms.interactors;

public interface ROCashEntryValidateInteractor {

    void onValidatingCashCollected();

    void onSessionExpired(String message);

    void onErrorValidatingCashCollected(String errorMsg);
}
