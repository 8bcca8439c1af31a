/*
 * Requests a COD date for a transaction and hands it to a GetCODDateInteractor. GetCODDateRequest
 * checks connectivity and the shared static AppConstants.SESSION_ID, builds a JSON body under
 * CMSRequest.FeedbackData.GetCOD and starts a JsonWebProcessor with this presenter as its
 * callback. The processor then calls onSuccess with the raw reply or onError. Parsing writes the
 * returned session id back into AppConstants.SESSION_ID and routes the result to Success, Failed
 * or onSessionExpired.
 */
package com.vallelia.cms.presenter;

import android.app.Activity;
import android.content.Context;

import com.vallelia.cms.R;
import com.vallelia.cms.interactors.GetCODDateInteractor;
import com.vallelia.cms.interactors.ResultInteractor;
import com.vallelia.cms.utils.AppConstants;
import com.vallelia.cms.utils.NetworkType;
import com.vallelia.cms.utils.NetworkUtil;
import com.vallelia.cms.utils.Utils;
import com.vallelia.cms.webprocessor.JsonWebProcessor;

import org.json.JSONObject;

/**
 * Presenter Class to get GET COD Date
 *
 */
public class ReportIncidentGetCODDatePresenter implements ResultInteractor {

	private final Context context;
	private final GetCODDateInteractor listener;
	public ReportIncidentGetCODDatePresenter(Context context, GetCODDateInteractor listener) {
		this.context = context;
		this.listener = listener;
	}

	/**
	 * Only imeiNo is checked here, while the body carries the IMEI read from the device through
	 * the context. No network gives Failed, and a blank session id or IMEI gives onSessionExpired.
	 * Nothing is sent in either case.
	 */
	public void GetCODDateRequest( String userName, String password, String imeiNo, String TransactionId, String ROID, String CODDate) {

		if (NetworkUtil.getConnectivityStatus(context) != NetworkType.NO_NETWORK) {
			if (!Utils.isNullOrBlank(AppConstants.SESSION_ID) && !Utils.isNullOrBlank(imeiNo)) {
				JsonWebProcessor webProcessor = new JsonWebProcessor( context, AppConstants.SERVICE_URL, buildEnvolop(userName, password, TransactionId, ROID, CODDate), this);
				webProcessor.execute();
			} else
				listener.onSessionExpired(context.getResources().getString(R.string.session_expired));

		} else {
			listener.Failed(context.getString(R.string.no_connectivity_alert));
		}
	}

	@Override
	public void onSuccess(String result) {
		try {
			parseResult(result);

		} catch (Exception e) {
			e.printStackTrace();
			listener.onSessionExpired(context.getResources().getString(R.string.something_went_wrong_alert));
		}
	}

	/**
	 * The reply's SessionID replaces the stored one before the Flag is read, so a blank id ends in
	 * onSessionExpired whatever the Flag says. Flag F passes the server Message to Failed, S
	 * passes CODDate to Success, and anything else gives the generic error. A missing key throws
	 * JSONException, which the inner catch turns into Failed.
	 */
	private void parseResult(String result) {
		try {
			try {
				JSONObject json = new JSONObject(result);
				JSONObject FeedbackDetails = json.getJSONObject("CMSResponse").getJSONObject("FeedbackDetails");

				if (FeedbackDetails != null) {
					String  Flag 		= FeedbackDetails.getString("Flag");
					AppConstants.SESSION_ID = FeedbackDetails.getString("SessionID");

					if (!Utils.isNullOrBlank(AppConstants.SESSION_ID)) {
						if (Flag.equalsIgnoreCase("F")) {
							String errorMsg = FeedbackDetails.getString("Message");
							listener.Failed(errorMsg);

						} else if (Flag.equalsIgnoreCase("S")) {
							// The value is discarded, but getString still throws when Message is
							// absent, so a success reply must carry it.
							FeedbackDetails.getString("Message");
							String CODDate =  FeedbackDetails.getString("CODDate");
							listener.Success(CODDate);
						} else
							listener.Failed(context.getString(R.string.something_went_wrong_alert));
					} else {
						String errorMsg = context.getResources().getString(R.string.session_expired);
						listener.onSessionExpired(errorMsg);
					}

				}
			} catch (Exception e) {
				e.printStackTrace();
				listener.Failed(context.getString(R.string.something_went_wrong_alert));
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onError() {
		listener.Failed(context.getResources().getString(R.string.something_went_wrong_alert));
	}

	private String buildEnvolop(String userName,String pwd,String TransactionId, String ROID,String CODDate) {
		String body = null;
		try {
			JSONObject JsonBody = new JSONObject();
			JSONObject CMSRequest = new JSONObject();
			JSONObject FeedbackData = new JSONObject();
			JSONObject GetCOD = new JSONObject();

			GetCOD.put("SessionID", AppConstants.SESSION_ID);
			// The context is cast to Activity here, so the presenter needs an Activity. If the
			// cast or any put fails, the catch leaves body null.
			GetCOD.put("IMEINO", Utils.getImeiNo((Activity)context));
			GetCOD.put("TransactionNo", TransactionId);
			GetCOD.put("ROID", ROID);

			FeedbackData.put("GetCOD", GetCOD);
			CMSRequest.put("FeedbackData", FeedbackData);
			JsonBody.put("CMSRequest", CMSRequest);

			body = JsonBody.toString();

		} catch (Exception e) {
			e.printStackTrace();
		}
		return body;
	}


}
