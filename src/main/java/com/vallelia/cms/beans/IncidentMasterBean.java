/*
 * Groups four lists of IncidentInternalResponse, for type, assignment, category and priority, each
 * read and replaced through its own getter and setter.
 */
package com.vallelia.cms.beans;

import java.util.ArrayList;

public class IncidentMasterBean
{
    /**
     * No list is created here, so each getter returns null until its setter has run.
     */
    private ArrayList<IncidentInternalResponse>TypeList;
    private ArrayList<IncidentInternalResponse>AssignList;
    private ArrayList<IncidentInternalResponse>CateogoryList;
    private ArrayList<IncidentInternalResponse>PriorityList;
    public ArrayList<IncidentInternalResponse> getAssignList()
    {
        return AssignList;
    }
    /**
     * The caller's list is stored by reference, not copied, so later changes made through either
     * side show up in both.
     */
    public void setAssignList(ArrayList<IncidentInternalResponse> assignList)
    {
        AssignList = assignList;
    }
    public ArrayList<IncidentInternalResponse> getCateogoryList()
    {
        return CateogoryList;
    }
    public void setCateogoryList(ArrayList<IncidentInternalResponse> cateogoryList)
    {
        CateogoryList = cateogoryList;
    }
    public ArrayList<IncidentInternalResponse> getPriorityList()
    {
        return PriorityList;
    }
    public void setPriorityList(ArrayList<IncidentInternalResponse> priorityList)
    {
        PriorityList = priorityList;
    }
    public ArrayList<IncidentInternalResponse> getTypeList()
    {
        return TypeList;
    }
    public void setTypeList(ArrayList<IncidentInternalResponse> typeList)
    {
        TypeList = typeList;
    }
}
