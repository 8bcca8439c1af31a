/*
 * Outcomes of a forgotten-password request: a login response on success, otherwise a message for
 * expiry, validation failure or error.
 */
package com.vallelia.cms.interactors;

import com.vallelia.cms.beans.LoginResponse;

public interface ForgetPwdInteractor {
    void onSuccess(LoginResponse loginResponse);

    void onSessionExpired(String sessionExpiredMsg);

    void onValidationFailed(String validationFailedMsg);

    void onError(String errorMsg);
}
