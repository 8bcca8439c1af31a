package com.vallelia.cms.interactors;

import com.vallelia.cms.beans.TransactionDetailResponse;

import java.util.ArrayList;

/**
 * Listener RO - transaction status.
 */
public interface ROTransactionStatusInteractor {
    /**
     * Success passes the record count and the transaction number along with the detail list.
     */
    void onGettingTransactionDetails(ArrayList<TransactionDetailResponse> arrayList, String recordCount, String transactionNo);

    void onErrorGettingTransactionDetails(String message);

    void onSessionExpired(String message);
}
