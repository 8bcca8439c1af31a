package com.vallelia.cms.interactors;

public interface ROTransactionSummaryValidationInteractor {
    /**
     * Passes the validated remarks and password. Each failed field has its own callback.
     */
    void onValidateViews(String remarks, String oldpwd);

    void onSessionExpired(String message);

    void onRemarksError();

    void onTransactionPasswordError();
}
