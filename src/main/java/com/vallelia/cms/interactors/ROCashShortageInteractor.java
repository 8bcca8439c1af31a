package com.vallelia.cms.interactors;

public interface ROCashShortageInteractor {
    /**
     * Passes back the success message and the detail id, both as strings.
     */
    void onReasonSaved(String successMsg, String detailId);

    void onSuccessValidatingPISNo();

    void onCompletingValidation();

    void onErrorValidatingPISNo(String errorMsg);

    void onSessionExpired(String message);

    void onErrorValidatingRemarks(String errorMsg);

    void onReasonSaveError(String errorMsg);
}
