/*
 * Enumerates three document kinds as plain constants with no attached data.
 */
package com.vallelia.cms.enums;

public enum DocumentType {
    PIS,
    RO_SIGN,
    CE_SIGN
}
