package com.vallelia.cms.beans;

/**
 * The Class TransactionData.
 */
public class TransactionData extends BaseResponse {

    /**
     * The transaction no.
     */
    private String transactionNo;

    /**
     * The detail id.
     */
    private String detailID;

    /**
     * The amount.
     */
    private String amount;

    /**
     * The trx status.
     */
    private String trxStatus;

    /**
     * The trx type.
     */
    private String trxType;

    /**
     * Instantiates a new transaction data.
     */
    public TransactionData() {
        // All fields start null, because only the superclass constructor runs.
        super();
    }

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
     * @return the detailID
     */
    public String getDetailID() {
        return detailID;
    }

    /**
     * @param detailID the detailID to set
     */
    public void setDetailID(String detailID) {
        this.detailID = detailID;
    }

    /**
     * @return the amount
     */
    public String getAmount() {
        // The amount is a string, so arithmetic needs parsing first, and the caller must handle
        // null or blank values.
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
        // Status and type are free strings. No allowed set of values is checked here, so whatever
        // text is set comes back unchanged.
        return trxStatus;
    }

    /**
     * @param trxStatus the trxStatus to set
     */
    public void setTrxStatus(String trxStatus) {
        this.trxStatus = trxStatus;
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

}
