/*
 * Turns a role keyword into one of the two user types, CE or RO.
 */
package com.vallelia.cms.enums;

public enum UserType {
    CE("CE"), RO("RO");

    UserType(String title) {
        this.tittle = title;
    }

    private String tittle;

    /**
     * Matching ignores case, so "ce" gives CE. Any other string throws an Exception, and a null
     * title fails on the first comparison.
     */
    public static UserType getType(String title) throws Exception {
        UserType userType = null;
        if (title.equalsIgnoreCase("CE")) {
            userType = CE;
        }
        if (title.equalsIgnoreCase("RO")) {
            userType = RO;
        }
        if(userType==null){
            throw new Exception("Invalid keyword");
        }
        return userType;
    }
}
