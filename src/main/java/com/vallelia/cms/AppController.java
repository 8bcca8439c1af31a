package com.vallelia.cms;

import android.app.Application;
import android.util.Log;

import com.vallelia.cms.beans.CashReasonMasterResponse;
import com.vallelia.cms.beans.DenominationMasterResponse;
import com.vallelia.cms.beans.FeedbackQuestionsResponse;
import com.vallelia.cms.beans.IncidentMasterBean;
import com.vallelia.cms.beans.LocationMasterResponse;
import com.vallelia.cms.beans.ModeOfTransportResponse;
import com.vallelia.cms.beans.SecurityBean;
import com.vallelia.cms.beans.TransactionDetailResponse;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The application object. It holds the master lists of the last master data reply and the
 * transaction the user is working on, for every screen to read. Nothing here is saved; a new
 * start of the app begins empty.
 */
public class AppController extends Application {

    private static final String TAG = "AppController";

    /**
     * Reason type of the master data for reasons of a cash shortage.
     */
    private static final String REASON_TYPE_SHORT = "Short";

    /**
     * Reason type of the master data for reasons of excess cash.
     */
    private static final String REASON_TYPE_EXCESS = "Excess";

    private static AppController instance;

    private ArrayList<LocationMasterResponse> listLocation;
    private ArrayList<CashReasonMasterResponse> listCashReason;
    private ArrayList<DenominationMasterResponse> listDenominations;
    private ArrayList<FeedbackQuestionsResponse> listFeedackQuestions;
    private IncidentMasterBean listIncidentMaster;
    /**
     * Status code to description, e.g. "ROA" to "Awaiting authorization from CE".
     */
    private HashMap<String, String> listTransactionStatus;
    private ArrayList<SecurityBean> securityList;
    private ArrayList<ModeOfTransportResponse> transportModeList;
    private ArrayList<TransactionDetailResponse> listTransDetail;

    private String transNo;
    private String detailId;
    private String hcnNumber;
    private String locationCode;
    private String totalAmountDeposited;
    private String cashType;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }

    /**
     * @return the running application object
     */
    public static AppController getInstance() {
        return instance;
    }

    /**
     * Records that a screen was shown. Only the log keeps it.
     */
    public void trackScreenView(String screenName) {
        Log.i(TAG, "Screen view: " + screenName);
    }

    public ArrayList<LocationMasterResponse> getListLocation() {
        return listLocation;
    }

    public void setListLocation(ArrayList<LocationMasterResponse> listLocation) {
        this.listLocation = listLocation;
    }

    public void setListCashReason(ArrayList<CashReasonMasterResponse> listCashReason) {
        this.listCashReason = listCashReason;
    }

    /**
     * Gets the reasons that fit a cash difference (system amount minus deposited amount).
     *
     * @param difference above 0 for a shortage, below 0 for excess cash
     * @return the reasons of type "Short" for a shortage, of type "Excess" for excess cash, and
     * none for an exact match
     */
    public ArrayList<CashReasonMasterResponse> getListCashReason(double difference) {
        ArrayList<CashReasonMasterResponse> reasons = new ArrayList<CashReasonMasterResponse>();
        if (difference == 0) {
            return reasons;
        }
        String reasonType = difference > 0 ? REASON_TYPE_SHORT : REASON_TYPE_EXCESS;
        for (CashReasonMasterResponse reason : listCashReason) {
            if (reasonType.equalsIgnoreCase(reason.getReasonType())) {
                reasons.add(reason);
            }
        }
        return reasons;
    }

    public ArrayList<DenominationMasterResponse> getListDenominations() {
        return listDenominations;
    }

    public void setListDenominations(ArrayList<DenominationMasterResponse> listDenominations) {
        this.listDenominations = listDenominations;
    }

    public ArrayList<FeedbackQuestionsResponse> getListFeedackQuestions() {
        return listFeedackQuestions;
    }

    public void setListFeedackQuestions(ArrayList<FeedbackQuestionsResponse> listFeedackQuestions) {
        this.listFeedackQuestions = listFeedackQuestions;
    }

    public IncidentMasterBean getListIncidentMaster() {
        return listIncidentMaster;
    }

    public void setListIncidentMaster(IncidentMasterBean listIncidentMaster) {
        this.listIncidentMaster = listIncidentMaster;
    }

    /**
     * Stores the transaction status descriptions that getListTransactionStatus returns.
     */
    public void setListStatusMaster(HashMap<String, String> listStatusMaster) {
        this.listTransactionStatus = listStatusMaster;
    }

    public HashMap<String, String> getListTransactionStatus() {
        return listTransactionStatus;
    }

    public ArrayList<SecurityBean> getSecurityList() {
        return securityList;
    }

    public void setSecurityList(ArrayList<SecurityBean> securityList) {
        this.securityList = securityList;
    }

    public ArrayList<ModeOfTransportResponse> getTransportModeList() {
        return transportModeList;
    }

    public void setTransportModeList(ArrayList<ModeOfTransportResponse> transportModeList) {
        this.transportModeList = transportModeList;
    }

    public ArrayList<TransactionDetailResponse> getListTransDetail() {
        return listTransDetail;
    }

    public void setListTransDetail(ArrayList<TransactionDetailResponse> listTransDetail) {
        this.listTransDetail = listTransDetail;
    }

    public String getTransNo() {
        return transNo;
    }

    public void setTransNo(String transNo) {
        this.transNo = transNo;
    }

    public String getDetailId() {
        return detailId;
    }

    public void setDetailId(String detailId) {
        this.detailId = detailId;
    }

    public String getHcnNumber() {
        return hcnNumber;
    }

    public void setHcnNumber(String hcnNumber) {
        this.hcnNumber = hcnNumber;
    }

    /**
     * Stores the chosen location code that getLocationCode returns.
     */
    public void setLocation(String locationCode) {
        this.locationCode = locationCode;
    }

    public String getLocationCode() {
        return locationCode;
    }

    public String getTotalAmountDeposited() {
        return totalAmountDeposited;
    }

    public void setTotalAmountDeposited(String totalAmountDeposited) {
        this.totalAmountDeposited = totalAmountDeposited;
    }

    public String getCashType() {
        return cashType;
    }

    public void setCashType(String cashType) {
        this.cashType = cashType;
    }
}
