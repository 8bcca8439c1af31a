/*
 * Holds one pending incident's details as strings (type, title, status, assignee and date) plus a
 * COD date, transaction id and RO id. There is only the default constructor, so every field starts
 * null and is filled setter by setter.
 */
package com.vallelia.cms.beans;

public class PendingIncidentBean
{
    private String IncidentID;
    private String INCType;
    private String INCTitle;
    private String INCStatus;
    private String INCAssignedTO;
    private String INCDate;
    
    /**
     * These three fields are set independently of the incident fields above; nothing in this class
     * ties them together.
     */
    private String CODDate;
    private String TranactionID;
    private String RO_ID;
    
    public String getCODDate()
    {
        return CODDate;
    }
    /**
     * The parameter name differs from the field only in letter case, so the plain assignment
     * reaches the field without this.
     */
    public void setCODDate(String cODDate)
    {
        CODDate = cODDate;
    }
    public String getTranactionID()
    {
        return TranactionID;
    }
    public void setTranactionID(String tranactionID)
    {
        TranactionID = tranactionID;
    }
    
    public String getRO_ID()
    {
        return RO_ID;
    }
    public void setRO_ID(String rO_ID)
    {
        RO_ID = rO_ID;
    }
    public String getIncidentID()
    {
        return IncidentID;
    }
    public void setIncidentID(String incidentID)
    {
        IncidentID = incidentID;
    }
    public String getINCType()
    {
        return INCType;
    }
    public void setINCType(String iNCType)
    {
        INCType = iNCType;
    }
    public String getINCTitle()
    {
        return INCTitle;
    }
    public void setINCTitle(String iNCTitle)
    {
        INCTitle = iNCTitle;
    }
    public String getINCStatus()
    {
        return INCStatus;
    }
    public void setINCStatus(String iNCStatus)
    {
        INCStatus = iNCStatus;
    }
    public String getINCAssignedTO()
    {
        return INCAssignedTO;
    }
    public void setINCAssignedTO(String iNCAssignedTO)
    {
        INCAssignedTO = iNCAssignedTO;
    }
    public String getINCDate()
    {
        return INCDate;
    }
    public void setINCDate(String iNCDate)
    {
        INCDate = iNCDate;
    }
    
}
