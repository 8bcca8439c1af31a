/*
 * Callback contract for creating a transaction: a typed response on success, or a message on error
 * or expired session.
 */
package com.vallelia.cms.interactors;

import com.vallelia.cms.beans.CreateTransactionResponse;

/**
 * Listener for CE Create Trx.
 */
public interface CECreateTransactionInteractor {

    void onSuccess(CreateTransactionResponse createTransactionResponse);

    void onError(String message);

    void onSessionExpired(String message);
}
