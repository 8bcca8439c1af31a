package com.vallelia.cms.interactors;

/**
 * RO Upload document interactor
 */
public interface ROUploadDocumentInteractor {
    /**
     * Upload success reports the path, the logs and the image name as three strings.
     */
    void onDocumentUpload(String path, String logs, String imageName);

    void onErrorUploadingDocument(String message);

    void onSessionExpired(String sessionExpiredMsg);



}
