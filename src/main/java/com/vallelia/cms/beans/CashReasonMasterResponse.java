package com.vallelia.cms.beans;

/**
 * The Class CashReasonMasterResponse .
 */
public class CashReasonMasterResponse
{

    /**
     * The reason id.
     */
    private String reasonId;

    /**
     * The reason desc.
     */
    private String reasonDesc;

    /**
     * The reason type.
     */
    private String reasonType;

    public String getReasonId()
    {
        return reasonId;
    }

    public String getReasonDesc()
    {
        return reasonDesc;
    }

    /**
     * Gets the reason type.
     */
    public String getReasonType()
    {
        return reasonType;
    }

    /**
     * Nothing can change after construction because there are no setters. All three values must be
     * supplied here, and nulls are stored as given.
     */
    public CashReasonMasterResponse(String reasonId, String reasonDesc,
                                    String reasonType)
    {
        super();
        this.reasonId = reasonId;
        this.reasonDesc = reasonDesc;
        this.reasonType = reasonType;
    }

}
