/*
 * Binds TransactionDetailResponse objects to rows inflated from item_transaction_list. It recycles
 * rows the same way FeedbackTrxAdapter does, with a ViewHolder kept in the row's tag. Each row
 * shows five fields, including the detail id and a single amount. Like that adapter, it holds the
 * caller's list by reference, so edits to that list show up in getCount and getView.
 */
package com.vallelia.cms.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.vallelia.cms.R;
import com.vallelia.cms.beans.TransactionDetailResponse;

import java.util.ArrayList;

/**
 * List adapter for transactions: one row per transaction with its number, detail id, type, amount
 * and status. Row positions are list indexes.
 */
public class TransactionListAdapter extends BaseAdapter {

    /**
     * Must not be null, since getCount calls size() on it.
     */
    private ArrayList<TransactionDetailResponse> listTransactions;
    private Context mContext;

    public TransactionListAdapter(ArrayList<TransactionDetailResponse> listTransactions, Context mContext) {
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
        // The id is the position, so it is not stable across changes to the list.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;
        // A row is only inflated and looked up when the list view has no row to recycle. Otherwise
        // the cached holder from the tag is reused.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_transaction_list, parent, false);
            holder.tvTransactionNo = (TextView) convertView.findViewById(R.id.tv_transactionNo);
            holder.tvDetailId = (TextView) convertView.findViewById(R.id.tv_detailId);
            holder.tvType = (TextView) convertView.findViewById(R.id.tv_trx_type);
            holder.tvAmount = (TextView) convertView.findViewById(R.id.tv_amount);
            holder.tvStatus = (TextView) convertView.findViewById(R.id.tv_status);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        TransactionDetailResponse transaction = listTransactions.get(position);
        holder.tvTransactionNo.setText(transaction.getTransactionNo());
        holder.tvDetailId.setText(transaction.getDetailId());
        // "CS" in any letter case is cash sales; every other type is cash loading.
        holder.tvType.setText("CS".equalsIgnoreCase(transaction.getTrxType()) ? R.string.cash_sales : R.string.cash_loading);
        // The amount text is shown as given plus the suffix, so "250" becomes "250/-" and a null
        // amount becomes "null/-".
        holder.tvAmount.setText(transaction.getAmount() + "/-");
        holder.tvStatus.setText(transaction.getTrxStatus());
        return convertView;
    }

    /**
     * Holds the five views bound by getView for one row.
     */
    private class ViewHolder {
        TextView tvTransactionNo;
        TextView tvDetailId;
        TextView tvType;
        TextView tvAmount;
        TextView tvStatus;
    }
}
