/*
 * Four message-carrying outcomes of a password change: success, expired session, failed
 * validation, or error.
 */
package com.vallelia.cms.interactors;

public interface ChangePwdInteractor {
    void onSuccess(String successMsg);

    void onSessionExpire(String sessionExpiredMsg);

    void onValidationFailed(String validationFailedMsg);

    void onError(String errorMsg);
}
