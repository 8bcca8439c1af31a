/*
 * Reports a fetch result as a message, or signals that no network was available.
 */
package com.vallelia.cms.interactors;

public interface GetCODDateInteractor {
    void Success(String message);

    void Failed(String errorMessage);

    void onSessionExpired(String errorMessage);

    void onNoNetwork();


}
