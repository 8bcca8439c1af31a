package com.vallelia.cms.beans;

/**
 * The Class TransSummaryDenominationResponse: one denomination row of a transaction summary.
 */
public class TransSummaryDenominationResponse {

    /**
     * The denomination id.
     */
    private String denominaitonId;

    /**
     * The note's face value.
     */
    private String amount;

    /**
     * The number of notes.
     */
    private String quantity;

    /**
     * The row total (amount x quantity).
     */
    private String finalAmount;

    /**
     * @return the denominaitonId
     */
    public String getDenominaitonId() {
        return denominaitonId;
    }

    /**
     * @param denominaitonId the denominaitonId to set
     */
    public void setDenominaitonId(String denominaitonId) {
        this.denominaitonId = denominaitonId;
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
     * @return the quantity
     */
    public String getQuantity() {
        return quantity;
    }

    /**
     * @param quantity the quantity to set
     */
    public void setQuantity(String quantity) {
        this.quantity = quantity;
    }

    /**
     * @return the finalAmount
     */
    public String getFinalAmount() {
        return finalAmount;
    }

    /**
     * @param finalAmount the finalAmount to set
     */
    public void setFinalAmount(String finalAmount) {
        this.finalAmount = finalAmount;
    }

}
