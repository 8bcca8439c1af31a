package com.vallelia.cms.interactors;

import com.vallelia.cms.beans.LoginResponse;

public interface LoginInteractor {
    void onUsernameError();

    void onPasswordError();

    void onLoginSuccess(LoginResponse result);


    /**
     * Failure takes two strings: an error message and a session-expiry value.
     */
    void onLoginfailed(String errorMsg, String sessionExpired);

    void onNoNetwork();


}
