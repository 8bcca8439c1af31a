/*
 * Sends a collection-details request for one transaction number and turns the JSON reply into
 * callbacks on the listener. executeCollectionDetailRequest checks connectivity and the stored
 * session. It builds the body with buildEnvolop and hands it to JsonWebProcessor with this object
 * as the callback, so the processor later calls onSuccess or onError. The static
 * AppConstants.SESSION_ID is shared state: it is read when the body is built and replaced by each
 * reply's value, so later requests carry the newest one.
 */
package com.vallelia.cms.presenter;

import android.content.Context;

import com.vallelia.cms.R;
import com.vallelia.cms.beans.CollectionData;
import com.vallelia.cms.interactors.ROCollectionDetailInteractor;
import com.vallelia.cms.interactors.ResultInteractor;
import com.vallelia.cms.utils.AppConstants;
import com.vallelia.cms.utils.NetworkType;
import com.vallelia.cms.utils.NetworkUtil;
import com.vallelia.cms.utils.Utils;
import com.vallelia.cms.webprocessor.JsonWebProcessor;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;
import org.ksoap2.serialization.PropertyInfo;

/**
 * Presenter for the collection-detail screen. It sends one request through JsonWebProcessor and turns
 * the JSON reply into calls on the ROCollectionDetailInteractor passed in.
 */
public class ROCollectionDetailPresenter implements ResultInteractor{
	private Context mContext;
	private ROCollectionDetailInteractor mListener;

	public ROCollectionDetailPresenter(Context mContext, ROCollectionDetailInteractor mListener) {
		super();
		this.mContext = mContext;
		this.mListener = mListener;
	}
	
	public void executeCollectionDetailRequest(String loginId, String password, String imeiNo, String transactionNo){
		// The checks run in order. No network gives onError with the connectivity text before the
		// session is looked at. A blank session ID or IMEI gives onSessionExpired, and no request
		// is sent.
		if(NetworkType.NO_NETWORK!=NetworkUtil.getConnectivityStatus(mContext))
		{
			if(!Utils.isNullOrBlank(AppConstants.SESSION_ID) && !Utils.isNullOrBlank(imeiNo)){
				JsonWebProcessor webProcessor = new JsonWebProcessor(mContext, AppConstants.SERVICE_URL,
					buildEnvolop(loginId, password, imeiNo, transactionNo), this);
					webProcessor.execute();
			}
			else{
				mListener.onSessionExpired(mContext.getResources().getString(R.string.session_expired));
			}
		
		}
		else{
			mListener.onError(mContext.getString(R.string.no_connectivity_alert));
		}
	}

	@Override
	public void onSuccess(String result) {
		// Any exception from parsing, such as malformed JSON or a missing key, lands here and is
		// reported as the generic error, so the listener still gets one callback.
		try {
			parseResult(result);
		} catch (Exception e) {
			e.printStackTrace();
			mListener.onError(mContext.getResources().getString(R.string.something_went_wrong_alert));
		}
	}

	private void parseResult(String result) throws Exception{
			// The reply must contain CMSResponse.CollectionDetails. Without it the parse throws
			// and onSuccess reports the generic error.
			JSONObject CollectionDetails = new JSONObject(result).getJSONObject("CMSResponse").getJSONObject("CollectionDetails");
			
			String flag = CollectionDetails.getString("Flag");
			// The session ID is stored before the flag is read, so even an F or D reply updates
			// the ID used by later requests. A blank value routes to onSessionExpired whatever the
			// flag says.
			AppConstants.SESSION_ID = CollectionDetails.getString("SessionID");
				
			if(!Utils.isNullOrBlank(AppConstants.SESSION_ID)){
				
				// Flags are matched ignoring case. F and R pass the reply's Message to onError and
				// onFeedbackPendingError, S builds the list, D expires the session, and any other
				// letter gives the generic error.
				if (flag.equalsIgnoreCase("F")) {
					String errorMsg = CollectionDetails.getString("Message");
					mListener.onError(errorMsg);
				} 
				else if (flag.equalsIgnoreCase("S")) {
					ArrayList<CollectionData> listCollectionDetails = new ArrayList<>();
					
					JSONArray listNode = new JSONArray();
					
					// When CollectionList is empty
					try{
						listNode = CollectionDetails.getJSONArray("CollectionList");
						if(listNode == null) {
							
							listNode = new JSONArray();
							
						}
						
					} catch(Exception ex){
						ex.printStackTrace();
					}
					
					for(int i=0; i< listNode.length(); i++) {
						JSONObject dataElement = listNode.getJSONObject(i);
						CollectionData dataObject = new CollectionData();
						// Amount, Date, Status and Type are required; if one is missing, getString
						// throws and the whole reply becomes the generic error.
						dataObject.setAmount(dataElement.getString("Amount"));
						dataObject.setDate(dataElement.getString("Date"));
						dataObject.setStatus(dataElement.getString("Status"));
						dataObject.setType(dataElement.getString("Type"));
						// A JSON null reads back from org.json getString as the text "null", so
						// such a transaction ID becomes "NA". A detail ID in the same case becomes
						// an empty string.
						if (dataElement.getString("TranactionID") != null && !dataElement.getString("TranactionID").equals("null"))
							dataObject.setTranactionID(dataElement.getString("TranactionID"));
						else
							dataObject.setTranactionID("NA");
						if (dataElement.getString("DetailID") != null && !dataElement.getString("DetailID").equals("null"))
							dataObject.setDetailID(dataElement.getString("DetailID"));
						else
							dataObject.setDetailID("");
						// When RejectStatus is absent, the exception is caught here and the status
						// is left null instead of failing the row.
						try{
							if(dataElement.getString("RejectStatus") != null && !dataElement.getString("RejectStatus").equals("null"))
								dataObject.setRejectStatus(dataElement.getString("RejectStatus"));
							else
								dataObject.setRejectStatus(null);
							
						} catch (Exception e){
							dataObject.setRejectStatus(null);
						}
					
						listCollectionDetails.add(dataObject);
					}
					
					// An S reply without CollectionList still reaches onSuccess, with an empty
					// list.
					mListener.onSuccess(listCollectionDetails);
				}
				else if (flag.equalsIgnoreCase("R")) {
					String errorMsg = CollectionDetails.getString("Message");
					mListener.onFeedbackPendingError(errorMsg);
				}
				else if (flag.equalsIgnoreCase("D")) {
					mListener.onSessionExpired(CollectionDetails.getString("Message"));
				}
				else {
					mListener.onError(mContext.getResources().getString(R.string.something_went_wrong_alert));
				}
			
			}
			else{
				String errorMsg = mContext.getResources().getString(R.string.session_expired);
				mListener.onSessionExpired(errorMsg);
			}
	}
	
	@Override
	public void onError() {
		mListener.onError(mContext.getResources().getString(R.string.something_went_wrong_alert));
	}
	
	private String buildEnvolop(String loginId, String pwd, String imeiNo, String transactionNo) {
				
		String body = null;
		try{
			JSONObject JsonBody = new JSONObject();
			JSONObject CMSRequest = new JSONObject();
			JSONObject CollectionDetails = new JSONObject();
			
			// The body nests as CMSRequest.CollectionDetails and sends the transaction number
			// under the key LocationCode, with FetchData set to "Y".
			CollectionDetails.put("SessionID", AppConstants.SESSION_ID);
			CollectionDetails.put("IMEINO", imeiNo);
			CollectionDetails.put("FetchData", "Y");
			CollectionDetails.put("LocationCode", transactionNo);
			
			CMSRequest.put("CollectionDetails", CollectionDetails);
			JsonBody.put("CMSRequest", CMSRequest);
			
			body = JsonBody.toString();
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		
		// If building fails, the error is only printed and null is returned as the body.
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
