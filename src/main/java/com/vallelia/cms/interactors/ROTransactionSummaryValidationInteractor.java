package com.vallelia.cms.interactors;

public interface ROTransactionSummaryValidationInteractor {
    /**
     * Passes the validated password and remarks. Each failed field has its own callback.
     */
    void onValidateViews(String transPwd, String remarks);

    void onSessionExpired(String message);

    void onRemarksError();

    void onTransactionPasswordError();
}
