package com.vallelia.cms.beans;

import java.io.Serializable;

/**
 * The Class DenominationMasterResponse.
 */
public class DenominationMasterResponse implements Serializable
{

    /**
     * The note value.
     */
    private String noteValue;
    /**
     * The note id.
     */
    private String noteId;

    /**
     * Fills all four fields at once. Nothing here checks that finalAmount equals quantity times
     * the note value, so callers must keep them consistent.
     */
    public DenominationMasterResponse(String noteValue, String noteId,
                                      int quantity, double finalAmount)
    {
        super();
        this.noteValue = noteValue;
        this.noteId = noteId;
        this.quantity = quantity;
        this.finalAmount = finalAmount;
    }

    /**
     * With this form the strings start null and quantity and finalAmount start at zero, until the
     * setters fill them.
     */
    public DenominationMasterResponse()
    {
    }

    /**
     * The quantity.
     */
    private int quantity;

    private double finalAmount;

    /**
     * Sets the quantity.
     *
     * @param quantity
     *         the new quantity
     */
    public void setQuantity(int quantity)
    {
        this.quantity = quantity;
    }

    /**
     * Gets the quantity.
     */
    public int getQuantity()
    {
        return quantity;
    }

    /**
     * Gets the note value.
     */
    public String getnoteValue()
    {
        // The accessor names use a lowercase "note" (getnoteValue, setnoteValue), and callers must
        // match that spelling exactly.
        return noteValue;
    }

    /**
     * Sets the note value.
     *
     * @param noteValue
     *         the new note value
     */
    public void setnoteValue(String noteValue)
    {
        this.noteValue = noteValue;
    }

    public double getFinalAmount()
    {
        return finalAmount;
    }

    public void setFinalAmount(double finalAmount)
    {
        this.finalAmount = finalAmount;

    }

    /**
     * @return the noteId
     */
    public String getNoteId()
    {
        return noteId;
    }

    /**
     * @param noteId
     *         the noteId to set
     */
    public void setNoteId(String noteId)
    {
        this.noteId = noteId;
    }


}
