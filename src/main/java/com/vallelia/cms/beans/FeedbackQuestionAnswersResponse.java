/*
 * Holds one answer option of a feedback question, filled once through the constructor and readable
 * or replaceable field by field through paired getters and setters.
 */
package com.vallelia.cms.beans;

public class FeedbackQuestionAnswersResponse
{
    private String answerID;
    private String answerDescription;
    /**
     * The ordering value is kept as text, so any numeric ordering needs parsing by whoever reads
     * it.
     */
    private String orderBy;

    public FeedbackQuestionAnswersResponse(String answerID, String answerDescription, String orderBy)
    {
        this.answerID = answerID;
        this.answerDescription = answerDescription;
        this.orderBy = orderBy;
    }

    public String getAnswerID()
    {
        return answerID;
    }

    public void setAnswerID(String answerID)
    {
        this.answerID = answerID;
    }

    public String getAnswerDescription()
    {
        return answerDescription;
    }

    public void setAnswerDescription(String answerDescription)
    {
        this.answerDescription = answerDescription;
    }

    public String getOrderBy()
    {
        return orderBy;
    }

    public void setOrderBy(String orderBy)
    {
        this.orderBy = orderBy;
    }
}
