package com.vallelia.cms.interactors;

/**
 * RO Upload document interactor
 */
public interface ROUploadDocumentInteractor {
    /**
     * Upload success reports the message, the document id and the document name as three strings.
     */
    void onDocumentUpload(String successMsg, String documentId, String documentName);

    void onErrorUploadingDocument(String message);

    void onSessionExpired(String sessionExpiredMsg);



}
