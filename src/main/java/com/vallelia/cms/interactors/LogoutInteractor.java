/*
 * Logout outcomes: success with no data, failure or session expiry with a message, or no network.
 */
package com.vallelia.cms.interactors;

public interface LogoutInteractor {
    void logoutSuccess();

    void LogoutFailed(String errorMessage);

    void onSessionExpired(String errorMessage);

    void onNoNetwork();


}
