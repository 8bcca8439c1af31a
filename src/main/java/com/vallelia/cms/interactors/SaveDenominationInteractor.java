package com.vallelia.cms.interactors;

public interface SaveDenominationInteractor {
    /**
     * Returns the success message and the detail id, both as strings.
     */
    void onDenominationSaved(String successMsg, String detailId);

    void onSessionExpired(String message);

    void onDenominationError(String s);
}
