package com.vallelia.cms.beans;

/**
 * The Class HcnVerificationResponse.
 */
public class HcnVerificationResponse extends BaseResponse
{
    private String transNu;

    public HcnVerificationResponse()
    {
        super();
    }

    /**
     * Gets the trans nu.
     *
     * @return the trans nu
     */
    public String getTransNu()
    {
        // This stays null until setTransNu is called, because the constructor only calls the
        // superclass constructor.
        return transNu;
    }

    /**
     * Sets the trans nu.
     *
     * @param transNu the new trans nu
     */
    public void setTransNu(String transNu)
    {
        this.transNu = transNu;
    }
}
