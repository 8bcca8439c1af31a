/*
 * Names the two request methods, GET and POST, as plain constants.
 */
package com.vallelia.cms.enums;

public enum RequestType {
    GET,POST
}
