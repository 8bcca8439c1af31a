/*
 * Summary request outcomes: success passes an int code with the parsed summary response, while
 * failure and session expiry each pass a message.
 */
package com.vallelia.cms.interactors;

import com.vallelia.cms.beans.ROTransactionSummaryResponse;

/**
 * Listener RO - After Validation Summary screen
 */
public interface ROTransactionSummaryInteractor {

    void onSessionExpired(String message);

    void onTransactionSummaryFail(String message);

    void onTransactionSummarySuccess(int code, ROTransactionSummaryResponse roTransactionSummaryResponse);
}
