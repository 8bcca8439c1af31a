package com.vallelia.cms.beans;

/**
 * The Class SecurityBean: one entry of the security (gun man available) master.
 */
public class SecurityBean {

    /**
     * The id sent to the server, e.g. "N".
     */
    private String id;

    /**
     * The value shown to the user.
     */
    private String value;

    public SecurityBean(String id, String value) {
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
