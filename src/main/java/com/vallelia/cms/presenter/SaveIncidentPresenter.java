/*
 * Sends a new incident to the service and reports the outcome to a SaveIncidentInteractor.
 * initSavingRequest checks connectivity and the shared static AppConstants.SESSION_ID, builds a
 * JSON body under CMSRequest.FeedbackData.SaveIncident and starts a JsonWebProcessor with this
 * presenter as its callback. The reply arrives in onSuccess, and a transport failure arrives in
 * onError. Parsing stores the returned session id in AppConstants.SESSION_ID for later requests
 * and picks onSaveSuccess, onSavingError or onSessionExpired from the reply's Flag.
 */
package com.vallelia.cms.presenter;

import android.content.Context;

import com.vallelia.cms.R;
import com.vallelia.cms.beans.BaseResponse;
import com.vallelia.cms.interactors.ResultInteractor;
import com.vallelia.cms.interactors.SaveIncidentInteractor;
import com.vallelia.cms.utils.AppConstants;
import com.vallelia.cms.utils.NetworkType;
import com.vallelia.cms.utils.NetworkUtil;
import com.vallelia.cms.utils.Utils;
import com.vallelia.cms.webprocessor.JsonWebProcessor;

import org.json.JSONObject;
import org.ksoap2.serialization.PropertyInfo;

/**
 * Presenter Class to Save Incident Data
 */

public class SaveIncidentPresenter implements ResultInteractor
{



	private final Context context;
	private final SaveIncidentInteractor listener;
	
	public SaveIncidentPresenter(Context context, SaveIncidentInteractor listener) 
	{
		this.context 			= context;
		this.listener 			= listener;
	}

	/**
	 * No network gives onSavingError with the connectivity message, and a blank session id or IMEI
	 * gives onSessionExpired. The request is sent only when both checks pass.
	 */
	public void initSavingRequest(String userName,String password,String imeiNo,String assignedToID,String categoryID,String typeID,String priorityID,String title,String problemStatement,String TransId, String ROID,String CODDate) 
	{
		if (NetworkUtil.getConnectivityStatus(context) != NetworkType.NO_NETWORK)
		{
			if (!Utils.isNullOrBlank(AppConstants.SESSION_ID) && !Utils.isNullOrBlank(imeiNo)){		
				JsonWebProcessor webProcessor = new JsonWebProcessor(this.context,AppConstants.SERVICE_URL, buildEnvolop(userName,password,imeiNo,assignedToID,categoryID,typeID,priorityID,title, problemStatement, TransId, ROID, CODDate), this);
				webProcessor.execute();
			}
			else
				listener.onSessionExpired(context.getResources().getString(R.string.session_expired));			
		}
		else
		{
		
			listener.onSavingError(context.getString(R.string.no_connectivity_alert));

		}
	}
	/**
	 * parseResult catches its own exceptions, so this outer catch is reached only when a listener
	 * callback or a message lookup inside that inner catch throws.
	 */
	@Override
	public void onSuccess(String result) 
	{		
		try
		{		
			parseResult(result);	

		} 
		catch (Exception e)
		{
			e.printStackTrace();			
			listener.onSavingError(context.getString(R.string.something_went_wrong_alert));

		}
	}
	
	/**
	 * The reply's SessionID replaces the stored one before the Flag is checked, so a blank id ends
	 * in onSessionExpired whatever the Flag says. With a non-blank id, F sends the server Message
	 * to onSavingError, S builds a BaseResponse, D sends the server Message to onSessionExpired,
	 * and any other flag gives the generic error. For example Flag "s" still reaches the success
	 * branch, because the comparisons ignore case.
	 */
	private void parseResult(String result) throws Exception
	{
		try 
		{	
			
			JSONObject feedbackDetails = new JSONObject(result).getJSONObject("CMSResponse").getJSONObject("FeedbackDetails");

			
			
			if(feedbackDetails != null)
			{	
				String flag = feedbackDetails.getString("Flag");
				AppConstants.SESSION_ID = feedbackDetails.getString("SessionID");
				
				if(!Utils.isNullOrBlank(AppConstants.SESSION_ID))
				{

					if(flag.equalsIgnoreCase("F")) //failure
					{

						String errorMsg=feedbackDetails.getString("Message");
						listener.onSavingError(errorMsg);

					}
					else if(flag.equalsIgnoreCase("S")) //Success
					{
						String successsMsg = feedbackDetails.getString("Message");
						// The value is not kept, but getString throws when IncidentID is missing.
						// A success reply without it therefore falls to the catch below and is
						// reported as the generic error.
						feedbackDetails.getString("IncidentID");
						// Only the flag and the message are copied into the response handed to
						// onSaveSuccess.
						BaseResponse response = new BaseResponse();									
						response.setFlag(flag);
						response.setMessage(successsMsg);
						listener.onSaveSuccess(response);		
					}
					else if(flag.equalsIgnoreCase("D")) //session expired
					{
						listener.onSessionExpired(feedbackDetails.getString("Message"));		
					}
					else
						listener.onSavingError(context.getString(R.string.something_went_wrong_alert));


				}
				else
				{
					String errorMsg = context.getResources().getString(R.string.session_expired);	
					listener.onSessionExpired(errorMsg);
				}								
			}						
			else
			{
				listener.onSavingError(context.getString(R.string.something_went_wrong_alert));

			}

		} 
		catch (Exception e)
		{
			e.printStackTrace();
			listener.onSavingError(context.getString(R.string.something_went_wrong_alert));

		}
	}


	@Override
	public void onError() 
	{
		listener.onSavingError(context.getString(R.string.something_went_wrong_alert));
	}
	
	
	/*
	 * Build Envelope 
	 */

	private String buildEnvolop(String userName,String pwd,String imeiNo,String assignedtoId,String catagory,String typeId,String proiorityId,String title,String problemstatement,String TransId,String ROID,String CODDate) 
	{
		// Arguments are placed as given, and JSONObject.put removes the key when the value is
		// null, so a null argument leaves its field out of the body. If a put throws, body stays
		// null, and that null is what initSavingRequest passes to the processor.
		String body = null;
		try 
		{

			JSONObject JsonBody = new JSONObject();
			JSONObject CMSRequest = new JSONObject();
			JSONObject FeedbackData = new JSONObject();
			JSONObject SaveIncident = new JSONObject();

			SaveIncident.put("SessionID", AppConstants.SESSION_ID);
			SaveIncident.put("IMEINO", imeiNo);
			SaveIncident.put("AssignedToID", assignedtoId);
			SaveIncident.put("CategoryID", catagory);
			SaveIncident.put("TypeID", typeId);
			SaveIncident.put("PriorityID", proiorityId);
			SaveIncident.put("Title", title);
			SaveIncident.put("ProblemStatement", problemstatement);
			SaveIncident.put("TransactionNo", TransId);
			SaveIncident.put("ROID", ROID);
			SaveIncident.put("CODDate", CODDate);
			
			FeedbackData.put("SaveIncident", SaveIncident);
			
			CMSRequest.put("FeedbackData", FeedbackData);
			JsonBody.put("CMSRequest", CMSRequest);

			body = JsonBody.toString();

		} 
		catch (Exception e) 
		{
			e.printStackTrace();
		}
		return body;
	}


	/*
	 * Method to get PropertyInfo object
	 */
	private PropertyInfo getPropertyInfo(String tagName,String value,Object tagType)
	{
		// Wraps a tag name, a string value and a type into a ksoap2 PropertyInfo.
		PropertyInfo propertyInfo = new PropertyInfo();
		propertyInfo.setName(tagName);
		propertyInfo.setValue(value);
		propertyInfo.setType(tagType);		
		return propertyInfo;
	}


}
