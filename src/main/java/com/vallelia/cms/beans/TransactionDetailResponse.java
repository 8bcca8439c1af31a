package com.vallelia.cms.beans;

/**
 * The Class TransactionDetailResponse: one transaction of the transaction status list. It is the
 * transaction data under the name the status screens use; they read the detail id as getDetailId.
 */
public class TransactionDetailResponse extends TransactionData {

    /**
     * @return the detailID
     */
    public String getDetailId() {
        return getDetailID();
    }
}
