/*
 * Reports feedback submission with a status string, or a message on error or session expiry.
 */
package com.vallelia.cms.interactors;

/**
 * Submit feedback
 */
public interface SubmitFeedbackInteractor {
    void onSubmitFeedback(String feedbackSubmitStatus);

    void onErrorSubmittingFeedback(String errorMsg);

    void onSessionExpired(String msg);
}
