/*
 * Uploads a scanned image for a transaction detail and reports the outcome to a
 * ROUploadDocumentInteractor. executeUploadDocumentRequest checks connectivity and the shared
 * session, sends a JSON UploadScan envelope through JsonWebProcessor, and receives the reply
 * through onSuccess or onError. parseResult stores the returned session ID in
 * AppConstants.SESSION_ID and turns the Flag into an upload, error or session-expired callback.
 * getDocumentId is a static helper that picks, from a document list, the id for a given
 * DocumentType.
 */
package com.vallelia.cms.presenter;

import android.content.Context;

import com.vallelia.cms.R;
import com.vallelia.cms.beans.DocumentResponse;
import com.vallelia.cms.enums.DocumentType;
import com.vallelia.cms.interactors.ROUploadDocumentInteractor;
import com.vallelia.cms.interactors.ResultInteractor;
import com.vallelia.cms.utils.AppConstants;
import com.vallelia.cms.utils.NetworkType;
import com.vallelia.cms.utils.NetworkUtil;
import com.vallelia.cms.utils.Utils;
import com.vallelia.cms.webprocessor.JsonWebProcessor;

import java.util.ArrayList;

import org.json.JSONObject;
import org.ksoap2.serialization.PropertyInfo;

public class ROUploadDocumentPresenter implements ResultInteractor {

	private Context mContext;
	private ROUploadDocumentInteractor mListener;

	public ROUploadDocumentPresenter(Context mContext, ROUploadDocumentInteractor listener) {
		this.mContext = mContext;
		this.mListener = listener;
	}

	/**
	 * Compares each entry's DocumentType text to docType.toString(), ignoring case, and returns
	 * the first match's id. Returns null for a null list or when nothing matches.
	 */
	public static String getDocumentId(ArrayList<DocumentResponse> listDocs,DocumentType docType) {
		String documentId = null;
		if(listDocs!=null){
			for(int i =0; i< listDocs.size(); i++){
				if(listDocs.get(i).getDocumentType().equalsIgnoreCase(docType.toString())){
					documentId = listDocs.get(i).getDocumentID();
					break;
				}
			}
		}
		return documentId;
	}
	
	/**
	 * Offline, or without a session and IMEI, nothing is sent and the listener is told at once.
	 * imageByte is a String and goes into the body as given.
	 */
	public void executeUploadDocumentRequest(String loginId, String password, String imeiNo,
			String detailId, String fileName, String imageByte,String imageType, String documentId) {

		NetworkType networtComponenet = NetworkUtil
				.getConnectivityStatus(mContext);
		
		if(networtComponenet!=NetworkType.NO_NETWORK)
		{
			if (!Utils.isNullOrBlank(AppConstants.SESSION_ID) && !Utils.isNullOrBlank(imeiNo)) {
			
				JsonWebProcessor webprocessor = new JsonWebProcessor(mContext, AppConstants.TRANSACTION_ENDPOINT_URL, buildEnvolop(loginId, password, imeiNo, detailId, fileName, imageByte, imageType, documentId), this);
				webprocessor.execute();
			}else {
				
				mListener.onSessionExpired(mContext.getResources().getString(R.string.session_expired));
			}
		}
		else
		{
			// Display message
			mListener.onErrorUploadingDocument(mContext.getString(R.string.no_connectivity_alert));
		}
	}

	
	@Override
	public void onSuccess(String result) {
		parseResult(result);
	}

	@Override
	public void onError() {
		mListener.onErrorUploadingDocument(mContext.getResources().getString(R.string.something_went_wrong_alert));
	}
	
	
	/**
	 * Expects CMSResponse.UploadScan with Flag and SessionID. On S it also needs Message,
	 * DocumentID and DocumentName, and a missing one ends in the generic error through the catch.
	 */
	private void parseResult(String result) {
		
		try  {
			JSONObject jsonObject = new JSONObject(result);
			JSONObject CMSResponse = jsonObject.getJSONObject("CMSResponse");
			
			JSONObject UploadScan = CMSResponse.getJSONObject("UploadScan");
			if(UploadScan != null) {
				String flag = UploadScan.getString("Flag");
				// Stored before the Flag is checked, so any parsed reply refreshes the shared
				// session for later requests.
				AppConstants.SESSION_ID = UploadScan.getString("SessionID");
				// A blank returned session takes priority over any Flag and is reported as an
				// expired session.
				if (!Utils.isNullOrBlank(AppConstants.SESSION_ID)) {
					if(flag.equalsIgnoreCase("F"))
					{
						String errorMsg = UploadScan.getString("Message");
						mListener.onErrorUploadingDocument(errorMsg);
						
					}
					else if(flag.equalsIgnoreCase("S"))
					{
						String successMsg = UploadScan.getString("Message"); 
						String documentId = UploadScan.getString("DocumentID");
						String documentName = UploadScan.getString("DocumentName");
						mListener.onDocumentUpload(successMsg,documentId,documentName);
					}
					else if(flag.equalsIgnoreCase("D"))
					{
						mListener.onSessionExpired(UploadScan.getString("Message"));
					}
					else
					{
						mListener.onErrorUploadingDocument(mContext.getResources().getString(R.string.something_went_wrong_alert));
					}
				} 
				else {
					String errorMsg = mContext.getResources().getString(R.string.session_expired);
					mListener.onSessionExpired(errorMsg);
				} 
			}
			 
		} catch (Exception e) {
			e.printStackTrace();
			// Also reached if a listener callback above throws, because those calls are inside the
			// try block.
			mListener.onErrorUploadingDocument(mContext.getResources().getString(R.string.something_went_wrong_alert));
		}	
	}

	private String buildEnvolop(String loginId, String pwd,String imeiNo,String detailId,
			String fileName,String imagebyte, String imageType,String documentId) {
		
		String body = null;
		
		try
		{
			
			JSONObject JsonBody = new JSONObject();
			JSONObject CMSRequest = new JSONObject();
			JSONObject UploadScan = new JSONObject();
			
			UploadScan.put("SessionID", AppConstants.SESSION_ID);
			UploadScan.put("IMEINo", imeiNo);
			UploadScan.put("DetailID", detailId);
			UploadScan.put("FileNameWithExtension", fileName);
			UploadScan.put("ImageBytes", imagebyte);
			UploadScan.put("ImgType", imageType);
			// A null documentId is sent as an empty string, so the DocumentID key is always
			// present.
			if (documentId != null) {
				UploadScan.put("DocumentID", documentId);
			}else {
				UploadScan.put("DocumentID", "");
			}
			
			CMSRequest.put("UploadScan", UploadScan);
			JsonBody.put("CMSRequest", CMSRequest);
			
			
			body = JsonBody.toString();
			
		} catch (Exception e) {
            e.printStackTrace();
        }
        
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
