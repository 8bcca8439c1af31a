/*
 * Receives a confirmation result as a flag-and-message response, or a message for errors and
 * expired sessions.
 */
package com.vallelia.cms.interactors;

import com.vallelia.cms.beans.BaseResponse;

/**
 * Feedback Confirm listener
 */
public interface FeedbackConfirmInteractor {

    void onfeedbackConifrmSuccess(BaseResponse baseResponse);

    void onError(String errorMsg);

    void onSessionExpired(String message);
}
