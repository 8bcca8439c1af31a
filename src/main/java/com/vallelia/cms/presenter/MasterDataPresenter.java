/*
 * Fetches the app's reference data from the service and turns the JSON reply into lists and maps
 * for a MasterDataInteractor. initMasterDataRequest checks connectivity and the shared
 * AppConstants.SESSION_ID, builds a JSON request body and hands it to a JsonWebProcessor, with
 * this presenter as the ResultInteractor callback. The reply comes back through onSuccess or
 * onError. parseResult stores the session id the server returns, gives each section to its own
 * get* helper, and passes all the results to the listener in one onSuccess call. The helpers catch
 * their own parse errors and return whatever they collected, so a bad section yields a short or
 * empty list instead of a failed load.
 */
package com.vallelia.cms.presenter;

import android.content.Context;

import com.vallelia.cms.R;
import com.vallelia.cms.beans.CashReasonMasterResponse;
import com.vallelia.cms.beans.DenominationMasterResponse;
import com.vallelia.cms.beans.FeedbackQuestionAnswersResponse;
import com.vallelia.cms.beans.FeedbackQuestionsResponse;
import com.vallelia.cms.beans.IncidentInternalResponse;
import com.vallelia.cms.beans.IncidentMasterBean;
import com.vallelia.cms.beans.LocationMasterResponse;
import com.vallelia.cms.beans.ModeOfTransportResponse;
import com.vallelia.cms.beans.SecurityBean;
import com.vallelia.cms.interactors.MasterDataInteractor;
import com.vallelia.cms.interactors.ResultInteractor;
import com.vallelia.cms.utils.AppConstants;
import com.vallelia.cms.utils.NetworkType;
import com.vallelia.cms.utils.NetworkUtil;
import com.vallelia.cms.utils.Utils;
import com.vallelia.cms.webprocessor.JsonWebProcessor;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;
import org.ksoap2.serialization.PropertyInfo;

/**
 * The same instance starts the request and, as the ResultInteractor passed to JsonWebProcessor,
 * receives and parses the reply.
 */
public class MasterDataPresenter implements ResultInteractor {
    private final Context context;
    private final MasterDataInteractor listener;
    /**
     * Overwritten on every initMasterDataRequest call; the request body uses the userType argument
     * directly, not this field.
     */
    private String userType;

    public MasterDataPresenter(Context context, MasterDataInteractor listener) {
        this.context = context;
        this.listener = listener;
    }

    /**
     * Checks run in order: with no network the listener gets onError with the connectivity alert,
     * and a session id or IMEI rejected by Utils.isNullOrBlank gives onSessionExpired. The request
     * is sent only when both checks pass, so AppConstants.SESSION_ID must already hold a value
     * before this is called.
     */
    public void initMasterDataRequest(String userName, String password, String imeiNo, String userType) {
        this.userType = userType;
        if (NetworkUtil.getConnectivityStatus(context) != NetworkType.NO_NETWORK) {
            if (!Utils.isNullOrBlank(AppConstants.SESSION_ID) && !Utils.isNullOrBlank(imeiNo)) {
                JsonWebProcessor webProcessor = new JsonWebProcessor(context, AppConstants.SERVICE_URL,
                        buildEnvolop(userName, password, imeiNo, userType), this);
                // The outcome reaches this presenter through its ResultInteractor methods,
                // onSuccess(String) or onError(), not as a return value.
                webProcessor.execute();
            } else {
                listener.onSessionExpired(context.getResources().getString(R.string.session_expired));
            }
        } else {
            listener.onError(context.getResources().getString(R.string.no_connectivity_alert));
        }
    }

    @Override
    public void onSuccess(String result) {
        try {
            parseResult(result);
        } catch (Exception e) {
            e.printStackTrace();
            listener.onError(context.getString(R.string.something_went_wrong_alert));
        }
    }

    /**
     * Expects CMSResponse.MastersDetails to hold LocationMaster, SessionID, ReasonMaster,
     * DenominationMaster, FeedbackMaster, IncidentMaster, TransactionStatusMaster, SecurityMaster
     * and ModeOfTransportMaster. If any of these is missing at this level, getJSONObject,
     * getJSONArray or getString throws, and the catch below turns that into listener.onError, so
     * nothing is delivered. Bad content inside a section is handled by the helpers instead.
     */
    private void parseResult(String result) throws Exception {
        try {
            JSONObject json = new JSONObject(result);
            JSONObject MastersDetails = json.getJSONObject("CMSResponse").getJSONObject(
                    "MastersDetails");
            JSONObject locationMasterNode = MastersDetails
                    .getJSONObject("LocationMaster");
            // LocationMaster is parsed before SessionID is read, so a response without it fails as
            // an error even when the session has expired.
            ArrayList<LocationMasterResponse> listLocationMaster = getLocationMasterList(locationMasterNode);
            ArrayList<CashReasonMasterResponse> listCashReason = new ArrayList<>();
            // The server's SessionID replaces the static value that every request reads, including
            // ROCashShortagePresenter's. A blank value here also makes the next
            // initMasterDataRequest report session expiry.
            AppConstants.SESSION_ID = MastersDetails.getString("SessionID");
            if (!Utils.isNullOrBlank(AppConstants.SESSION_ID)) {
                // ReasonMaster is an array of groups, each with its own ReasonList. Their reasons
                // are joined in array order into one flat list, so groups of 2 and 3 reasons give
                // 5 entries, and a bad group adds only what it read before failing.
                JSONArray nodeList = MastersDetails.getJSONArray("ReasonMaster");
                for (int j = 0; j < nodeList.length(); j++) {
                    JSONObject reasonGroup = nodeList.getJSONObject(j);
                    ArrayList<CashReasonMasterResponse> list = getExcessCashReasonList(reasonGroup);
                    listCashReason.addAll(list);
                }

                JSONObject denominationMasterNode = MastersDetails
                        .getJSONObject("DenominationMaster");
                ArrayList<DenominationMasterResponse> listDenominations = getDenominationMasterList(denominationMasterNode);

                JSONObject feedbackQuestionNode = MastersDetails
                        .getJSONObject("FeedbackMaster");
                ArrayList<FeedbackQuestionsResponse> listFeedbackQuestions = getFeedbackMasterList(feedbackQuestionNode);

                // The incident section fills a single bean of four lists instead of one flat list.
                JSONObject incidentNode = MastersDetails
                        .getJSONObject("IncidentMaster");
                IncidentMasterBean incidentMaster = getIncidentMaster(incidentNode);

                JSONObject trxStatusNode = MastersDetails
                        .getJSONObject("TransactionStatusMaster");

                // This section becomes a map from status ID to status text, not a list of beans.
                HashMap<String, String> listTrxStatustMaster = getTransactionStatus(trxStatusNode);

                JSONObject securityMasterNode = MastersDetails
                        .getJSONObject("SecurityMaster");

                ArrayList<SecurityBean> securityMasterList = getSecurityMaster(securityMasterNode);

                JSONObject transportModeNode = MastersDetails
                        .getJSONObject("ModeOfTransportMaster");

                ArrayList<ModeOfTransportResponse> transportModeList = getModeOfTransportMaster(transportModeNode);

                // Reached only when every section lookup above succeeded. No argument is null,
                // because each helper always returns a new container, but any of them may be
                // empty.
                listener.onSuccess(listLocationMaster, listCashReason, listDenominations, listFeedbackQuestions, incidentMaster,
                        listTrxStatustMaster, securityMasterList, transportModeList);
            } else {
                // A blank session id from the server means the session has expired, and none of
                // the parsed sections are delivered.
                String errorMsg = context.getResources().getString(R.string.session_expired);
                listener.onSessionExpired(errorMsg);
            }
        } catch (Exception e) {
            // The exception's own message is passed on, so the listener gets the parser's text,
            // not a resource string.
            listener.onError(e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * Reads ModeOfTransportList as ID/Value pairs. A null or absent list gives an empty result. If
     * an item lacks ID or Value, the exception ends the loop and the items read so far are
     * returned; for example, a failure at index 2 keeps items 0 and 1.
     */
    private ArrayList<ModeOfTransportResponse> getModeOfTransportMaster(
            JSONObject transportModeNode) {
        ArrayList<ModeOfTransportResponse> listTransportMode = new ArrayList<ModeOfTransportResponse>();
        try {
            if (!transportModeNode.isNull("ModeOfTransportList")) {
                JSONArray transportModeListNode = transportModeNode.getJSONArray("ModeOfTransportList");
                if (transportModeListNode.length() > 0) {
                    for (int i = 0; i < transportModeListNode.length(); i++) {
                        JSONObject transportModeItem = transportModeListNode.getJSONObject(i);
                        String id = transportModeItem.getString("ID");
                        String value = transportModeItem.getString("Value");
                        ModeOfTransportResponse transportModeResponse = new ModeOfTransportResponse(id, value);
                        listTransportMode.add(transportModeResponse);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return listTransportMode;
    }

    /**
     * Same shape and failure behaviour as getModeOfTransportMaster, applied to SecurityList.
     */
    private ArrayList<SecurityBean> getSecurityMaster(
            JSONObject securityMasterNode) {
        ArrayList<SecurityBean> listSecurity = new ArrayList<SecurityBean>();
        try {
            if (!securityMasterNode.isNull("SecurityList")) {
                JSONArray securityListNode = securityMasterNode.getJSONArray("SecurityList");
                if (securityListNode.length() > 0) {
                    for (int i = 0; i < securityListNode.length(); i++) {
                        JSONObject securityItem = securityListNode.getJSONObject(i);
                        String id = securityItem.getString("ID");
                        String value = securityItem.getString("Value");
                        SecurityBean securityBean = new SecurityBean(id, value);
                        listSecurity.add(securityBean);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return listSecurity;
    }

    /**
     * Each location needs all six keys, with latitude read from "Lattitude" exactly as spelled.
     * Values stay strings, so no coordinate or perimeter is checked as a number here. A failing
     * item ends the loop and the earlier locations are kept.
     */
    private ArrayList<LocationMasterResponse> getLocationMasterList(JSONObject locationMasterNode) {
        ArrayList<LocationMasterResponse> listLocation = new ArrayList<LocationMasterResponse>();
        try {
            if (!locationMasterNode.isNull("LocationList")) {
                JSONArray nodeLocationList = locationMasterNode.getJSONArray("LocationList");
                if (nodeLocationList.length() > 0) {
                    for (int i = 0; i < nodeLocationList.length(); i++) {
                        JSONObject locationItemElement = nodeLocationList.getJSONObject(i);
                        String locationCode = locationItemElement.getString("LocationCode");
                        String locationName = locationItemElement.getString("LocationName");
                        String latitude = locationItemElement.getString("Lattitude");
                        String longitude = locationItemElement.getString("Longitude");
                        String perimeter = locationItemElement.getString("Perimeter");
                        String geofencing = locationItemElement.getString("GeoFencing");
                        LocationMasterResponse locationMasterResponse = new LocationMasterResponse(
                                locationCode, locationName, latitude,
                                longitude, perimeter, geofencing);
                        listLocation.add(locationMasterResponse);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return listLocation;
    }

    /**
     * Called by parseResult once per ReasonMaster group, so a failure stays inside that group and
     * the other groups still contribute their reasons.
     */
    private ArrayList<CashReasonMasterResponse> getExcessCashReasonList(JSONObject element) {
        ArrayList<CashReasonMasterResponse> listExcessCash = new ArrayList<CashReasonMasterResponse>();
        try {
            if (!element.isNull("ReasonList")) {
                JSONArray reasonListNode = element.getJSONArray("ReasonList");
                if (reasonListNode.length() > 0) {
                    for (int i = 0; i < reasonListNode.length(); i++) {
                        JSONObject reasonItem = reasonListNode.getJSONObject(i);
                        String ReasonID = reasonItem.getString("ReasonID");
                        String ReasonDescription = reasonItem.getString("ReasonDescription");
                        String ReasonType = reasonItem.getString("ReasonType");
                        CashReasonMasterResponse cashreasonMasterResponse = new CashReasonMasterResponse(
                                ReasonID, ReasonDescription, ReasonType);
                        listExcessCash.add(cashreasonMasterResponse);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return listExcessCash;
    }

    /**
     * Items are read only when the section's Flag equals "S", compared case-sensitively. Any other
     * flag gives an empty list, and so does a missing Flag, because getString throws into the
     * catch.
     */
    private ArrayList<DenominationMasterResponse> getDenominationMasterList(JSONObject denominationMasterNode) {
        ArrayList<DenominationMasterResponse> listDenomination = new ArrayList<DenominationMasterResponse>();
        try {
            if (denominationMasterNode.getString("Flag").equals("S")) {
                if (!denominationMasterNode.isNull("DenominationList")) {
                    JSONArray denominationListNode = denominationMasterNode.getJSONArray("DenominationList");
                    if (denominationListNode.length() > 0) {
                        for (int i = 0; i < denominationListNode.length(); i++) {
                            JSONObject denominationItem = denominationListNode.getJSONObject(i);
                            String noteId = denominationItem.getString("ID");
                            String noteValue = denominationItem.getString("Value");
                            // The constructor receives the value before the id, followed by the
                            // fixed arguments 0 and 0.0.
                            DenominationMasterResponse denominationObj = new DenominationMasterResponse(
                                    noteValue, noteId, 0, 0.0);
                            listDenomination.add(denominationObj);
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return listDenomination;
    }

    /**
     * With Flag "S", the lists are set in the order Assign, Cateogory, Priority, Type. A missing
     * array throws at its step, so the lists before it stay set and the later ones are never set.
     * With any other flag, the bean is returned as newly constructed.
     */
    private IncidentMasterBean getIncidentMaster(JSONObject incidentMasterNode) {
        IncidentMasterBean bean = new IncidentMasterBean();
        try {
            if (incidentMasterNode.getString("Flag").equals("S")) {
                bean.setAssignList(getInternalIncident("AssignList", incidentMasterNode.getJSONArray("AssignList")));
                bean.setCateogoryList(getInternalIncident("CateogoryList", incidentMasterNode.getJSONArray("CateogoryList")));
                bean.setPriorityList(getInternalIncident("PriorityList", incidentMasterNode.getJSONArray("PriorityList")));
                bean.setTypeList(getInternalIncident("TypeList", incidentMasterNode.getJSONArray("TypeList")));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bean;
    }

    /**
     * Parses every incident array as ID/Value pairs. The first bad item stops the loop, and the
     * earlier items are kept.
     */
    private ArrayList<IncidentInternalResponse> getInternalIncident(String type, JSONArray jsonArray) {
        ArrayList<IncidentInternalResponse> listIncident = new ArrayList<IncidentInternalResponse>();
        try {
            if (jsonArray.length() > 0) {
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject incidentItem = jsonArray.getJSONObject(i);
                    String id = incidentItem
                            .getString("ID");
                    String value = incidentItem.getString("Value");
                    IncidentInternalResponse incidentResponse = new IncidentInternalResponse(
                            id, value);
                    listIncident.add(incidentResponse);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return listIncident;
    }

    /**
     * If an ID repeats, the last Value wins, because HashMap.put overwrites. For example, ID "1"
     * with "Open" and then "Closed" maps to "Closed".
     */
    private HashMap<String, String> getTransactionStatus(JSONObject trxStatusNode) {
        HashMap<String, String> trxStatusMap = new HashMap<String, String>();
        try {
            if (trxStatusNode.getString("Flag").equals("S")) {
                if (!trxStatusNode.isNull("TransactionStatusList")) {
                    JSONArray trxStatusListNode = trxStatusNode.getJSONArray("TransactionStatusList");
                    if (trxStatusListNode.length() > 0) {
                        for (int i = 0; i < trxStatusListNode.length(); i++) {
                            JSONObject trxStatusItem = trxStatusListNode.getJSONObject(i);
                            String statusId = trxStatusItem.getString("ID");
                            String statusText = trxStatusItem.getString("Value");
                            trxStatusMap.put(statusId, statusText);
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return trxStatusMap;
    }

    /**
     * Requires Flag "S". Each question's AnswerList is fetched here before getFeedbackAnswerList
     * runs, so a question without one throws, ends the loop and keeps only the earlier questions.
     */
    private ArrayList<FeedbackQuestionsResponse> getFeedbackMasterList(
            JSONObject feedbackQuestionNode) {
        ArrayList<FeedbackQuestionsResponse> listFeedback = new ArrayList<FeedbackQuestionsResponse>();
        try {
            if (feedbackQuestionNode.getString("Flag").equals("S")) {
                if (!feedbackQuestionNode.isNull("QuestionnaireList")) {
                    JSONArray feedbackQuestionsListNode = feedbackQuestionNode.getJSONArray("QuestionnaireList");
                    if (feedbackQuestionsListNode.length() > 0) {
                        for (int i = 0; i < feedbackQuestionsListNode.length(); i++) {
                            JSONObject feedbackQuestionItem = feedbackQuestionsListNode.getJSONObject(i);
                            String serialNo = feedbackQuestionItem.getString("SerialNo");
                            String questionId = feedbackQuestionItem.getString("QuestionID");
                            String questionDesc = feedbackQuestionItem.getString("QuestionDescription");
                            String questionType = feedbackQuestionItem.getString("QuestionType");
                            String mandatory = feedbackQuestionItem.getString("Mandatory");
                            String group = feedbackQuestionItem.getString("Group");

                            ArrayList<FeedbackQuestionAnswersResponse> listFeedbackAnswers =
                                    getFeedbackAnswerList(questionType, feedbackQuestionItem, feedbackQuestionItem.getJSONArray("AnswerList"));

                            // The two empty strings fill constructor slots this parser has no data
                            // for.
                            FeedbackQuestionsResponse feedbackQuestionObj = new FeedbackQuestionsResponse(
                                    serialNo, questionId, questionDesc,
                                    questionType, mandatory,
                                    listFeedbackAnswers, "", "", group);
                            listFeedback.add(feedbackQuestionObj);
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return listFeedback;
    }

    /**
     * Answers are added in array order, and OrderBy is only stored, not used to sort. A failing
     * item ends the loop and keeps what was already read. For an "L" question with 3 answers the
     * result has 4 entries, with the placeholder at index 0.
     */
    private ArrayList<FeedbackQuestionAnswersResponse> getFeedbackAnswerList(String questionType, JSONObject element, JSONArray answerListNode) {
        ArrayList<FeedbackQuestionAnswersResponse> listFeedbackAnswers = new ArrayList<FeedbackQuestionAnswersResponse>();
        // List-type questions get a leading placeholder entry
        if (questionType.equals("L")) {
            listFeedbackAnswers.add(new FeedbackQuestionAnswersResponse("0", "Select", ""));

        }
        int j = 0;

        try {
            while (j < answerListNode.length()) {
                JSONObject feedbackAnswerItem = answerListNode.getJSONObject(j);
                String answerID = feedbackAnswerItem
                        .getString("AnswerID");
                String answerDescription = feedbackAnswerItem.getString("AnswerDescription");
                String orderBy = feedbackAnswerItem.getString("OrderBy");
                FeedbackQuestionAnswersResponse feedbackAnswerBean = new FeedbackQuestionAnswersResponse(
                        answerID, answerDescription, orderBy);
                listFeedbackAnswers.add(feedbackAnswerBean);
                j++;
            }

        } catch (Exception e1) {
            e1.printStackTrace();
        }


        return listFeedbackAnswers;

    }

    @Override
    public void onError() {
        listener.onError(
                context.getString(R.string.something_went_wrong_alert));
    }

    /**
     * Builds {"CMSRequest":{"MasterData":{...}}} with SessionID, IMEINO and UserType. SESSION_ID
     * is read at call time, so the current shared value is what gets sent. Returns null if
     * building throws.
     */
    private String buildEnvolop(String userName, String password, String imeiNo, String userType) {
        String body = null;
        try {
            JSONObject JsonBody = new JSONObject();

            JSONObject CMSRequest = new JSONObject();
            JSONObject MasterData = new JSONObject();

            MasterData.put("SessionID", AppConstants.SESSION_ID);
            MasterData.put("IMEINO", imeiNo);
            MasterData.put("UserType", userType);

            CMSRequest.put("MasterData", MasterData);

            JsonBody.put("CMSRequest", CMSRequest);
            body = JsonBody.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return body;
    }

    private PropertyInfo getPropertyInfo(String tagName, String value, Object tagType) {
        PropertyInfo propertyInfo = new PropertyInfo();
        propertyInfo.setName(tagName);
        propertyInfo.setValue(value);
        propertyInfo.setType(tagType);
        return propertyInfo;
    }
}
