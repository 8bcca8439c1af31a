/*
 * Binds a list of FeedbackTransactionBean objects to rows inflated from item_feedback_trx. getView
 * keeps each row's six TextViews in a ViewHolder stored as the row's tag, so a recycled row skips
 * the findViewById lookups. The constructor keeps a reference to the caller's list rather than a
 * copy, so later edits to that list change what getCount and getView report.
 */
package com.vallelia.cms.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.vallelia.cms.R;
import com.vallelia.cms.beans.FeedbackTransactionBean;

import java.util.List;

/**
 * List adapter for the transactions awaiting feedback: one row per transaction with its number,
 * type, system and deposited amounts, CE name and status. Row positions are list indexes.
 */
public class FeedbackTrxAdapter extends BaseAdapter {

    /**
     * Must not be null, since getCount calls size() on it.
     */
    private List<FeedbackTransactionBean> listTransactions;
    private Context mContext;

    public FeedbackTrxAdapter(List<FeedbackTransactionBean> listTransactions, Context mContext) {
        super();
        this.listTransactions = listTransactions;
        this.mContext = mContext;
    }

    @Override
    public int getCount() {
        return listTransactions.size();
    }

    @Override
    public Object getItem(int position) {
        return listTransactions.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position itself serves as the id, so a row's id changes whenever the list is
        // reordered or an item is removed above it.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;
        // A null convertView means there is no row to recycle. The row is inflated with
        // attachToRoot false because the list view adds it itself, and its views are looked up
        // only this once.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_feedback_trx, parent, false);
            holder.tvTransactionNo = (TextView) convertView.findViewById(R.id.tv_transactionNo);
            holder.tvType = (TextView) convertView.findViewById(R.id.tv_trx_type);
            holder.tvAmountPerSystem = (TextView) convertView.findViewById(R.id.tv_amountPerSystem);
            holder.tvAmountDeposited = (TextView) convertView.findViewById(R.id.tv_amountDeposited);
            holder.tvCEName = (TextView) convertView.findViewById(R.id.tv_ceName);
            holder.tvStatus = (TextView) convertView.findViewById(R.id.tv_status);
            convertView.setTag(holder);
        } else {
            // Every recycled row was built by the branch above, so its tag is always a ViewHolder.
            holder = (ViewHolder) convertView.getTag();
        }
        FeedbackTransactionBean transaction = listTransactions.get(position);
        holder.tvTransactionNo.setText(transaction.getTransactionNumber());
        // "CS" in any letter case is cash sales; every other type is cash loading.
        holder.tvType.setText("CS".equalsIgnoreCase(transaction.getTransType()) ? R.string.cash_sales : R.string.cash_loading);
        // The suffix is appended to the amount text as given, with no number formatting: "1500"
        // shows as "1500/-", and a null amount shows as "null/-".
        holder.tvAmountPerSystem.setText(transaction.getAmountPerSystem() + "/-");
        holder.tvAmountDeposited.setText(transaction.getAmountDesposited() + "/-");
        holder.tvCEName.setText(transaction.getCEName());
        holder.tvStatus.setText(transaction.getStatus());
        return convertView;
    }

    /**
     * Caches one row's views. It lives as long as the row view it is tagged on.
     */
    private class ViewHolder {
        TextView tvTransactionNo;
        TextView tvType;
        TextView tvAmountPerSystem;
        TextView tvAmountDeposited;
        TextView tvCEName;
        TextView tvStatus;
    }
}
