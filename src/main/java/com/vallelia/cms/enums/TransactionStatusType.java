/*
 * Maps each transaction status code to a readable title. The constant name is the code itself, so
 * ROA is the status whose title is awaiting CE authorization.
 */
package com.vallelia.cms.enums;

public enum TransactionStatusType {
    Y("HCN Verified")
    , ROA("Awaiting authorization from CE")
    , CEA("Authorized by CE")
    , DC("Denomination Completed")
    , RS("Reason Screen Completed")
    , PIS("Scan Slip Uploaded")
    , R("Transaction Completed and Posted To SAP")
    , SF("Authorised by CE and SAP Posting failed")
    , N("HCN generated")
    , C("HCN Cancelled");
    private String title;

    TransactionStatusType(String title) {
        this.title = title;
    }

    public String getTitle() {

        return title;
    }
}
