/*
 * Carries one transaction row for feedback: detail id, type, the system amount beside the
 * deposited amount, the CE name, status and transaction number, all as strings set together by the
 * constructor and changeable singly through setters.
 */
package com.vallelia.cms.beans;

public class FeedbackTransactionBean
{
    private String DetailID                      ; 
    private String TransType                     ;
    /**
     * Both amounts are text, so comparing the system amount against the deposited amount needs
     * parsing first.
     */
    private String AmountPerSystem               ;     
    private String AmountDesposited              ;    
    private String CEName;                    
    private String Status;                   
    private String TransactionNumber;                 
    
    /**
     * All seven arguments are strings taken by position, so swapping two at a call site still
     * compiles and stores values in the wrong fields.
     */
    public FeedbackTransactionBean(String detailID, String transType, String amountPerSystem, String amountDesposited, String CEName, String status, String TransactionNumber)
    {
        DetailID = detailID;
        TransType = transType;
        AmountPerSystem = amountPerSystem;
        AmountDesposited = amountDesposited;
        // The parameter has exactly the field's name, so this. is needed; without it the parameter
        // would be assigned to itself and the field left null.
        this.CEName = CEName;
        Status = status;
        this.TransactionNumber = TransactionNumber;
    }

    public String getDetailID()
    {
        return DetailID;
    }

    public void setDetailID(String detailID)
    {
        DetailID = detailID;
    }

    public String getTransType()
    {
        return TransType;
    }

    public void setTransType(String transType)
    {
        TransType = transType;
    }

    public String getAmountPerSystem()
    {
        return AmountPerSystem;
    }

    public void setAmountPerSystem(String amountPerSystem)
    {
        AmountPerSystem = amountPerSystem;
    }

    public String getAmountDesposited()
    {
        return AmountDesposited;
    }

    public void setAmountDesposited(String amountDesposited)
    {
        AmountDesposited = amountDesposited;
    }

    public String getCEName()
    {
        return CEName;
    }

    public void setCEName(String CEName)
    {
        this.CEName = CEName;
    }

    public String getStatus()
    {
        return Status;
    }

    public void setStatus(String status)
    {
        Status = status;
    }

    public String getTransactionNumber()
    {
        return TransactionNumber;
    }

    public void setTransactionNumber(String transactionNumber)
    {
        TransactionNumber = transactionNumber;
    }
}
