package com.vallelia.cms.beans;

/**
 * The Class CollectionData: one row of the collection list (one cash sales or cash loading entry
 * of a date).
 */
public class CollectionData extends BaseResponse {

    /**
     * The amount as per system.
     */
    private String amount;

    /**
     * The date, dd-MM-yyyy.
     */
    private String date;

    /**
     * The status code, e.g. "P", "N", "Y", "ROA".
     */
    private String status;

    /**
     * The type, "CS" or "CL".
     */
    private String type;

    /**
     * The transaction id; "NA" when the server has none.
     */
    private String tranactionID;

    /**
     * The detail id; "" when the server has none.
     */
    private String detailID;

    /**
     * The stage a rejected transaction went back to, or null.
     */
    private String rejectStatus;

    /**
     * @return the amount
     */
    public String getAmount() {
        return amount;
    }

    /**
     * @param amount the amount to set
     */
    public void setAmount(String amount) {
        this.amount = amount;
    }

    /**
     * @return the date
     */
    public String getDate() {
        return date;
    }

    /**
     * @param date the date to set
     */
    public void setDate(String date) {
        this.date = date;
    }

    /**
     * @return the status
     */
    public String getStatus() {
        return status;
    }

    /**
     * @param status the status to set
     */
    public void setStatus(String status) {
        this.status = status;
    }

    /**
     * @return the type
     */
    public String getType() {
        return type;
    }

    /**
     * @param type the type to set
     */
    public void setType(String type) {
        this.type = type;
    }

    /**
     * @return the tranactionID
     */
    public String getTranactionID() {
        return tranactionID;
    }

    /**
     * @param tranactionID the tranactionID to set
     */
    public void setTranactionID(String tranactionID) {
        this.tranactionID = tranactionID;
    }

    /**
     * @return the detailID
     */
    public String getDetailID() {
        return detailID;
    }

    /**
     * @param detailID the detailID to set
     */
    public void setDetailID(String detailID) {
        this.detailID = detailID;
    }

    /**
     * @return the rejectStatus
     */
    public String getRejectStatus() {
        return rejectStatus;
    }

    /**
     * @param rejectStatus the rejectStatus to set
     */
    public void setRejectStatus(String rejectStatus) {
        this.rejectStatus = rejectStatus;
    }

}
