/*
 * Reports an HCN request result as a success or error message, or reports session expiry.
 */
package com.vallelia.cms.interactors;

public interface ROHomeRequestInteractor {
    void onHCNNOSuccess(String message);

    void onHCNNOError(String message);

    void onSessionExpired(String message);
}
