package com.vallelia.cms.beans;

/**
 * The Class BaseResponse: the Flag and Message every server reply carries.
 */
public class BaseResponse {

    /**
     * The flag: "S" success, "F" failure, "D" session ended, and a few others per request.
     */
    private String flag;

    /**
     * The message.
     */
    private String message;

    /**
     * Gets the flag.
     *
     * @return the flag
     */
    public String getFlag() {
        return flag;
    }

    /**
     * Sets the flag.
     *
     * @param flag
     *            the new flag
     */
    public void setFlag(String flag) {
        this.flag = flag;
    }

    /**
     * Gets the message.
     *
     * @return the message
     */
    public String getMessage() {
        return message;
    }

    /**
     * Sets the message.
     *
     * @param message
     *            the new message
     */
    public void setMessage(String message) {
        this.message = message;
    }

}
