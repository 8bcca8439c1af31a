package com.vallelia.cms.interactors;

/**
 * Listener on update of collection fragment 1
 */
public interface DenominationUpdateListener {
    /**
     * The update callback carries no data about what changed.
     */
    void onDenominationUpdate();

    void onSessionExpired(String errorMsg);

}
