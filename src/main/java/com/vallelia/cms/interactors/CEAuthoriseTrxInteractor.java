/*
 * Callback contract for an authorise or cancel request: one success response, or an error or
 * session-expiry message.
 */
package com.vallelia.cms.interactors;

import com.vallelia.cms.beans.BaseResponse;

/**
 * Listener for Authorize/reject/cancel Transaction
 */
public interface CEAuthoriseTrxInteractor {

    void onAuthTrxSuccess(BaseResponse baseResponse);

    void onAuthTrxError(String message);

    void onSessionExpired(String s);
}
