/*
 * Submits a feedback rating with its question answers and reports the outcome to a
 * SubmitFeedbackInteractor. initMasterDataRequest checks connectivity and the shared static
 * AppConstants.SESSION_ID. buildEnvolop then turns the rating and the question list into a
 * FeedbackInput array under CMSRequest.FeedbackData.SaveFeedback, and a JsonWebProcessor posts it
 * with this presenter as its callback. The reply returns through onSuccess or onError. parseResult
 * stores the returned session id in AppConstants.SESSION_ID and chooses the listener callback from
 * the Flag.
 */
package com.vallelia.cms.presenter;

import android.content.Context;

import com.vallelia.cms.R;
import com.vallelia.cms.beans.FeedbackQuestionsResponse;
import com.vallelia.cms.interactors.ResultInteractor;
import com.vallelia.cms.interactors.SubmitFeedbackInteractor;
import com.vallelia.cms.utils.AppConstants;
import com.vallelia.cms.utils.NetworkType;
import com.vallelia.cms.utils.NetworkUtil;
import com.vallelia.cms.utils.Utils;
import com.vallelia.cms.webprocessor.JsonWebProcessor;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;
import org.ksoap2.serialization.PropertyInfo;

public class SubmitFeedbackPresenter implements ResultInteractor {

    private  Context mContext;
    private  SubmitFeedbackInteractor mListener;

    public SubmitFeedbackPresenter(Context mContext, SubmitFeedbackInteractor mListener) {
        this.mContext 			= mContext;
        this.mListener 			= mListener;
    }

    /**
     * No network gives onErrorSubmittingFeedback, and a blank session id or IMEI gives
     * onSessionExpired. The request goes out only when both checks pass.
     */
    public void initMasterDataRequest( float rating, String imeiNo, String transNo, ArrayList<FeedbackQuestionsResponse> listQuestions) {

        if (NetworkUtil.getConnectivityStatus(mContext) != NetworkType.NO_NETWORK ) {
            if (!Utils.isNullOrBlank(AppConstants.SESSION_ID) && !Utils.isNullOrBlank(imeiNo)) {
                // Call the Web hits

                JsonWebProcessor webProcessor = new JsonWebProcessor(mContext, AppConstants.SERVICE_URL, buildEnvolop(rating, imeiNo, transNo, listQuestions), this);
                webProcessor.execute();
            } else
                mListener.onSessionExpired(mContext.getResources().getString(R.string.session_expired));
        } else {

            mListener.onErrorSubmittingFeedback(mContext.getResources().getString(R.string.no_connectivity_alert));

        }
    }

    /*
     * Build Envelope
     */

    public String buildEnvolop( float rating, String imeiNo, String transNo, ArrayList<FeedbackQuestionsResponse> listQuestions) {
        String body = null;
        try {
            JSONObject JsonBody = new JSONObject();
            JSONObject CMSRequest = new JSONObject();
            JSONObject FeedbackData = new JSONObject();
            JSONObject SaveFeedback = new JSONObject();
            SaveFeedback.put("SessionID", AppConstants.SESSION_ID);
            SaveFeedback.put("IMEINO", imeiNo);
            SaveFeedback.put("TransactionNo", transNo);

            JSONArray FeedbackInputArray = new JSONArray();

            // A rating above 3 sends a single entry built from the first question, so the list
            // must then hold at least one item. Otherwise get(0) throws and the catch leaves body
            // null. For example a rating of 4.0 sends one entry, while 3.0 or lower sends one
            // entry per question in list order.
            if (rating > 3)
             {
                    JSONObject FeedbackInputObject = new JSONObject();
                    FeedbackInputObject.put("QuestionID", listQuestions.get(0).getQuestionId());
                    FeedbackInputObject.put("AnswerID", listQuestions.get(0).getSelectedAnswerId());
                    FeedbackInputObject.put("FeedBackType", listQuestions.get(0).getGroup());
                    // The first question's selected text is sent whatever that question's type.
                    FeedbackInputObject.put("TextBoxInput", listQuestions.get(0).getSelectedAnswerText());
                    FeedbackInputArray.put(FeedbackInputObject);
                    SaveFeedback.put("FeedbackInput", FeedbackInputArray);

            }else
                {
                    for (int i = 0; i < listQuestions.size(); i++)
                    {
                        JSONObject FeedbackInputObject = new JSONObject();
                        FeedbackInputObject.put("QuestionID", listQuestions.get(i).getQuestionId());
                        FeedbackInputObject.put("AnswerID", listQuestions.get(i).getSelectedAnswerId());
                        FeedbackInputObject.put("FeedBackType", listQuestions.get(i).getGroup());
						// Only questions of type N carry their typed text. Every other type sends
						// an empty TextBoxInput, so each entry still has all four keys.
						if (listQuestions.get(i).getQuestionType().equals("N")) {
							FeedbackInputObject.put("TextBoxInput", listQuestions.get(i).getSelectedAnswerText());
						}
						else FeedbackInputObject.put("TextBoxInput", "");
                        FeedbackInputArray.put(FeedbackInputObject);
                    }
                    SaveFeedback.put("FeedbackInput", FeedbackInputArray);
                }
            FeedbackData.put("SaveFeedback", SaveFeedback);
            CMSRequest.put("FeedbackData", FeedbackData);
            JsonBody.put("CMSRequest", CMSRequest);

            body = JsonBody.toString();

        } catch (Exception e) {
            e.printStackTrace();
        }
        return body;
    }


    /*
     * Method to get PropertyInfo object
     */
    private PropertyInfo getPropertyInfo(String tagName, String value, Object tagType) {
        PropertyInfo propertyInfo = new PropertyInfo();
        propertyInfo.setName(tagName);
        propertyInfo.setValue(value);
        propertyInfo.setType(tagType);
        return propertyInfo;
    }

    /**
     * No try is needed here, because parseResult catches every exception itself and reports it as
     * the generic error.
     */
    @Override
    public void onSuccess(String result) {
        parseResult(result);
    }

    /**
     * The stored session id is replaced by the reply's value before the Flag is read, and a blank
     * id ends in onSessionExpired. With a non-blank id, an empty flag or F sends the server
     * Message to onErrorSubmittingFeedback, S sends it to onSubmitFeedback, and D sends it to
     * onSessionExpired.
     */
    private void parseResult(String result) {

        try {

            JSONObject feedbackDetails = new JSONObject(result).getJSONObject("CMSResponse").getJSONObject("FeedbackDetails");
            if (feedbackDetails != null) {
                String flag = feedbackDetails.getString("Flag");
                AppConstants.SESSION_ID = feedbackDetails.getString("SessionID");

                if (!Utils.isNullOrBlank(AppConstants.SESSION_ID)) {
                    if (flag == null || flag.equals("") || flag.equalsIgnoreCase("F")) {
                        String errorMsg = feedbackDetails.getString("Message");
                        mListener.onErrorSubmittingFeedback(errorMsg);
                    } else if (flag.equalsIgnoreCase("S")) { //Success
                        String successMsg = feedbackDetails.getString("Message");
                        mListener.onSubmitFeedback(successMsg);
                    }
                    else if (flag.equalsIgnoreCase("D")) { //session expired
                        String errorMsg = feedbackDetails.getString("Message");
                        mListener.onSessionExpired(errorMsg);
                    }
                } else {
                    String errorMsg = mContext.getResources().getString(R.string.session_expired);
                    mListener.onSessionExpired(errorMsg);
                }
            } else {
                mListener.onErrorSubmittingFeedback(mContext.getString(R.string.something_went_wrong_alert));
            }

        } catch (Exception exception) {
            // A malformed reply or a missing key lands here and reaches the listener as the
            // generic error, without being logged.
            mListener.onErrorSubmittingFeedback(mContext.getString(R.string.something_went_wrong_alert));
        }
    }

    @Override
    public void onError() {
        mListener.onErrorSubmittingFeedback(mContext.getString(R.string.something_went_wrong_alert));
    }
}
