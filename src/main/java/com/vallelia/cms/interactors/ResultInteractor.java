package com.vallelia.cms.interactors;

/**
 * Interactor for getting result
 */
public interface ResultInteractor {

    /**
     * onSuccess gets the raw response body, which the presenters parse as JSON. onError carries no
     * detail, so callers show a generic message.
     */
    void onSuccess(String result);
    void onError();
}
