package com.vallelia.cms.beans;

/**
 * The Class ModeOfTransportResponse: one entry of the mode of transport master.
 */
public class ModeOfTransportResponse {

    /**
     * The id sent to the server.
     */
    private String id;

    /**
     * The value shown to the user.
     */
    private String value;

    public ModeOfTransportResponse(String id, String value) {
        super();
        this.id = id;
        this.value = value;
    }

    public String getId() {
        return id;
    }

    public String getValue() {
        return value;
    }

}
