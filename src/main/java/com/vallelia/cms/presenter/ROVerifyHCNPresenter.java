/*
 * Sends an HCN verification for a transaction to the transaction endpoint and reports the result
 * to a ROHomeRequestInteractor. initHCNNoRequest checks connectivity and the shared session,
 * builds a CreateTransReq envelope with a nested VerifyHCN object, and starts a JsonWebProcessor
 * with this object as the callback. onSuccess parses the reply, which refreshes
 * AppConstants.SESSION_ID and maps Flag S or F to onHCNNOSuccess or onHCNNOError. parseResult
 * rethrows parse errors so that onSuccess can report them.
 */
package com.vallelia.cms.presenter;

import android.app.Activity;
import android.content.Context;

import com.vallelia.cms.R;
import com.vallelia.cms.interactors.ROHomeRequestInteractor;
import com.vallelia.cms.interactors.ResultInteractor;
import com.vallelia.cms.utils.AppConstants;
import com.vallelia.cms.utils.NetworkType;
import com.vallelia.cms.utils.NetworkUtil;
import com.vallelia.cms.utils.Utils;
import com.vallelia.cms.webprocessor.JsonWebProcessor;

import org.json.JSONObject;
import org.ksoap2.serialization.PropertyInfo;

public class ROVerifyHCNPresenter implements ResultInteractor {

	private final Context context;
	private final ROHomeRequestInteractor listener;

	public ROVerifyHCNPresenter(Context context, ROHomeRequestInteractor listener) {
		this.context = context;
		this.listener = listener;
	}

	/**
	 * The imeiNo argument only gates the request; the IMEI placed in the body is read from the
	 * context in buildEnvolop.
	 */
	public void initHCNNoRequest(String userName, String password, String imeiNo, String transactionNo, String hcnNo,
			String security, String transportMode) {

		NetworkType networtComponenet = NetworkUtil.getConnectivityStatus(this.context);

		if (networtComponenet != NetworkType.NO_NETWORK) {

			if (!Utils.isNullOrBlank(AppConstants.SESSION_ID) && !Utils.isNullOrBlank(imeiNo)) {

				JsonWebProcessor webprocessor = new JsonWebProcessor(this.context, AppConstants.TRANSACTION_ENDPOINT_URL,
						buildEnvolop(userName, password, imeiNo, transactionNo, hcnNo, security, transportMode), this);
				webprocessor.execute();
			} else {

				this.listener.onSessionExpired(this.context.getResources().getString(R.string.session_expired));
			}
		} else {

			this.listener.onHCNNOError(this.context.getString(R.string.no_connectivity_alert));
		}
	}

	@Override
	public void onSuccess(String result) {
		try {
			parseResult(result);
		} catch (Exception e) {
			e.printStackTrace();
			this.listener.onHCNNOError(this.context.getString(R.string.something_went_wrong_alert));
		}
	}

	private void parseResult(String result) throws Exception {

		try {
			JSONObject jsonObject = new JSONObject(result);
			JSONObject cmsResponse = jsonObject.getJSONObject("CMSResponse");

			JSONObject createTransRes = cmsResponse.getJSONObject("CreateTransRes");
			if (createTransRes != null) {
				String flag = createTransRes.getString("Flag");
				// Stored before the Flag is checked, so a failure reply still updates the session
				// used by later requests.
				AppConstants.SESSION_ID = createTransRes.getString("SessionID");

				if (!Utils.isNullOrBlank(AppConstants.SESSION_ID)) {
					// Only F and S are recognised here; any other Flag value, D included, gets the
					// generic error.
					if (flag.equalsIgnoreCase("F")) {
						String errorMsg = createTransRes.getString("Message");
						this.listener.onHCNNOError(errorMsg);
					} else if (flag.equalsIgnoreCase("S")) {
						String successsMsg = createTransRes.getString("Message");

						this.listener.onHCNNOSuccess(successsMsg);
					} else {
						this.listener.onHCNNOError(this.context.getString(R.string.something_went_wrong_alert));
					}
				} else {
					String errorMsg = this.context.getResources().getString(R.string.session_expired);
					this.listener.onSessionExpired(errorMsg);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			// Let onSuccess report the failure to the listener
			throw e;
		}
	}

	private String buildEnvolop(String userName, String password, String imeiNo, String transNo, String hcnNo,
			String security, String transportMode) {

		String body = null;

		try {

			JSONObject JsonBody = new JSONObject();
			JSONObject CMSRequest = new JSONObject();
			JSONObject CreateTransReq = new JSONObject();
			JSONObject verifyHCN = new JSONObject();

			CreateTransReq.put("SessionID", AppConstants.SESSION_ID);
			// The cast requires the context given to the constructor to be an Activity. Any other
			// Context throws ClassCastException, which is caught below, and the method returns
			// null.
			CreateTransReq.put("IMEINo", Utils.getImeiNo((Activity) this.context));

			// These fields go into the nested object, giving
			// {CMSRequest:{CreateTransReq:{SessionID, IMEINo, VerifyHCN:{Trans_No, HCN_No,
			// Security, ModeOfTransport}}}}.
			verifyHCN.put("Trans_No", transNo);
			verifyHCN.put("HCN_No", hcnNo);
			verifyHCN.put("Security", security);
			verifyHCN.put("ModeOfTransport", transportMode);

			CreateTransReq.put("VerifyHCN", verifyHCN);

			CMSRequest.put("CreateTransReq", CreateTransReq);
			JsonBody.put("CMSRequest", CMSRequest);

			body = JsonBody.toString();

		} catch (Exception e) {
			e.printStackTrace();
		}

		return body;
	}

	@Override
	public void onError() {
		this.listener.onHCNNOError(this.context.getString(R.string.something_went_wrong_alert));
	}

	private PropertyInfo getPropertyInfo(String tagName, String value, Object tagType) {
		PropertyInfo propertyInfo = new PropertyInfo();
		propertyInfo.setName(tagName);
		propertyInfo.setValue(value);
		propertyInfo.setType(tagType);
		return propertyInfo;
	}
}
