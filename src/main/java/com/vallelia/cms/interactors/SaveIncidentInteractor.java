/*
 * Reports an incident save as a flag-and-message response, or an error or session-expiry message.
 */
package com.vallelia.cms.interactors;

import com.vallelia.cms.beans.BaseResponse;

public interface SaveIncidentInteractor {
    void onSaveSuccess(BaseResponse baseResponse);

    void onSavingError(String errorMessage);

    void onSessionExpired(String sessionExpiredMsg);
}
