/*
 * Fetches the details of one transaction from the transaction summary endpoint and hands them to a
 * ROTransactionSummaryInteractor as a ROTransactionSummaryResponse.
 * executeTransactionDetailRequest checks connectivity and the stored session, builds a JSON
 * envelope and starts a JsonWebProcessor with this object as its callback. The processor then
 * calls onSuccess with the response text, or onError. onSuccess parses the reply, replaces the
 * shared AppConstants.SESSION_ID with the one returned, and routes the Flag value to the success,
 * failure or session-expired callback. Because a parsed reply overwrites the session ID, the next
 * request built from AppConstants.SESSION_ID sends the latest value.
 */
package com.vallelia.cms.presenter;

import android.content.Context;

import com.vallelia.cms.R;
import com.vallelia.cms.beans.DocumentResponse;
import com.vallelia.cms.beans.ROTransactionSummaryResponse;
import com.vallelia.cms.beans.TransSummaryDenominationResponse;
import com.vallelia.cms.interactors.ROTransactionSummaryInteractor;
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

public class ROTransactionSummaryPresenter implements ResultInteractor {

	private Context mContext;
	
	private ROTransactionSummaryInteractor mListener;

	/**
	 * Set at construction and passed back unchanged with each successful summary, so one listener
	 * can tell apart results from presenters built with different codes.
	 */
	private int requestCode;

	public ROTransactionSummaryPresenter(int requestCode, Context mContext, ROTransactionSummaryInteractor mListener) {
		this.mContext = mContext;
		
		this.requestCode = requestCode;
		
		this.mListener = mListener;
	}
	
	/**
	 * Offline, or without both a session ID and an IMEI, nothing is sent and the listener is told
	 * at once on the calling thread.
	 */
	public void executeTransactionDetailRequest(String username, String password,
			String imeiNo, String userCode, String txtDetailId, String txtTransId, String pisFlag) {
		
		NetworkType networtComponenet = NetworkUtil
				.getConnectivityStatus(mContext);
		
		if (networtComponenet != NetworkType.NO_NETWORK) {

			// A blank stored session or IMEI is reported as an expired session rather than sent to
			// the server.
			if (!Utils.isNullOrBlank(AppConstants.SESSION_ID) && !Utils.isNullOrBlank(imeiNo)) {
				JsonWebProcessor webprocessor = new JsonWebProcessor(mContext, AppConstants.TRANSACTION_SUMMARY_ENDPOINT_URL,
						buildEnvolop(username, password, imeiNo, userCode,
								txtDetailId, txtTransId, pisFlag), this);
				webprocessor.execute();
			} else {

				mListener
						.onSessionExpired(mContext.getResources().getString(R.string.session_expired));
			}
		} else {
			
			mListener.onTransactionSummaryFail(mContext
					.getString(R.string.no_connectivity_alert));
		}
	}

	@Override
	public void onSuccess(String result) {
		parseResult(result);
	}

	@Override
	public void onError() {
		mListener.onTransactionSummaryFail(mContext.getResources().getString(R.string.something_went_wrong_alert));
	}

	/**
	 * Expects {CMSResponse:{ProceedAuthorisation:{Flag, SessionID, ...}}}. A missing required key
	 * makes getJSONObject or getString throw, and the catch below turns that into the generic
	 * failure message.
	 */
	private void parseResult(String result) {

		try {
			JSONObject jsonObject = new JSONObject(result);
			JSONObject CMSResponse = jsonObject.getJSONObject("CMSResponse");

			JSONObject ProceedAuthorisation = CMSResponse
					.getJSONObject("ProceedAuthorisation");
			if (ProceedAuthorisation != null) {
				String flag = ProceedAuthorisation.getString("Flag");
				// The session ID is stored before the Flag is examined, so even a failure reply
				// refreshes the session used by later requests.
				AppConstants.SESSION_ID = ProceedAuthorisation.getString("SessionID");
				
				// A blank returned session takes priority over any Flag, and the listener is told
				// the session expired.
				if (!Utils.isNullOrBlank(AppConstants.SESSION_ID)) {
					// F carries a server message for the failure callback, S carries the
					// transaction, and D goes to onSessionExpired with the server's message. Any
					// other value gets the generic error.
					if (flag.equalsIgnoreCase("F")) {
						String errorMsg = ProceedAuthorisation
								.getString("Message");
						mListener.onTransactionSummaryFail(errorMsg);

					} else if (flag.equalsIgnoreCase("S")) {

						ROTransactionSummaryResponse transactionResponse = new ROTransactionSummaryResponse();

						JSONObject transactionDetails = ProceedAuthorisation
								.getJSONObject("TransactionDetails");
						String detailId = transactionDetails.getString("DetailID");
						transactionResponse.setDetailID(detailId);

						String transType = transactionDetails.getString("TransType");
						transactionResponse.setTransType(transType);

						String amountAsPerSystem = transactionDetails
								.getString("AmountAsPerSystem");
						transactionResponse
								.setAmountAsPerSystem(amountAsPerSystem);

						String DepositedAmount = transactionDetails.getString("DepositedAmount");
						transactionResponse.setDepositedAmount(DepositedAmount);
						
						
						
						String CEName = transactionDetails.getString("CEName");
						transactionResponse.setCEName(CEName);
						
						// With Android's org.json, a JSON null reads back from getString as the
						// text "null", so that text and an empty value both become "". For
						// example, "BankReceiptNo": null is stored as "", while a non-empty
						// receipt number is kept as is.
						if(!transactionDetails.getString("BankReceiptNo").equals("null")&&transactionDetails.getString("BankReceiptNo")!=null&&!transactionDetails.getString("BankReceiptNo").equals(""))
						{
							String BankReceiptNo = transactionDetails.getString("BankReceiptNo");
							transactionResponse.setBankReceiptNo(BankReceiptNo);
						}
						else
						{
						String BankReceiptNo="";
						transactionResponse.setBankReceiptNo(BankReceiptNo);
						}
						
						if(!transactionDetails.getString("Reason").equals("null")&&transactionDetails.getString("Reason")!=null&&!transactionDetails.getString("Reason").equals(""))
						{
							String Reason = transactionDetails.getString("Reason");
							transactionResponse.setReason(Reason);
						}
						else
						{
						String Reason="";
						transactionResponse.setReason(Reason);
						}

						String securityid = transactionDetails.getString("SecurityID");
						transactionResponse.setSecurityId(securityid);
						
						String securityDisplay = transactionDetails.getString("SecurityDisplay");
						transactionResponse.setSecurityDisplay(securityDisplay);
						
						
						String modeOfTransportValue = transactionDetails.getString("ModeOfTransportValue");
						transactionResponse.setModeOfTransportId(modeOfTransportValue);
						
						
						
						String modeOfTransortDisplay = transactionDetails.getString("ModeOfTransportDisplay");
						transactionResponse.setModeOftransportDisplay(modeOfTransortDisplay);


						// Both lists are read from ProceedAuthorisation itself, not from
						// TransactionDetails. A bad entry in them does not fail the summary,
						// because these helpers catch their own errors.
						ArrayList<DocumentResponse> listDocs =	getDocumentList(ProceedAuthorisation);
						
						transactionResponse.setListDocs(listDocs);
						
						ArrayList<TransSummaryDenominationResponse> listDenominations = getDenominationList(ProceedAuthorisation);
						
						transactionResponse.setListDenominations(listDenominations);

						mListener
						.onTransactionSummarySuccess(requestCode, transactionResponse);


					} else if (flag.equalsIgnoreCase("D")) {

						mListener
						.onSessionExpired(ProceedAuthorisation
								.getString("Message"));


					} else {

						mListener
								.onTransactionSummaryFail(mContext.getResources().getString(R.string.something_went_wrong_alert));
					}
				} else {
					String errorMsg = mContext.getResources().getString(R.string.session_expired);
					mListener.onSessionExpired(errorMsg);
				}
			}
		} catch (Exception e) {
			// Also reached when the listener's own success callback throws, since that call sits
			// inside this try block; the listener then gets a failure after the success.
			e.printStackTrace();
			mListener.onTransactionSummaryFail(mContext.getResources().getString(R.string.something_went_wrong_alert));
		}
	}

	/**
	 * The returned list is never null. It is empty when DocumentList is absent or JSON null. If an
	 * entry lacks a field, reading stops there and the documents read so far are returned.
	 */
	private ArrayList<DocumentResponse> getDocumentList(
			JSONObject jsonObject) {
		ArrayList<DocumentResponse> listDocuments = new ArrayList<DocumentResponse>();

		try {
			if (!jsonObject.isNull("DocumentList")) {
				JSONArray jsonArray = jsonObject.getJSONArray("DocumentList");

				for (int i = 0; i < jsonArray.length(); i++) {

					JSONObject nodeElement = jsonArray.getJSONObject(i);

					DocumentResponse docResponse = new DocumentResponse();
					docResponse.setDocumentID(
							nodeElement.getString("DocumentID"));
					docResponse.setDocumentName(nodeElement
							.getString("DocumentName"));
					docResponse.setDocumentType(nodeElement
							.getString("DocumentType"));
					listDocuments.add(docResponse);

				}
			}

		} catch (Exception e) {

			e.printStackTrace();
		}

		return listDocuments;

	}
	
	/**
	 * Works like getDocumentList: never null, empty when DenominationsList is missing or null, and
	 * cut short at the first entry that fails to parse. The server's Total field is stored as the
	 * final amount.
	 */
	private ArrayList<TransSummaryDenominationResponse> getDenominationList(
			JSONObject jsonObject) {
		ArrayList<TransSummaryDenominationResponse> listDenominations = new ArrayList<TransSummaryDenominationResponse>();

		try {
			if (!jsonObject.isNull("DenominationsList")) {
				JSONArray jsonArray = jsonObject.getJSONArray("DenominationsList");

				for (int i = 0; i < jsonArray.length(); i++) {

					JSONObject nodeElement = jsonArray.getJSONObject(i);

					TransSummaryDenominationResponse denominationMasterResponse = new TransSummaryDenominationResponse();
					denominationMasterResponse.setDenominaitonId(nodeElement.getString("DenominationID"));
					denominationMasterResponse.setAmount(nodeElement.getString("Amount"));
					denominationMasterResponse.setQuantity(nodeElement.getString("Quantity"));
					denominationMasterResponse.setFinalAmount(nodeElement.getString("Total"));
					listDenominations.add(denominationMasterResponse);

				}
			}

		} catch (Exception e) {

			e.printStackTrace();
		}

		return listDenominations;

	}

	/**
	 * Produces {"CMSRequest":{"ProceedAuthorisation":{...}}} with the current shared session ID.
	 * userCode goes out as UserType and TransNo as TransactionNumber. Returns null only if
	 * building the JSON throws.
	 */
	private String buildEnvolop(String userName, String pwd, String imeiNo, String userCode, String detailId, String TransNo, String pisFlag) {

		String body = null;

		try {

			JSONObject JsonBody = new JSONObject();
			JSONObject CMSRequest = new JSONObject();
			JSONObject ProceedAuthorisation = new JSONObject();

			ProceedAuthorisation.put("SessionID", AppConstants.SESSION_ID);
			ProceedAuthorisation.put("IMEINO", imeiNo);
			ProceedAuthorisation.put("UserType", userCode);
			ProceedAuthorisation.put("DetailID", detailId);
			ProceedAuthorisation.put("TransactionNumber", TransNo);
			// A null flag is sent as the literal text "null", the same as when the caller passes
			// "null", so the PISFlag key is always present.
			if(pisFlag!=null && !pisFlag.equals("null"))
			    ProceedAuthorisation.put("PISFlag", pisFlag);
			else
				ProceedAuthorisation.put("PISFlag", "null");
			CMSRequest.put("ProceedAuthorisation", ProceedAuthorisation);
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
