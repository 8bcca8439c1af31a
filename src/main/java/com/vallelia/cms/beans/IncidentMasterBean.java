package com.vallelia.cms.beans;

import java.util.ArrayList;

/**
 * Holds four lists of the same element type. Each getter returns the stored list itself, so
 * changes made through it show in this bean.
 */
public class IncidentMasterBean
{
    /**
     * All four lists start null, and callers must set them before iterating.
     */
    private ArrayList<IncidenetInternalResponse>TypeList;
    private ArrayList<IncidenetInternalResponse>AssignList;
    private ArrayList<IncidenetInternalResponse>CateogoryList;
    private ArrayList<IncidenetInternalResponse>PriorityList;
    public ArrayList<IncidenetInternalResponse> getAssignList()
    {
        return AssignList;
    }
    public void setAssignList(ArrayList<IncidenetInternalResponse> assignList)
    {
        AssignList = assignList;
    }
    public ArrayList<IncidenetInternalResponse> getCateogoryList()
    {
        return CateogoryList;
    }
    public void setCateogoryList(ArrayList<IncidenetInternalResponse> cateogoryList)
    {
        CateogoryList = cateogoryList;
    }
    public ArrayList<IncidenetInternalResponse> getPriorityList()
    {
        return PriorityList;
    }
    public void setPriorityList(ArrayList<IncidenetInternalResponse> priorityList)
    {
        PriorityList = priorityList;
    }
    public ArrayList<IncidenetInternalResponse> getTypeList()
    {
        return TypeList;
    }
    public void setTypeList(ArrayList<IncidenetInternalResponse> typeList)
    {
        TypeList = typeList;
    }
}
