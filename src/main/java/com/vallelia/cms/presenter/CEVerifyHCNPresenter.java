/*
 * Sends an HCN verification request carrying location, HCN number, cash sale and cash load amounts
 * and a date to AppConstants.TRANSACTION_ENDPOINT_URL, and reports the result to a
 * CEVerifyHCNInteractor. verify needs both the shared AppConstants.SESSION_ID and the caller's
 * IMEI to be non-blank before buildEnvolop builds the body and JsonWebProcessor sends it with this
 * object as callback. Replies reach onSuccess(String), which delegates to parseResult and turns
 * any exception it rethrows into the generic error; transport failures reach onError().
 */
package com.vallelia.cms.presenter;

import android.content.Context;

import com.vallelia.cms.R;
import com.vallelia.cms.beans.HcnVerificationResponse;
import com.vallelia.cms.interactors.CEVerifyHCNInteractor;
import com.vallelia.cms.interactors.ResultInteractor;
import com.vallelia.cms.utils.AppConstants;
import com.vallelia.cms.utils.NetworkType;
import com.vallelia.cms.utils.NetworkUtil;
import com.vallelia.cms.utils.Utils;
import com.vallelia.cms.webprocessor.JsonWebProcessor;

import org.json.JSONObject;
import org.ksoap2.serialization.PropertyInfo;

/**
 * This is a presenter class which is executing the HCN verify Server call and return the reponse from handlers.
 */

public class CEVerifyHCNPresenter implements ResultInteractor {

    /**
     * Used only for resources and the connectivity check, since the IMEI arrives as a parameter.
     */
    private final Context context;
    private final CEVerifyHCNInteractor listener;

    public CEVerifyHCNPresenter(Context context, CEVerifyHCNInteractor listener) {
        this.context = context;
        this.listener = listener;
    }


    /**
     * This method is responsible for sending the HCN verification request
     */
    public void verify(String userName, String pwd, String imeiNo, String locationCode, String hcnNo, String cashSalesAmt, String cashLoadingAmt, String date) {

        if (NetworkUtil.getConnectivityStatus(context) != NetworkType.NO_NETWORK) {

            // Either check failing gives the session-expired message, including when only the IMEI
            // is blank.
            if (!Utils.isNullOrBlank(AppConstants.SESSION_ID) && !Utils.isNullOrBlank(imeiNo)) {

                JsonWebProcessor webProcessor = new JsonWebProcessor(context,
                        AppConstants.TRANSACTION_ENDPOINT_URL, buildEnvolop(userName, pwd, imeiNo, locationCode, hcnNo, cashSalesAmt, cashLoadingAmt, date), this);
                webProcessor.execute();

            } else {
                String errorMsg = context.getResources().getString(R.string.session_expired);
                listener.onSessionExpired(errorMsg);
            }

        } else {
            listener.onError(context.getString(R.string.no_network_alert));
        }

    }

    @Override
    public void onSuccess(String result) {
        try {
            // Parse failures rethrown by parseResult are turned into the generic error message
            // here.
            parseResult(result);
        } catch (Exception e) {
            e.printStackTrace();
            listener.onError(context.getResources().getString(R.string.something_went_wrong_alert));
        }
    }

    /**
     * This method is responsible for parsing the JSON response
     *
     * @param result
     * @throws Exception
     */
    private HcnVerificationResponse parseResult(String result) throws Exception {

        HcnVerificationResponse response = null;
        try {
            // Absent CMSResponse or CreateTransRes keys, or non-JSON text, throw here and are
            // rethrown to onSuccess.
            JSONObject CreateTransRes = new JSONObject(result).getJSONObject("CMSResponse").getJSONObject("CreateTransRes");
            if (CreateTransRes != null) {
                response = new HcnVerificationResponse();
                response.setFlag(CreateTransRes.getString("Flag"));
                // The server's session id overwrites the shared value before the flag decides the
                // outcome.
                AppConstants.SESSION_ID = CreateTransRes.getString("SessionID");

                if (!Utils.isNullOrBlank(AppConstants.SESSION_ID)) {
                    // Flag S, in any case, copies Message and Trans_No (stored through setTransNu)
                    // and calls onSuccess; D calls onSessionExpired with Message; anything else
                    // calls onError with Message.
                    if (response.getFlag().equalsIgnoreCase("S")) {
                        response.setMessage(CreateTransRes.getString("Message"));
                        response.setTransNu(CreateTransRes.getString("Trans_No"));
                        listener.onSuccess(response);
                    } else if (response.getFlag().equalsIgnoreCase("D")) {
                        listener.onSessionExpired(CreateTransRes.getString("Message"));
                    } else {
                        listener.onError(CreateTransRes.getString("Message"));
                    }
                } else {
                    // A blank SessionID in the reply is reported as an expired session using the
                    // resource text.
                    String errorMsg = context.getResources().getString(R.string.session_expired);
                    listener.onSessionExpired(errorMsg);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Let onSuccess report the failure to the listener
            throw e;
        }
        // onSuccess ignores this value; outcomes go through the listener.
        return response;
    }


    @Override
    public void onError() {
        // Transport failures from JsonWebProcessor become the generic message.
        listener.onError(context.getResources().getString(R.string.something_went_wrong_alert));
    }

    /**
     * Builds CMSRequest.CreateTransReq with SessionID, the given IMEI and a CreateTrans object
     * whose Date is the caller's value as given; returns null if building throws.
     */
    private String buildEnvolop(String userName, String pwd, String imeiNo, String locationCode, String hcnNo, String cashSalesAmt, String cashLoadingAmt, String date) {
        String body = null;
        try {
            JSONObject JsonBody = new JSONObject();
            JSONObject CMSRequest = new JSONObject();
            JSONObject CreateTransReq = new JSONObject();
            JSONObject CreateTrans = new JSONObject();
            CreateTransReq.put("SessionID", AppConstants.SESSION_ID);
            CreateTransReq.put("IMEINo", imeiNo);

            CreateTrans.put("Loc_Code", locationCode);
            CreateTrans.put("HCN_No", hcnNo);
            CreateTrans.put("CashSale_Amnt", cashSalesAmt);
            CreateTrans.put("Cashload_Amnt", cashLoadingAmt);
            CreateTrans.put("Date", date);
            CreateTransReq.put("CreateTrans", CreateTrans);
            CMSRequest.put("CreateTransReq", CreateTransReq);
            JsonBody.put("CMSRequest", CMSRequest);
            System.out.println("JsonBody :" + JsonBody.toString());
            body = JsonBody.toString();

        } catch (Exception e) {
            e.printStackTrace();
        }
        return body;
    }

    /**
     * This method is responsible for constructing Property info object for adding in soap service call
     *
     * @param tagName
     * @param value
     * @param tagType
     * @return
     */
    private PropertyInfo getPropertyInfo(String tagName, String value, Object tagType) {
        // Packs a name, value and type into a ksoap2 PropertyInfo, the object ksoap2 uses to
        // describe one parameter of a SOAP request.
        PropertyInfo propertyInfo = new PropertyInfo();
        propertyInfo.setName(tagName);
        propertyInfo.setValue(value);
        propertyInfo.setType(tagType);
        return propertyInfo;
    }


}
