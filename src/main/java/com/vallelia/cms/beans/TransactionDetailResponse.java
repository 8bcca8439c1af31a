package com.vallelia.cms.beans;

/**
 * The Class TransactionDetailResponse: one transaction of the transaction status list.
 */
public class TransactionDetailResponse {

    /**
     * The transaction no.
     */
    private String transactionNo;

    /**
     * The detail id.
     */
    private String detailId;

    /**
     * The trx type, "CS" or "CL".
     */
    private String trxType;

    /**
     * The amount.
     */
    private String amount;

    /**
     * The trx status, e.g. "ROA".
     */
    private String trxStatus;

    /**
     * @return the transactionNo
     */
    public String getTransactionNo() {
        return transactionNo;
    }

    /**
     * @param transactionNo the transactionNo to set
     */
    public void setTransactionNo(String transactionNo) {
        this.transactionNo = transactionNo;
    }

    /**
     * @return the detailId
     */
    public String getDetailId() {
        return detailId;
    }

    /**
     * @param detailId the detailId to set
     */
    public void setDetailId(String detailId) {
        this.detailId = detailId;
    }

    /**
     * @return the trxType
     */
    public String getTrxType() {
        return trxType;
    }

    /**
     * @param trxType the trxType to set
     */
    public void setTrxType(String trxType) {
        this.trxType = trxType;
    }

    /**
     * @return the amount
     */
    public String getAmount() {
        return amount;
    }

    /**
     * @param amount the amount to set
     */
    public void setAmount(String amount) {
        this.amount = amount;
    }

    /**
     * @return the trxStatus
     */
    public String getTrxStatus() {
        return trxStatus;
    }

    /**
     * @param trxStatus the trxStatus to set
     */
    public void setTrxStatus(String trxStatus) {
        this.trxStatus = trxStatus;
    }

}
