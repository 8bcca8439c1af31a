package com.vallelia.cms.beans;

/**
 * The Class CreateTransactionResponse.
 */
public class CreateTransactionResponse extends BaseResponse
{

    /**
     * The trans no.
     */
    private String trans_No;

    /**
     * Instantiates a new creates the transaction response.
     */
    public CreateTransactionResponse()
    {
        super();
    }

    /**
     * Gets the trans no.
     *
     * @return the trans no
     */
    public String getTrans_No()
    {
        // This stays null until setTrans_No is called, because the no-argument constructor only
        // calls the superclass constructor.
        return trans_No;
    }

    /**
     * Sets the trans no.
     *
     * @param trans_No
     *         the new trans no
     */
    public void setTrans_No(String trans_No)
    {
        this.trans_No = trans_No;
    }

}
