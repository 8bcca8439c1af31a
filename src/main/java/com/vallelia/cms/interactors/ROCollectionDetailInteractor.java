/*
 * Delivers a collection data list, or a message for general errors, expired sessions, or feedback
 * that is still pending.
 */
package com.vallelia.cms.interactors;

import com.vallelia.cms.beans.CollectionData;

import java.util.ArrayList;

public interface ROCollectionDetailInteractor {
    void onSuccess(ArrayList<CollectionData> collectionDataArrayList);

    void onError(String message);

    void onSessionExpired(String s);

    void onFeedbackPendingError(String message);
}
