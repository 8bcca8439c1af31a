package com.vallelia.cms.interactors;

public interface SaveDenominationInteractor {
    /**
     * Returns the id and amount as strings, not numbers.
     */
    void onDenominationSaved(String id, String amount);

    void onSessionExpired(String message);

    void onDenominationError(String s);
}
