/*
 * Builds the rows of a feedback questionnaire (drop-down, star-rating and free-text questions) and
 * writes the user's answers into the static list FeedbackActivity.listFeedbackQuestion. Each
 * inflate method inflates a fresh layout, fills in the serial number and question text, and
 * registers this presenter as the listener on the row's input widget. The drop-down and text
 * widgets carry the question's list index as their tag. The selection and focus callbacks read
 * that tag to pick which list entry to update. Rating changes go to the FeedbackDropDownInteractor
 * instead.
 */
package com.vallelia.cms.presenter;

import android.app.Activity;
import android.content.Context;
import android.text.InputType;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.vallelia.cms.R;
import com.vallelia.cms.activity.FeedbackActivity;
import com.vallelia.cms.adapter.FeedbackDropdownAdapter;
import com.vallelia.cms.beans.FeedbackQuestionAnswersResponse;
import com.vallelia.cms.beans.FeedbackQuestionsResponse;
import com.vallelia.cms.interactors.FeedbackDropDownInteractor;

import java.util.ArrayList;

public class FeedbackDropDownPresenter implements AdapterView.OnItemSelectedListener,
        View.OnFocusChangeListener, RatingBar.OnRatingBarChangeListener {
    private Context mContext;
    private TextView tv_questionDesc, tv_questionNO;
    private Spinner spinner_recommendations;
    private RatingBar ratingBar;
    private EditText et_comments;
    private FeedbackDropDownInteractor listener;
    /**
     * Points at the most recently inflated row and is overwritten by each init method. The
     * callbacks never read these fields and work only from the View passed to them.
     */
    private View view;

    public FeedbackDropDownPresenter(Context context, FeedbackDropDownInteractor listener) {
        this.mContext = context;
        this.listener = listener;
    }

    private void initDropDownViews() {
        // mContext must be an Activity, or this cast throws ClassCastException. The layout is
        // inflated without a parent, so its root layout parameters only apply once the caller adds
        // it to a container.
        view = ((Activity) mContext).getLayoutInflater().inflate(R.layout.item_feedback_dropdown, null);
        tv_questionDesc = (TextView) view.findViewById(R.id.tv_questionDesc);
        tv_questionNO = (TextView) view.findViewById(R.id.tv_questionNo);
        spinner_recommendations = (Spinner) view.findViewById(R.id.spinner_recommendations);
    }

    private void initStarViews() {
        view = ((Activity) mContext).getLayoutInflater().inflate(R.layout.item_feedback_stars, null);
        tv_questionDesc = (TextView) view.findViewById(R.id.tv_questionDesc);
        tv_questionNO = (TextView) view.findViewById(R.id.tv_questionNo);
        ratingBar = (RatingBar) view.findViewById(R.id.ratingBar);
    }

    ////////////////  STAR VIEWS /////////////////////////////////
    public View inflateStarViewToContainer(final int position,
                                           FeedbackQuestionsResponse feedbackQuestionsResponse) {
        // Unlike the other row types, the rating bar gets no position tag. Rating changes
        // therefore reach the listener as a value only, with no question index.
        initStarViews();

        tv_questionNO.setText(feedbackQuestionsResponse.getSerialNo());
        tv_questionDesc.setText(feedbackQuestionsResponse.getQuestionDesc());

        ratingBar.setOnRatingBarChangeListener(this);

        return view;
    }

    public View inflateQuestionViewsToDropDownContainer(final int position, FeedbackQuestionsResponse
            feedbackQuestionsResponse) {
        // The spinner is tagged with position so that onItemSelected can map a selection back to
        // listFeedbackQuestion.get(position).
        initDropDownViews();

        tv_questionNO.setText(feedbackQuestionsResponse.getSerialNo());
        tv_questionDesc.setText(feedbackQuestionsResponse.getQuestionDesc());

        ArrayList<FeedbackQuestionAnswersResponse> listFeedbackAnswers = feedbackQuestionsResponse.getListFeedbackAnswers();

        FeedbackDropdownAdapter adapter = new FeedbackDropdownAdapter(mContext, listFeedbackAnswers);
        spinner_recommendations.setAdapter(adapter);
        spinner_recommendations.setTag(position);
        spinner_recommendations.setOnItemSelectedListener(this);

        // optional questions drop the mandatory marker
        if (!feedbackQuestionsResponse.getMandatory().equalsIgnoreCase("y")) {
            // getMandatory must not be null, or the check above throws. Passing 0 for all four
            // sides removes every compound drawable from the description.
            tv_questionDesc.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        }

        return view;
    }

    /**
     * The view parameter is the selected item view, not the view field, and its parent is the
     * Spinner tagged with the question index. The item view's tag must be non-null, because it is
     * read as the answer id. For example, a spinner tagged 2 whose chosen row has tag "15" and
     * text "Good" sets entry 2's answer id to "15" and its text to "Good".
     */
    @Override
    public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
        // the spinner's tag holds the question position
        if (((Spinner) view.getParent()).getTag() != null) {
            int positionSelected = (int) ((Spinner) view.getParent()).getTag();
            String selectedId = ((TextView) view).getTag().toString();
            String selectedText = ((TextView) view).getText().toString();
            FeedbackActivity.listFeedbackQuestion.get(positionSelected).setSelectedAnswerId(selectedId);
            FeedbackActivity.listFeedbackQuestion.get(positionSelected).setSelectedAnswerText(selectedText);
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {

    }


////////////////  Text  VIEWS /////////////////////////////////

    private void initTextViews() {
        view = ((Activity) mContext).getLayoutInflater().inflate(R.layout.item_feedback_text, null);
        tv_questionDesc = (TextView) view.findViewById(R.id.tv_questionDesc);
        tv_questionNO = (TextView) view.findViewById(R.id.tv_questionNo);
        et_comments = (EditText) view.findViewById(R.id.et_comments);

        // Plain text with word capitalization, so the keyboard suggests a capital at the start of
        // each word.
        et_comments.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_WORDS);
    }

    public View inflateQuestionViewsToTextContainer(final int position, FeedbackQuestionsResponse
            feedbackQuestionsResponse) {
        initTextViews();

        tv_questionNO.setText(feedbackQuestionsResponse.getSerialNo());
        tv_questionDesc.setText(feedbackQuestionsResponse.getQuestionDesc());


        // The index stored here is what onFocusChange uses to find the question entry.
        et_comments.setTag(position);
        et_comments.setOnFocusChangeListener(this);

        return view;
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // store the comment text once the field loses focus
        if (!hasFocus) {
            // The text is saved only when the field loses focus, paired with the id of the
            // question's first answer. A text question therefore needs at least one entry in
            // getListFeedbackAnswers, or get(0) throws.
            int position = (int) v.getTag();
            EditText et = (EditText) v;
            String answerId = FeedbackActivity.listFeedbackQuestion.get(position).getListFeedbackAnswers().get(0).getAnswerID();
            FeedbackActivity.listFeedbackQuestion.get(position).setSelectedAnswerId(answerId);
            FeedbackActivity.listFeedbackQuestion.get(position).setSelectedAnswerText(et.getText().toString());

        }
    }

    /**
     * v is the new rating and b tells whether the user made the change. Only v is passed on to the
     * listener.
     */
    @Override
    public void onRatingChanged(RatingBar ratingBar, float v, boolean b) {
        listener.onRatingSelected(v);

    }
}
