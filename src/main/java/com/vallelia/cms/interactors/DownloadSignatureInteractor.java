/*
 * Delivers a downloaded signature as a typed response, or a message when the download fails or the
 * session expires.
 */
package com.vallelia.cms.interactors;

import com.vallelia.cms.beans.ViewSignatureResponse;

/**
 * Download Signature
 */
public interface DownloadSignatureInteractor {
    void onDownloadSignSuccess(ViewSignatureResponse viewSignatureResponse);

    void onDownloadSignError(String errorMsg);

    void onSessionExpired(String message);
}
