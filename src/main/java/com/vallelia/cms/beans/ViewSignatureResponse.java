package com.vallelia.cms.beans;

/**
 * No constructor is declared, so the default one runs and both fields start null.
 */
public class ViewSignatureResponse extends BaseResponse {
    /**
     * The file name.
     */
    private String fileName;

    /**
     * The image byte.
     */
    private String imageByte;

    /**
     * Gets the file name.
     *
     * @return the file name
     */
    public String getFileName() {
        return fileName;
    }

    /**
     * Sets the file name.
     *
     * @param fileName
     *            the new file name
     */
    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    /**
     * Gets the image byte.
     *
     * @return the image byte
     */
    public String getImageByte() {
        // Despite its name, this holds a String, not a byte array, so callers must convert it
        // themselves before use.
        return imageByte;
    }

    /**
     * Sets the image byte.
     *
     * @param imageByte
     *            the new image byte
     */
    public void setImageByte(String imageByte) {
        this.imageByte = imageByte;
    }

}
