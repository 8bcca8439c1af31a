/*
 * Fetches the open transaction details for one location code. executeTransactionDetailRequest
 * checks connectivity and the stored session, builds the Login body and hands it to
 * JsonWebProcessor, which later calls onSuccess or onError on this object. The reply's session ID
 * replaces the static AppConstants.SESSION_ID that the other presenters also read and write. Parse
 * failures are caught inside parseResult and turned into the same callback as transport errors.
 */
package com.vallelia.cms.presenter;

import android.content.Context;

import com.vallelia.cms.R;
import com.vallelia.cms.beans.TransactionDetailResponse;
import com.vallelia.cms.interactors.ROTransactionStatusInteractor;
import com.vallelia.cms.interactors.ResultInteractor;
import com.vallelia.cms.utils.AppConstants;
import com.vallelia.cms.utils.NetworkType;
import com.vallelia.cms.utils.NetworkUtil;
import com.vallelia.cms.utils.Utils;
import com.vallelia.cms.webprocessor.JsonWebProcessor;

import org.json.JSONArray;
import org.json.JSONObject;
import org.ksoap2.serialization.PropertyInfo;

import java.util.ArrayList;

/**
 * Presenter for the transaction-status request. It sends a Login request under UserInfo to
 * SERVICE_URL and reports the open transaction details, or failures, to the
 * ROTransactionStatusInteractor.
 */
public class ROTransactionStatusPresenter implements ResultInteractor {
	private final Context context;
	private final ROTransactionStatusInteractor listener;

	public ROTransactionStatusPresenter(Context context,
			final ROTransactionStatusInteractor listener) {
		super();
		this.context = context;
		this.listener = listener;
	}

	public void executeTransactionDetailRequest(String username,
												String password, String imeiNo, String userCode) {

		// No network gives onErrorGettingTransactionDetails with the connectivity text. A blank
		// session ID or IMEI gives onSessionExpired without sending anything.
		if (NetworkType.NO_NETWORK != NetworkUtil
				.getConnectivityStatus(context)) {
			if(!Utils.isNullOrBlank(AppConstants.SESSION_ID) && !Utils.isNullOrBlank(imeiNo)){
				JsonWebProcessor webProcessor = new JsonWebProcessor(context,
						AppConstants.SERVICE_URL,
						buildEnvolop(username, password, imeiNo, userCode), this);
				webProcessor.execute();
			}
			else{
				this.listener.onSessionExpired(context.getResources().getString(R.string.session_expired));

			}
		} else {
			this.listener.onErrorGettingTransactionDetails(context
					.getString(R.string.no_connectivity_alert));
		}

	}

	@Override
	public void onSuccess(String result) {
		// There is no try here because parseResult catches its own exceptions and falls back to
		// onError, so the listener still gets one callback.
		parseResult(result);
	}

	private void parseResult(String result) {
		try {

			JSONObject UserInfo = new JSONObject(result).getJSONObject("CMSResponse").getJSONObject("UserInfo");
			String flag = UserInfo.getString("Flag");
			AppConstants.SESSION_ID = UserInfo.getString("SessionID");

			// A blank session ID and flag D are treated alike: both expire the session with the
			// reply's Message. If Message is missing, the exception leads to the generic error
			// instead.
			if (Utils.isNullOrBlank(AppConstants.SESSION_ID) || flag.equalsIgnoreCase("D")) {
				this.listener.onSessionExpired(UserInfo.getString("Message"));
			} else if (flag.equalsIgnoreCase("S")) {
				ArrayList<TransactionDetailResponse> listTransDetail = new ArrayList<>();
				// With flag S, TransactionDetails must be present and every entry must carry all
				// five fields, or the whole reply ends as the generic error.
				JSONArray details = UserInfo.getJSONArray("TransactionDetails");
				for (int i = 0; i < details.length(); i++) {
					JSONObject detail = details.getJSONObject(i);
					TransactionDetailResponse transactionDetail = new TransactionDetailResponse();
					transactionDetail.setTransactionNo(detail.getString("TransactionNo"));
					transactionDetail.setDetailID(detail.getString("DetailID"));
					transactionDetail.setTrxType(detail.getString("TrxType"));
					transactionDetail.setAmount(detail.getString("Amount"));
					transactionDetail.setTrxStatus(detail.getString("TrxStatus"));
					listTransDetail.add(transactionDetail);
				}
				// RecordCount and TransactionNo are read from UserInfo itself, not from the
				// entries, and are passed on as strings.
				this.listener.onGettingTransactionDetails(listTransDetail,
						UserInfo.getString("RecordCount"), UserInfo.getString("TransactionNo"));
			} else if (flag.equalsIgnoreCase("F")) {
				this.listener.onErrorGettingTransactionDetails(UserInfo.getString("Message"));
			} else {
				this.listener.onErrorGettingTransactionDetails(context.getResources().getString(R.string.something_went_wrong_alert));
			}
		} catch (Exception e) {
			e.printStackTrace();
			onError();
		}
	}

	@Override
	public void onError() {
		this.listener
				.onErrorGettingTransactionDetails(context
						.getResources()
						.getString(R.string.something_went_wrong_alert));
	}

	private String buildEnvolop(String userName, String pwd, String imeiNo, String userCode) {
		String body = null;
		try {

			JSONObject JsonBody = new JSONObject();
			JSONObject CMSRequest = new JSONObject();
			JSONObject UserInfo = new JSONObject();
			JSONObject Login = new JSONObject();
			
			// The body sends only the session ID, IMEI and location code, under the keys IMINo and
			// Locationcode, nested as CMSRequest.UserInfo.Login.
			Login.put("SessionID", AppConstants.SESSION_ID);
			Login.put("IMINo", imeiNo);
			Login.put("Locationcode", userCode);
			UserInfo.put("Login", Login);
			CMSRequest.put("UserInfo", UserInfo);
			JsonBody.put("CMSRequest", CMSRequest);

			body = JsonBody.toString();
		} catch (final Exception e) {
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
