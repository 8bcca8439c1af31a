package com.vallelia.cms.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.vallelia.cms.R;
import com.vallelia.cms.beans.FeedbackQuestionAnswersResponse;

import java.util.ArrayList;

/**
 * Spinner adapter for the answers of a drop-down feedback question. Each item view is a bare
 * TextView showing the answer text, with the answer id as its tag; FeedbackDropDownPresenter reads
 * both back from the selected view.
 */
public class FeedbackDropdownAdapter extends BaseAdapter {

    private Context mContext;
    private ArrayList<FeedbackQuestionAnswersResponse> listAnswers;

    public FeedbackDropdownAdapter(Context mContext, ArrayList<FeedbackQuestionAnswersResponse> listAnswers) {
        super();
        this.mContext = mContext;
        this.listAnswers = listAnswers;
    }

    @Override
    public int getCount() {
        return listAnswers.size();
    }

    @Override
    public Object getItem(int position) {
        return listAnswers.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * The same row serves the closed spinner and its drop-down list.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView textView = (TextView) convertView;
        if (textView == null) {
            textView = (TextView) LayoutInflater.from(mContext).inflate(R.layout.item_feedback_dropdown_row, parent, false);
        }
        FeedbackQuestionAnswersResponse answer = listAnswers.get(position);
        textView.setText(answer.getAnswerDescription());
        textView.setTag(answer.getAnswerID());
        return textView;
    }
}
