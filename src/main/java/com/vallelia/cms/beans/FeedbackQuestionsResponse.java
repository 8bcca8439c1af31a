package com.vallelia.cms.beans;

import java.util.ArrayList;

/**
 * The Class FeedbackQuestionsResponse: one question of the feedback questionnaire and the answer
 * the user picked or typed.
 */
public class FeedbackQuestionsResponse {

    /**
     * The serial no shown before the question.
     */
    private String serialNo;

    /**
     * The question id.
     */
    private String questionId;

    /**
     * The question desc.
     */
    private String questionDesc;

    /**
     * The question type: "L" list (stars or drop-down) or "N" free text.
     */
    private String questionType;

    /**
     * "Y" when the question must be answered.
     */
    private String mandatory;

    /**
     * The answers offered.
     */
    private ArrayList<FeedbackQuestionAnswersResponse> listFeedbackAnswers;

    /**
     * The selected answer id.
     */
    private String selectedAnswerId;

    /**
     * The selected answer text.
     */
    private String selectedAnswerText;

    /**
     * The group, e.g. "STAR" for the star rating question.
     */
    private String group;

    public FeedbackQuestionsResponse(String serialNo, String questionId, String questionDesc,
                                     String questionType, String mandatory,
                                     ArrayList<FeedbackQuestionAnswersResponse> listFeedbackAnswers,
                                     String selectedAnswerId, String selectedAnswerText, String group) {
        super();
        this.serialNo = serialNo;
        this.questionId = questionId;
        this.questionDesc = questionDesc;
        this.questionType = questionType;
        this.mandatory = mandatory;
        this.listFeedbackAnswers = listFeedbackAnswers;
        this.selectedAnswerId = selectedAnswerId;
        this.selectedAnswerText = selectedAnswerText;
        this.group = group;
    }

    public String getSerialNo() {
        return serialNo;
    }

    public String getQuestionId() {
        return questionId;
    }

    public String getQuestionDesc() {
        return questionDesc;
    }

    public String getQuestionType() {
        return questionType;
    }

    public String getMandatory() {
        return mandatory;
    }

    public ArrayList<FeedbackQuestionAnswersResponse> getListFeedbackAnswers() {
        return listFeedbackAnswers;
    }

    public String getSelectedAnswerId() {
        return selectedAnswerId;
    }

    public void setSelectedAnswerId(String selectedAnswerId) {
        this.selectedAnswerId = selectedAnswerId;
    }

    public String getSelectedAnswerText() {
        return selectedAnswerText;
    }

    public void setSelectedAnswerText(String selectedAnswerText) {
        this.selectedAnswerText = selectedAnswerText;
    }

    public String getGroup() {
        return group;
    }

}
