/*
 * Receives all the reference data from one master-data load in a single success call, or a message
 * on error or session expiry.
 */
package com.vallelia.cms.interactors;

import com.vallelia.cms.beans.CashReasonMasterResponse;
import com.vallelia.cms.beans.DenominationMasterResponse;
import com.vallelia.cms.beans.FeedbackQuestionsResponse;
import com.vallelia.cms.beans.IncidentMasterBean;
import com.vallelia.cms.beans.LocationMasterResponse;
import com.vallelia.cms.beans.ModeOfTransportResponse;
import com.vallelia.cms.beans.SecurityBean;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Master Data Interactor
 */
public interface MasterDataInteractor {

    void onSessionExpired(String message);

    /**
     * Every master list arrives in one call, so a listener can fill all its lookups at once.
     * Incident data comes as one bean rather than a list, and a string-to-string map carries
     * further key-value pairs.
     */
    void onSuccess(ArrayList<LocationMasterResponse> locationMaster, ArrayList<CashReasonMasterResponse> cashReason,
                   ArrayList<DenominationMasterResponse> denominationMaster,
                   ArrayList<FeedbackQuestionsResponse> feedbackMaster,
                   IncidentMasterBean incidentMaster,
                   HashMap<String, String> hashMap, ArrayList<SecurityBean> securityBeans,
                   ArrayList<ModeOfTransportResponse> transportList);

    void  onError(String message);
}
