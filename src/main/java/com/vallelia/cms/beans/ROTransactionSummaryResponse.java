package com.vallelia.cms.beans;

import java.util.ArrayList;

/**
 * The Class ROTransactionSummaryResponse.
 */
public class ROTransactionSummaryResponse {

    /**
     * The listdenominations.
     */
    private ArrayList<TransSummaryDenominationResponse> listDenominations;

    /**
     * The listdocs.
     */
    private ArrayList<DocumentResponse> listDocs;

    /**
     * The cename.
     */
    private String CEName;


    /**
     * The detail id.
     */
    private String DetailID;


    /**
     * The trans type.
     */
    private String TransType;


    /**
     * The amount as per system.
     */
    private String AmountAsPerSystem;


    /**
     * The deposited amount.
     */
    private String DepositedAmount;


    /**
     * The bank receipt no.
     */
    private String BankReceiptNo;


    /**
     * The reason.
     */
    private String Reason;

    /**
     * The security display.
     */
    private String securityDisplay;

    /**
     * This is set separately from securityDisplay, so nothing keeps the id and the display text in
     * step.
     */
    private String securityId;


    /**
     * the mode of transport display.
     **/
    private String modeOftransportDisplay;

    /**
     * the mode of transport Id.
     **/
    private String modeOfTransportId;


    /**
     * Sets the listdenominations.
     *
     * @param listDenominations
     *            the new listdenominations
     */
    public void setListDenominations(
            ArrayList<TransSummaryDenominationResponse> listDenominations) {
        // Keeps the caller's list reference, so later changes to that list show here. Null is
        // accepted.
        this.listDenominations = listDenominations;
    }

    /**
     * Gets the listdenominations.
     *
     * @return the listdenominations
     */
    public ArrayList<TransSummaryDenominationResponse> getListDenominations() {
        // Returns null until setListDenominations is called, because no empty list is created by
        // default.
        return listDenominations;
    }

    /**
     * Sets the listdocs.
     *
     * @param listDocs
     *            the new listdocs
     */
    public void setListDocs(ArrayList<DocumentResponse> listDocs) {
        // As with listDenominations, the reference itself is kept and null is accepted.
        this.listDocs = listDocs;
    }

    /**
     * Gets the listdocs.
     *
     * @return the listdocs
     */
    public ArrayList<DocumentResponse> getListDocs() {
        // Likewise null until setListDocs runs.
        return listDocs;
    }

    /**
     * Gets the cename.
     *
     * @return the cename
     */
    public String getCEName() {
        return CEName;
    }


    /**
     * Sets the cename.
     *
     * @param cEName
     *            the new cename
     */
    public void setCEName(String cEName) {
        // The fields start uppercase, so assigning from the lowercase parameter works without the
        // this qualifier.
        CEName = cEName;
    }

    /**
     * Gets the detail id.
     *
     * @return the detail id
     */
    public String getDetailID() {
        return DetailID;
    }


    /**
     * Sets the detail id.
     *
     * @param detailID
     *            the new detail id
     */
    public void setDetailID(String detailID) {
        DetailID = detailID;
    }


    /**
     * Gets the trans type.
     *
     * @return the trans type
     */
    public String getTransType() {
        return TransType;
    }


    /**
     * Sets the trans type.
     *
     * @param transType
     *            the new trans type
     */
    public void setTransType(String transType) {
        TransType = transType;
    }


    /**
     * Gets the amount as per system.
     *
     * @return the amount as per system
     */
    public String getAmountAsPerSystem() {
        // Amounts are strings, so comparing AmountAsPerSystem with DepositedAmount needs parsing,
        // since "500" and "500.00" differ as text.
        return AmountAsPerSystem;
    }


    /**
     * Sets the amount as per system.
     *
     * @param amountAsPerSystem
     *            the new amount as per system
     */
    public void setAmountAsPerSystem(String amountAsPerSystem) {
        AmountAsPerSystem = amountAsPerSystem;
    }


    /**
     * Gets the deposited amount.
     *
     * @return the deposited amount
     */
    public String getDepositedAmount() {
        return DepositedAmount;
    }


    /**
     * Sets the deposited amount.
     *
     * @param depositedAmount
     *            the new deposited amount
     */
    public void setDepositedAmount(String depositedAmount) {
        DepositedAmount = depositedAmount;
    }


    /**
     * Gets the bank receipt no.
     *
     * @return the bank receipt no
     */
    public String getBankReceiptNo() {
        return BankReceiptNo;
    }


    /**
     * Sets the bank receipt no.
     *
     * @param bankReceiptNo
     *            the new bank receipt no
     */
    public void setBankReceiptNo(String bankReceiptNo) {
        // The receipt number is stored exactly as given, and no format is checked.
        BankReceiptNo = bankReceiptNo;
    }


    /**
     * Gets the reason.
     *
     * @return the reason
     */
    public String getReason() {
        return Reason;
    }


    /**
     * Sets the reason.
     *
     * @param reason
     *            the new reason
     */
    public void setReason(String reason) {
        Reason = reason;
    }

    /**
     * Gets the security display.
     *
     * @return the security
     */
    public String getSecurityDisplay() {
        return securityDisplay;
    }

    /**
     * The parameter is named security, but it fills securityDisplay, not securityId.
     */
    public void setSecurityDisplay(String security) {
        this.securityDisplay = security;
    }


    public String getSecurityId() {
        return securityId;
    }

    public void setSecurityId(String securityId) {
        this.securityId = securityId;
    }

    /**
     * Note the lowercase "t" in modeOftransportDisplay, unlike modeOfTransportId. Accessor names
     * must match exactly.
     */
    public String getModeOftransportDisplay() {
        return modeOftransportDisplay;
    }

    public void setModeOftransportDisplay(String modeOftransportDisplay) {
        this.modeOftransportDisplay = modeOftransportDisplay;
    }

    public String getModeOfTransportId() {
        // This id is set independently of modeOftransportDisplay, so the two can disagree.
        return modeOfTransportId;
    }

    public void setModeOfTransportId(String modeOfTransportId) {
        this.modeOfTransportId = modeOfTransportId;
    }
}
