/*
 * Outcomes of a transaction-password change; only validation completion carries no message string.
 */
package com.vallelia.cms.interactors;

public interface ChangeTransactionPwdInteractor {
    void onValidationFailed(String validationFailedMsg);

    void onFinishingValidation();

    void onSessionExpired(String message);

    void onError(String s);

}
