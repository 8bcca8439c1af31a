/*
 * Builds the list of rejection reasons offered to a user, pairing a localized text from the app's
 * string resources with a fixed code; the static factory picks which reasons apply from the user
 * type and the zero-PIS flag.
 */
package com.vallelia.cms.beans;

import android.content.Context;

import com.vallelia.cms.R;
import com.vallelia.cms.enums.UserType;

import java.util.ArrayList;

public class RejectionReasonResponse
{
    private String rejectionReason;
    private String rejectionCode;
    public RejectionReasonResponse(String rejectionReason, String rejectionCode)
    {
        super();
        this.rejectionReason = rejectionReason;
        this.rejectionCode = rejectionCode;
    }
    /**
     * Always returns Y and DC; adds RS unless an RO has zero PIS, and PIS only for CE. For
     * example, an RO with isZeroPis true gets two entries, while a CE gets all four whatever the
     * flag.
     */
    public static ArrayList<RejectionReasonResponse> getRejectionList(UserType userType, boolean isZeroPis,Context context)
    {
        ArrayList<RejectionReasonResponse> listReasons = new ArrayList<RejectionReasonResponse>();
        // The Context is used only to look up the display texts, so a null Context throws here.
        listReasons.add(new RejectionReasonResponse(context.getResources().getString(R.string.reason_reject_one),"Y"));
        listReasons.add(new RejectionReasonResponse(context.getResources().getString(R.string.reason_reject_two),"DC"));
        if(!(userType==UserType.RO&&isZeroPis))
        {
            listReasons.add(new RejectionReasonResponse(context.getResources().getString(R.string.reason_reject_three),"RS"));
        }
        if(userType==UserType.CE)
        {
            listReasons.add(new RejectionReasonResponse(context.getResources().getString(R.string.reason_reject_fourth),"PIS"));
        }
        return listReasons;
    }
    public String getRejectionCode()
    {
        return rejectionCode;
    }
    public void setRejectionCode(String rejectionCode)
    {
        this.rejectionCode = rejectionCode;
    }
    public String getRejectionReason()
    {
        return rejectionReason;
    }
    public void setRejectionReason(String rejectionReason)
    {
        this.rejectionReason = rejectionReason;
    }


}
