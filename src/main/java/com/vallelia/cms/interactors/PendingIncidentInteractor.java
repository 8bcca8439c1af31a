/*
 * Delivers a list of pending incident records on success, or a message on error or session expiry.
 */
package com.vallelia.cms.interactors;

import com.vallelia.cms.beans.PendingIncidentBean;

import java.util.ArrayList;

/**
 * Listener on Pending Incidents
 */
public interface PendingIncidentInteractor {

    void onSuccess(ArrayList<PendingIncidentBean> incidentList);

    void onSessionExpired(String message);

    void onError(String message);
}
