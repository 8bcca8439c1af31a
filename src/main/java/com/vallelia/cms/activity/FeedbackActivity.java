/*
 * Shows the feedback form for one transaction, built from the question list held by AppController,
 * and submits the answers. The star-rating question is inflated first. A rating of 3 or less adds
 * the drop-down and text questions below it, and a higher rating removes them. Answers are kept on
 * the question objects, which validation reads and submission sends. Presenters build the views
 * and send the request, then call back into this activity on success, on error or when the session
 * expires. The OK button on the success alert closes the form and restarts MainActivity in a new
 * task.
 */
package com.vallelia.cms.activity;

import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.vallelia.cms.AppController;
import com.vallelia.cms.R;
import com.vallelia.cms.beans.FeedbackQuestionAnswersResponse;
import com.vallelia.cms.beans.FeedbackQuestionsResponse;
import com.vallelia.cms.interactors.AlertDialogListener;
import com.vallelia.cms.interactors.FeedbackDropDownInteractor;
import com.vallelia.cms.interactors.SubmitFeedbackInteractor;
import com.vallelia.cms.presenter.AlertDialogPresenter;
import com.vallelia.cms.presenter.FeedbackDropDownPresenter;
import com.vallelia.cms.presenter.SubmitFeedbackPresenter;
import com.vallelia.cms.utils.DataVaultHelper;
import com.vallelia.cms.utils.Utils;

import java.util.ArrayList;
import java.util.Locale;

public class FeedbackActivity extends BaseActivity implements View.OnClickListener, SubmitFeedbackInteractor, AlertDialogListener, FeedbackDropDownInteractor {

    /**
     * Star rating chosen by the user; -1 means none yet, and any value of 3 or less makes the
     * mandatory-answer check apply.
     */
    private float rating = -1;
    private LinearLayout layout_container;
    /**
     * Transaction number from the launching Intent's "bundle" extra, sent with the submitted
     * feedback.
     */
    private String transNo;
    /**
     * Question list obtained from AppController; the star answer is written into its first entry,
     * and validation and submission read the selected answers stored on its items.
     */
    public static ArrayList<FeedbackQuestionsResponse>listFeedbackQuestion;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Runs before setContentView so that the layout inflated next resolves its strings in the
        // saved language.
        LanguageSelection();
        setContentView(R.layout.activity_feedback);
        // getBundleExtra returns null when the caller sent no bundle, so this screen must be
        // started with one that carries SELECTED_TRX_NUMBER.
        transNo = getIntent().getBundleExtra("bundle").getString("SELECTED_TRX_NUMBER");

        layout_container = (LinearLayout) findViewById(R.id.layout_container);
        listFeedbackQuestion= getFeedbackQuestionsList();
        inflateStarView(layout_container,listFeedbackQuestion);
        Button btn_submit = (Button) findViewById(R.id.btn_submit);
        btn_submit.setOnClickListener(this);
        setActionBarTitle();
        initToolBar();
    }
    //Function to apply the saved language to the resources
    private void LanguageSelection() {
        DataVaultHelper vaultHelper = new DataVaultHelper(FeedbackActivity.this);
        Resources res = getResources();
        Locale myLocale=new Locale(vaultHelper.getLangValue());
        DisplayMetrics dm = res.getDisplayMetrics();
        Configuration conf = res.getConfiguration();
        // Changes the activity's Resources configuration in place, using the language code stored
        // in the vault.
        conf.locale = myLocale;
        res.updateConfiguration(conf, dm);
    }
    //Function to Inflate the Star Rating layout to screen. Falls back to the other questions if there is none.
    private void inflateStarView(LinearLayout layout_container, ArrayList<FeedbackQuestionsResponse> listFeedbackQuestion) {
        FeedbackDropDownPresenter presneter=new FeedbackDropDownPresenter(this,this);
         View view = null;
        for(int i=0;i<listFeedbackQuestion.size();i++) {
            // Only the first question of type "L" in group "STAR" (case-insensitive) gets a star
            // view; the break stops at that match.
            if (listFeedbackQuestion.get(i).getQuestionType().equals("L") && listFeedbackQuestion.get(i).getGroup().equalsIgnoreCase("STAR")) {
                view = presneter.inflateStarViewToContainer(i, listFeedbackQuestion.get(i));
                layout_container.addView(view);
                break;
           }
        }
        // With no star question, the other questions are shown straight away instead of waiting
        // for a low rating.
        if(view==null) {
            inflateViewsToContainer(layout_container, listFeedbackQuestion);
        }
    }
    //Function to update the Title name in the screen
    private void setActionBarTitle() {
        TextView tvTitle = (TextView)findViewById(R.id.tv_title);
        tvTitle.setText(getResources().getString(R.string.feddback));
    }

    //Function to set toolbar
    private void initToolBar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
    }
    //Function to inflate the Drop_down layout to screen
    private void inflateViewsToContainer(LinearLayout layout_container, ArrayList<FeedbackQuestionsResponse> listFeedbackQuestion) {
        FeedbackDropDownPresenter presneter=new FeedbackDropDownPresenter(this,this);
        View view = null;
        for(int i=0;i<listFeedbackQuestion.size();i++) {
            // List questions outside the STAR group become drop-downs, and "N" questions become
            // text views.
            if (listFeedbackQuestion.get(i).getQuestionType().equals("L") && !listFeedbackQuestion.get(i).getGroup().equalsIgnoreCase("STAR")) {
                view = presneter.inflateQuestionViewsToDropDownContainer(i, listFeedbackQuestion.get(i));
            } else if (listFeedbackQuestion.get(i).getQuestionType().equals("N")) {
               view= presneter.inflateQuestionViewsToTextContainer(i,listFeedbackQuestion.get(i));
            }
            if(view!=null){
                layout_container.addView(view);
            }
        }
    }

    //Function to get the instance value for Feedback QuestionList
    private ArrayList<FeedbackQuestionsResponse> getFeedbackQuestionsList() {
         AppController appController=(AppController)getApplicationContext();
            return appController.getListFeedackQuestions();
    }
    //Function to handle the submit button click
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_submit:
                // Takes focus away from any input field before the answers are read.
                layout_container.requestFocus();
                if (!isAllMandatoryAnswerGiven()) {
                    Toast.makeText(this, getResources().getString(R.string.feedback_validation_message), Toast.LENGTH_SHORT).show();
                    return;
                }
                //SUCCESS..do MASTER CALL!
                initSubmitFeedbackRequest();

                break;
        }
    }
    //Function to check all mandatory fields.
    private boolean isAllMandatoryAnswerGiven() {
        boolean isAllAnswerGiven = true;
        // Low ratings, including the initial -1 when no star has been picked, require every
        // question marked mandatory "Y" to have a non-empty answer; ratings above 3 pass without
        // any checks.
        if (rating <= 3) {
            for( int i=0;i<listFeedbackQuestion.size();i++){

                if(listFeedbackQuestion.get(i).getMandatory().equals("Y")){
                    String questionType = listFeedbackQuestion.get(i).getQuestionType();
                    String answer = listFeedbackQuestion.get(i).getSelectedAnswerText();
                   if (TextUtils.isEmpty(answer)) {
                        return false;
                    }
                    // A list answer that still reads "Select" counts as unanswered, the same as an
                    // empty one.
                    if (questionType.equals("L") && answer.equals("Select")) {
                        return false;
                    }
                }

            }


        } else if (rating == -1) {
            isAllAnswerGiven = false;
        }
        return isAllAnswerGiven;
    }
    private void initSubmitFeedbackRequest() {
        // The progress dialog shown here is dismissed in each callback below, or by logout when
        // the session has expired.
        Utils.showDialog(this, getResources().getString(R.string.please_wait));
        String imeiNo = Utils.getImeiNo(this);
        SubmitFeedbackPresenter submitFeedbackPresenter = new SubmitFeedbackPresenter(this, this);
        // Sends the rating, the device IMEI, the transaction number and the question list; results
        // come back through the SubmitFeedbackInteractor methods below.
        submitFeedbackPresenter.initMasterDataRequest(rating, imeiNo, transNo,listFeedbackQuestion);
    }
    //Interface method from Feedback Presenter Class. On success
    @Override
    public void onSubmitFeedback(String message) {
        Utils.dismissDialog();
        // Request code 1 links this alert to the handler in onOKPress; false requests no Cancel
        // option.
        showAlertDialog(1, this.getString(R.string.success), message, false);

    }
    //Interface method from Feedback Presenter Class. On Error
    @Override
    public void onErrorSubmittingFeedback(String errorMsg) {
        Utils.dismissDialog();
        Utils.showAlert(this,errorMsg);
    }
    //Interface method from Feedback Presenter Class. On Session Expired
    @Override
    public void onSessionExpired(String error) {
        //logout and navigate to Login screen
        logout();
    }
    //To show an alert when the feedback is submitted successfully.
    private void showAlertDialog(int requestCode, String title, String msg, boolean isCancelRequired) {
        try {
            AlertDialogPresenter mAlertDialog = new AlertDialogPresenter(this);
            mAlertDialog.setAlertDialogListener(requestCode, this);
            mAlertDialog.showAlert(title, msg, isCancelRequired);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    //Interface method from AlertDialog Presenter. If Alert pressed OK button.
    @Override
    public void onOKPress(int requestCode) {
        switch (requestCode){
            case 1:
                // Closes this form and opens MainActivity as the root of a new task, clearing the
                // existing back stack.
                finish();
                navigateToActivity(MainActivity.class, null, Intent.FLAG_ACTIVITY_NEW_TASK, Intent.FLAG_ACTIVITY_CLEAR_TASK, Intent.FLAG_ACTIVITY_CLEAR_TOP);
                break;
        }
    }
    //Interface method from AlertDialog Presenter. If Alert pressed Cancel button
    @Override
    public void onCancelPress(int requestCode) {

    }
    //Interface method from Presenter Class. Rating Rating Bar Listener
    @Override
    public void onRatingSelected(final float rating) {
        this.rating = rating;
        // A low rating shows the other questions; the child-count check adds them only when the
        // container holds just the star view, so repeated low ratings do not add them twice.
        if (rating <= 3) {
            if(layout_container.getChildCount()<=1) {
                inflateViewsToContainer(layout_container, listFeedbackQuestion);
            }
        } else {
           // Removes children from the highest index down to 1 and keeps the star view at index 0.
           // Going in descending order means each removal leaves the lower indices unshifted. Each
           // removal is posted and runs after this callback returns.
           for(int i =listFeedbackQuestion.size();i>0;i--){
               final int position=i;
               layout_container.post(new Runnable() {
                   @Override
                   public void run() {
                       layout_container.removeView(layout_container.getChildAt(position));
                   }
               });
            }
        }
        // Rounds the rating to an index into the first question's answers: 2.5 rounds to 3 and
        // selects the fourth entry. This expects the star question at list position 0, with one
        // answer for each index up to the highest rating.
        FeedbackQuestionAnswersResponse starAnswer = listFeedbackQuestion.get(0).getListFeedbackAnswers().get(Math.round(rating));
        listFeedbackQuestion.get(0).setSelectedAnswerId(starAnswer.getAnswerID());
        listFeedbackQuestion.get(0).setSelectedAnswerText(starAnswer.getAnswerDescription());

    }
    //Method to TRACK the screen
    @Override
    protected void onResume() {
        ((AppController)getApplicationContext()).trackScreenView("FeedBackActivity");
        // Reports this screen name; super.onResume in BaseActivity then reports its own fixed name
        // as well.
        super.onResume();
    }
    @Override
    protected void onStop() {
        super.onStop();
    }
    //Creating option Menu - For Language selection
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.feedback, menu);
        return true;
    }

    //Selection on options Menu
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            //If Language is selected then go to Language Screen
            case R.id.action_language:
                // Passes "From" = "FeedBack" to the language screen and finishes this form.
                Intent intent = new Intent(FeedbackActivity.this,LanguageSelectionActivity.class);
                intent.putExtra("From","FeedBack");
                startActivity(intent);
                finish();

                break;


        }
        // Returns true for every item, including items not handled above.
        return true;
    }
}
