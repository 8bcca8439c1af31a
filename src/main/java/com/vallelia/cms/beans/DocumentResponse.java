package com.vallelia.cms.beans;

/**
 * The Class DocumentResponse: one document stored with a transaction (scan slip or signature).
 */
public class DocumentResponse {

    /**
     * The document id.
     */
    private String documentID;

    /**
     * The document name.
     */
    private String documentName;

    /**
     * The document type: "PIS", "RO_SIGN" or "CE_SIGN".
     */
    private String documentType;

    /**
     * @return the documentID
     */
    public String getDocumentID() {
        return documentID;
    }

    /**
     * @param documentID the documentID to set
     */
    public void setDocumentID(String documentID) {
        this.documentID = documentID;
    }

    /**
     * @return the documentName
     */
    public String getDocumentName() {
        return documentName;
    }

    /**
     * @param documentName the documentName to set
     */
    public void setDocumentName(String documentName) {
        this.documentName = documentName;
    }

    /**
     * @return the documentType
     */
    public String getDocumentType() {
        return documentType;
    }

    /**
     * @param documentType the documentType to set
     */
    public void setDocumentType(String documentType) {
        this.documentType = documentType;
    }

}
