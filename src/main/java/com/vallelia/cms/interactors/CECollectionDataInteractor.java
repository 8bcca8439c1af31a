/*
 * Receives the outcome of a collection-list fetch: the parsed list on success, otherwise an error
 * or session-expiry message.
 */
package com.vallelia.cms.interactors;

import com.vallelia.cms.beans.CollectionData;

import java.util.ArrayList;

/**
 * CE Collection data interactor
 */
public interface CECollectionDataInteractor {


    void onSuccess(ArrayList<CollectionData> collectionList);

    void onError(String errorMsg);

    void onSessionExpired(String message);
}
