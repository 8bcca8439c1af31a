/*
 * Pairs each spinner kind with the display label that getType returns.
 */
package com.vallelia.cms.enums;

public enum SpinnerType {
    ASSIGN_TO("Assign To")
    , INCIDENT_CATEGORY("Category")
    , PRIORITY("Priority")
    , TYPE("Incident Type")
    , RO_ID("RO ID");
    String type;
    SpinnerType(String type) {
        this.type = type;
    }

    public String getType() {
        return type;
    }
}
