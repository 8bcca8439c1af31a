/*
 * Sends a save-denomination request to the transaction endpoint and reports the outcome to a
 * SaveDenominationInteractor. initMasterDataRequest checks connectivity and the stored session,
 * builds the body with buildEnvolop and gives it to JsonWebProcessor, which calls back onSuccess
 * or onError on this object. Each reply overwrites the static AppConstants.SESSION_ID, which is
 * read again when the next body is built. Parse failures are rethrown to onSuccess, so network,
 * parse and unknown-flag failures all reach the listener as onDenominationError.
 */
package com.vallelia.cms.presenter;

import android.content.Context;

import com.vallelia.cms.R;
import com.vallelia.cms.beans.DenominationMasterResponse;
import com.vallelia.cms.interactors.ResultInteractor;
import com.vallelia.cms.interactors.SaveDenominationInteractor;
import com.vallelia.cms.utils.AppConstants;
import com.vallelia.cms.utils.NetworkType;
import com.vallelia.cms.utils.NetworkUtil;
import com.vallelia.cms.utils.Utils;
import com.vallelia.cms.webprocessor.JsonWebProcessor;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;
import org.ksoap2.serialization.PropertyInfo;

public class ROSaveDenominationPresenter implements ResultInteractor {
	private Context mContext;
	private SaveDenominationInteractor mListener;

	public ROSaveDenominationPresenter(Context mContext,
			SaveDenominationInteractor mListener) {
		super();
		this.mContext = mContext;
		this.mListener = mListener;
	}

	public void initMasterDataRequest(String userName, String password,
			String imeiNo, String transNo, String grandTotal,
			String transType, String detailId, ArrayList<DenominationMasterResponse> listDenominations) {

		// No network gives onDenominationError with the connectivity text. A blank session ID or
		// IMEI gives onSessionExpired. Only when both checks pass is a request sent.
		if (NetworkType.NO_NETWORK != NetworkUtil
				.getConnectivityStatus(mContext)) {
			if(!Utils.isNullOrBlank(AppConstants.SESSION_ID) && !Utils.isNullOrBlank(imeiNo)){
				JsonWebProcessor webProcessor = new JsonWebProcessor(mContext,
						AppConstants.TRANSACTION_ENDPOINT_URL,
						buildEnvolop(userName, password, imeiNo, transNo, detailId,
								grandTotal, transType, listDenominations), this);
				webProcessor.execute();
			}
			else {
				mListener.onSessionExpired(mContext.getResources().getString(R.string.session_expired));

			}
		}
		else {
			mListener.onDenominationError(mContext.getResources().getString(R.string.no_connectivity_alert));
		}

	}

	@Override
	public void onSuccess(String result) {
		try {
			parseResult(result);
		} catch (Exception e) {
			e.printStackTrace();
			mListener.onDenominationError(mContext.getResources().getString(R.string.something_went_wrong_alert));
		}
		
	}

	private void parseResult(String result) throws Exception {

		try {

			JSONObject SaveDenomination = new JSONObject(result).getJSONObject("CMSResponse")
					.getJSONObject("SaveDenomination");
			if (SaveDenomination != null) {
				String flag = SaveDenomination.getString("Flag");
				// The new session ID is saved before the flag is read. If it is blank, the
				// listener gets onSessionExpired whatever the flag.
				AppConstants.SESSION_ID = SaveDenomination.getString("SessionID");

				if(!Utils.isNullOrBlank(AppConstants.SESSION_ID)){
					// Flags are matched ignoring case. F passes Message to onDenominationError. S
					// passes Message and the server's DetailID to onDenominationSaved. D expires
					// the session with Message, and any other flag gives the generic error.
					if (flag.equalsIgnoreCase("F")) {
				 		String errorMsg = SaveDenomination.getString("Message");
						mListener.onDenominationError(errorMsg);
					} else if (flag.equalsIgnoreCase("S")) {
						String successsMsg = SaveDenomination.getString("Message");
						String detailId = SaveDenomination.getString("DetailID");
						mListener.onDenominationSaved(successsMsg, detailId);
					} else if(flag.equalsIgnoreCase("D")) {
						mListener.onSessionExpired(SaveDenomination.getString("Message"));
					}
					else {
						mListener.onDenominationError(mContext.getString(R.string.something_went_wrong_alert));

					}
				}
				else{
					String errorMsg = mContext.getResources().getString(R.string.session_expired);
					mListener.onSessionExpired(errorMsg);
				}

			}

		} catch (Exception e) {
			e.printStackTrace();
			// Let onSuccess report the failure to the listener
			throw e;
		}
	}

	@Override
	public void onError() {
		mListener.onDenominationError(mContext.getString(R.string.something_went_wrong_alert));
	}

	private String buildEnvolop(String userName, String password,
			String imeiNo, String transNo, String detailId, String grandTotal, 
			String transType, ArrayList<DenominationMasterResponse> listDenominations) {

		String body = null;
		try {

			JSONObject JsonBody = new JSONObject();
			JSONObject CMSRequest = new JSONObject();
			JSONObject SaveDenomination = new JSONObject();
			JSONObject Denomination = new JSONObject();
			
			SaveDenomination.put("SessionID", AppConstants.SESSION_ID);
			SaveDenomination.put("IMEINo", imeiNo);
			SaveDenomination.put("TransactionNo", transNo);
			
			// The displayed total may end with "/-"; it is stripped so that "1500/-" is sent as
			// "1500".
			Denomination.put("GrandTotal", grandTotal.replace("/-", ""));
			Denomination.put("TransType", transType);
			// A detail ID that is null or the text "null" is sent as "0".
			if(detailId != null && !detailId.equals("null"))
				Denomination.put("DetailID", detailId);
			else 
				Denomination.put("DetailID", "0");
			
			JSONArray DenominationDetails = new JSONArray();
			// Each denomination becomes one DenominationDetails entry. Its note value fills both
			// Label and value, and quantity and final amount are converted to strings.
			for(int i = 0; i < listDenominations.size(); i++) {
				JSONObject json = new JSONObject();
				json.put("ID", listDenominations.get(i).getNoteId());
				json.put("Label", listDenominations.get(i).getnoteValue());
				json.put("value", listDenominations.get(i).getnoteValue());
				json.put("QTY", String.valueOf(listDenominations.get(i).getQuantity()));
				json.put("TotalAmnt", String.valueOf(listDenominations.get(i).getFinalAmount()));
				DenominationDetails.put(json);
			}
			
			Denomination.put("DenominationDetails", DenominationDetails);
			SaveDenomination.put("Denomination", Denomination);
			CMSRequest.put("SaveDenomination", SaveDenomination);
			JsonBody.put("CMSRequest", CMSRequest);

			body = JsonBody.toString();
		} catch (Exception e) {
			e.printStackTrace();
		}

		// If building fails, the error is printed and null is returned as the body.
		return body;
	}

	private PropertyInfo getPropertyInfo(String tagName, String value,
			Object tagType) {

		PropertyInfo propertyInfo = new PropertyInfo();
		propertyInfo.setName(tagName);
		propertyInfo.setValue(value);
		propertyInfo.setType(tagType);
		return propertyInfo;
	}

}
