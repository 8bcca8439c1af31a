package com.vallelia.cms.beans;

/**
 * The Class IncidentInternalResponse: one ID/Value entry of the incident master lists (assign to,
 * category, priority, type).
 */
public class IncidentInternalResponse {

    /**
     * The id sent to the server.
     */
    private String ID;

    /**
     * The value shown to the user.
     */
    private String value;

    public IncidentInternalResponse(String ID, String value) {
        super();
        this.ID = ID;
        this.value = value;
    }

    public String getID() {
        return ID;
    }

    public String getValue() {
        return value;
    }

}
