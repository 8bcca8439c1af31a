/*
 * Maps cash categories between enum constants, two-letter codes and display names. Lookups that
 * match nothing fall back to "CS", an empty name or NA.
 */
package com.vallelia.cms.enums;

public enum CashType {
    CASH_SALES("CS"), CASH_LOADING("CL"), NA("NA");

    CashType(String cashType) {
        this.type = cashType;
    }

    private String type;

    /**
     * Any value other than CASH_LOADING, NA included, yields "CS".
     */
    public static String getCashTypeString(CashType cashtype) {
        return cashtype == CASH_LOADING ? "CL" : "CS";
    }

    public static String getGenericName(CashType cashtype) {
        return cashtype == CASH_LOADING ? "Cash Loading" : "Cash Sales";
    }

    public static String getGenericNameFromString(String cashtype) {
        return cashtype.equals("CL") ? "Cash Loading" : cashtype.equals("CS") ? "Cash Sales" : "";
    }

    /**
     * Accepts a display name or a code, so "CL" and "Cash Loading" both give CASH_LOADING; any
     * other string gives NA.
     */
    public static CashType getCashType(String cashtypeName) {
        return cashtypeName.equals("Cash Sales") || cashtypeName.equals("CS") ? CashType.CASH_SALES : cashtypeName.equals("Cash Loading") || cashtypeName.equals("CL") ? CashType.CASH_LOADING : CashType.NA;
    }

}
