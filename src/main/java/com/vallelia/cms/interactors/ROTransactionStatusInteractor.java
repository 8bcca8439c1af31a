package com.vallelia.cms.interactors;

import com.vallelia.cms.beans.TransactionDetailResponse;

import java.util.ArrayList;

/**
 * Listener RO - transaction status.
 */
public interface ROTransactionStatusInteractor {
    /**
     * Success passes the verification flag and the HCN number along with the detail list.
     */
    void onGettingTransactionDetails(ArrayList<TransactionDetailResponse> arrayList, String verificationFlag, String hcnNo);

    void onErrorGettingTransactionDetails(String message);

    void onSessionExpired(String message);
}
