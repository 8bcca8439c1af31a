package com.vallelia.cms.interactors;

import com.vallelia.cms.beans.LoginResponse;

public interface LoginInteractor {
    void onUsernameError();

    void onPasswordError();

    void onLoginSuccess(LoginResponse result);


    /**
     * Failure takes two strings: an error message and the reply's flag.
     */
    void onLoginfailed(String errorMsg, String flag);

    void onNoNetwork();


}
