/*
 * Callback contract that delivers a list of transaction records on success, or a message when the
 * request fails or the session has expired.
 */
package com.vallelia.cms.interactors;

import com.vallelia.cms.beans.TransactionData;

import java.util.ArrayList;

/**
 * CE- transaction Detail with authorisation option.
 */
public interface CETransactionDetailInteractor {

    void onSuccess(ArrayList<TransactionData> arrayList);

    void onError(String message);

    void onSessionExpired(String message);
}
