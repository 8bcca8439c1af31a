/*
 * Fetches the collection list for one location and hands the parsed entries to a
 * CECollectionDataInteractor. getCollectionDetail checks connectivity and a non-blank shared
 * SESSION_ID, then sends a JSON request through JsonWebProcessor with this object as the result
 * callback. onSuccess parses the reply, refreshes SESSION_ID from it, and reports through the
 * listener.
 */
package com.vallelia.cms.presenter;

import android.app.Activity;
import android.content.Context;

import com.vallelia.cms.R;
import com.vallelia.cms.beans.CollectionData;
import com.vallelia.cms.interactors.CECollectionDataInteractor;
import com.vallelia.cms.interactors.ResultInteractor;
import com.vallelia.cms.utils.AppConstants;
import com.vallelia.cms.utils.NetworkType;
import com.vallelia.cms.utils.NetworkUtil;
import com.vallelia.cms.utils.Utils;
import com.vallelia.cms.webprocessor.JsonWebProcessor;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Presenter for CE collection Activity
 */
public class CECollectionDetailPresenter implements ResultInteractor {

    private CECollectionDataInteractor listener;
    private Context context;

    public CECollectionDetailPresenter(Context context, CECollectionDataInteractor ceCollectionDetailIntractor) {
        this.context = context;
        this.listener = ceCollectionDetailIntractor;
    }


    /**
     * Connectivity is checked first, so an offline device with no session reports the no-network
     * text rather than session expiry.
     */
    public void getCollectionDetail(String username, String pwd, String location) {

        if (NetworkUtil.getConnectivityStatus(context) == NetworkType.NO_NETWORK) {
            listener.onError(context.getResources().getString(R.string.no_network_alert));
            return;
        }
        if (Utils.isNullOrBlank(AppConstants.SESSION_ID)) {
            listener.onSessionExpired(context.getResources().getString(R.string.session_expired));
            return;
        }
        JsonWebProcessor webProcessor = new JsonWebProcessor(context, AppConstants.SERVICE_URL, buildEnvolop(username, pwd, location), this);
        webProcessor.execute();
    }

    /**
     * Reads {CMSResponse:{CollectionDetails:{Flag,Message,SessionID,CollectionList}}}. Flag and
     * Message are read before anything else, so a reply missing either becomes the generic error.
     * The first CollectionData only carries the flag and message. The returned list is ignored by
     * onSuccess, since results travel through the listener.
     */
    private ArrayList<CollectionData> parseResult(String result) throws Exception {
        JSONObject jsonRootObject = new JSONObject(result);
        JSONObject CMSResponse = jsonRootObject.getJSONObject("CMSResponse");
        JSONObject CollectionDetails = CMSResponse.getJSONObject("CollectionDetails");
        ArrayList<CollectionData> collectionList = new ArrayList<>();
        CollectionData collectionData = new CollectionData();
        collectionData.setFlag(CollectionDetails.getString("Flag"));
        collectionData.setMessage(CollectionDetails.getString("Message"));


        // The shared id is replaced before the flag check; a blank id ends as session expiry with
        // an empty list, whatever the flag is.
        AppConstants.SESSION_ID = CollectionDetails.getString("SessionID");
        if (Utils.isNullOrBlank(AppConstants.SESSION_ID)) {
            String errorMsg = context.getResources().getString(R.string.session_expired);
            listener.onSessionExpired(errorMsg);
            return collectionList;
        }
        // Accepts S or s. A missing CollectionList key throws, while an empty array still reaches
        // onSuccess with an empty list.
        if (collectionData.getFlag().equalsIgnoreCase("s")) {

            JSONArray collList = CollectionDetails.getJSONArray("CollectionList");
            if (collList.length() > 0) {
                // One entry per item in the returned list
                for (int j = 0; j < collList.length(); j++) {
                    collectionData = new CollectionData();
                    JSONObject item = collList.getJSONObject(j);
                    collectionData.setAmount(item.getString("Amount"));
                    collectionData.setDate(item.getString("Date"));
                    collectionData.setStatus(item.getString("Status"));
                    collectionData.setType(item.getString("Type"));
                    // isNull is true for both a JSON null and an absent key, so either gives NA
                    // here and an empty DetailID below. A missing Amount, Date, Status or Type
                    // turns the whole reply into the generic error.
                    collectionData.setTranactionID(item.isNull("TranactionID") ? "NA" : item.getString("TranactionID"));
                    collectionData.setDetailID(item.isNull("DetailID") ? "" : item.getString("DetailID"));
                    collectionList.add(collectionData);
                }
            }
            listener.onSuccess(collectionList);
        } else if (CollectionDetails.getString("Flag").equalsIgnoreCase("D")) {
            String errorMsg = CollectionDetails.getString("Message");
            listener.onSessionExpired(errorMsg);
        } else {
            listener.onError(collectionData.getMessage());
        }

        return collectionList;
    }

    /**
     * Parse failures surface as the generic something-went-wrong text.
     */
    @Override
    public void onSuccess(String result) {
        try {
            parseResult(result);
        } catch (Exception e) {
            e.printStackTrace();
            listener.onError(context.getResources().getString(R.string.something_went_wrong_alert));
        }
    }

    /**
     * A request-level failure: nothing is parsed and SESSION_ID is left unchanged.
     */
    @Override
    public void onError() {
        listener.onError(context.getResources().getString(R.string.something_went_wrong_alert));
    }

    /**
     * Collection Detail JSON Object
     */
    private String buildEnvolop(String userName, String pwdString, String locationString) {
        String body = null;
        try {
            JSONObject JsonBody = new JSONObject();
            JSONObject CMSRequest = new JSONObject();
            JSONObject CollectionDetails = new JSONObject();
            // A null SESSION_ID or location is dropped from the body, because put with null
            // removes the key. FetchData is always Y.
            CollectionDetails.put("SessionID", AppConstants.SESSION_ID);
            // The cast throws if the context is not an Activity; the catch below then leaves the
            // body null.
            CollectionDetails.put("IMEINO", Utils.getImeiNo((Activity) context));
            CollectionDetails.put("FetchData", "Y");
            CollectionDetails.put("LocationCode", locationString);
            CMSRequest.put("CollectionDetails", CollectionDetails);
            JsonBody.put("CMSRequest", CMSRequest);
            body = JsonBody.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return body;
    }
}
