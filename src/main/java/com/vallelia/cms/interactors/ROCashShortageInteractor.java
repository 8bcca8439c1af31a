package com.vallelia.cms.interactors;

public interface ROCashShortageInteractor {
    /**
     * Passes back the saved id and reason, both as strings.
     */
    void onReasonSaved(String id, String reason);

    void onSuccessValidatingPISNo();

    void onCompletingValidation();

    void onErrorValidatingPISNo(String errorSealNo);

    void onSessionExpired(String message);

    void onErrorValidatingRemarks(String password);

    void onReasonSaveError(String errorMsg);
}
