/*
 * Delivers a list of feedback transaction records on success, or a message when loading fails or
 * the session expires.
 */
package com.vallelia.cms.interactors;

import com.vallelia.cms.beans.FeedbackTransactionBean;

import java.util.ArrayList;

/**
 * Listener for Feedback
 */
public interface FeedbackTrxInteractor {
    void onFeedBackTrxSuccess(ArrayList<FeedbackTransactionBean> arrayList);

    void onError(String errorMsg);

    void onSessionExpired(String message);
}
