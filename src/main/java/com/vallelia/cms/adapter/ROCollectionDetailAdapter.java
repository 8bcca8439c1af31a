/*
 * Feeds an expandable list of collection records grouped under header titles. Each header string
 * is the key into the child map, so every lookup goes from the header list, to the map, to that
 * header's record list. Group rows show the header and, when present, the first record's
 * transaction id. Child rows show type, amount, detail id and status, and tapping a status shows
 * an alert whose message comes from the transaction status map loaded at construction.
 */
package com.vallelia.cms.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.vallelia.cms.AppController;
import com.vallelia.cms.R;
import com.vallelia.cms.beans.CollectionData;
import com.vallelia.cms.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ROCollectionDetailAdapter extends BaseExpandableListAdapter {


    private List<String> _listDataHeader; // header titles
    // child data keyed by header title
    private Map<String, ArrayList<CollectionData>> _listDataChild;
    private Context _context;
    /**
     * Maps a status code to its description and is read once from the application object. The
     * application context must be an AppController, or the constructor throws ClassCastException.
     */
    private HashMap<String, String> transactionStatusMasters;

    public ROCollectionDetailAdapter(Context context, ArrayList<String> listDataHeader,
                                     Map<String, ArrayList<CollectionData>> listChildData) {
        this._context = context;
        this._listDataHeader = listDataHeader;
        this._listDataChild = listChildData;
        transactionStatusMasters = ((AppController)context.getApplicationContext()).getListTransactionStatus();
    }

    @Override
    public Object getChild(int groupPosition, int childPosititon) {
        // Every header must have an entry in the child map. Otherwise the map returns null and
        // this call throws NullPointerException; the same holds for getChildrenCount and
        // getTransactionNumber.
        return this._listDataChild.get(this._listDataHeader.get(groupPosition))
                .get(childPosititon);
    }

    /**
     * Takes the transaction id of the group's first record, or an empty string when the group has
     * no records.
     */
    private String getTransactionNumber(int groupPosition) {
        String transactionNo = "";
        if (_listDataChild.get(this._listDataHeader.get(groupPosition)).size() > 0)
            transactionNo = _listDataChild.get(this._listDataHeader.get(groupPosition)).get(0).getTranactionID();
        return transactionNo;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public View getChildView(int groupPosition, final int childPosition,
                             boolean isLastChild, View convertView, ViewGroup parent) {

        final CollectionData childData = (CollectionData) getChild(groupPosition, childPosition);
        // A fresh holder is built on each call, but recycled rows replace it with the one stored
        // as their tag.
        ChildHolder holder = new ChildHolder();
        if (convertView == null) {
            LayoutInflater infalInflater = (LayoutInflater) this._context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = infalInflater.inflate(R.layout.item_collection_detail_child, null);
            holder.tvType = (TextView) convertView.findViewById(R.id.tv_trx_type);
            holder.tvAmount = (TextView) convertView.findViewById(R.id.tv_amount);
            holder.tvDetailId = (TextView) convertView.findViewById(R.id.tv_detailId);
            holder.tvStatus = (TextView) convertView.findViewById(R.id.tv_status);
            convertView.setTag(holder);
        } else
            holder = (ChildHolder) convertView.getTag();

        // A type of "CS" in any letter case shows the cash sales label; every other value shows
        // cash loading.
        holder.tvType.setText(childData.getType().equalsIgnoreCase("CS") ? R.string.cash_sales : R.string.cash_loading);
        holder.tvAmount.setText(childData.getAmount() + "/-");
        // TextUtils.isEmpty treats null the same as empty, so both show the not-generated label.
        if (TextUtils.isEmpty(childData.getDetailID()))
            holder.tvDetailId.setText(_context.getResources().getString(R.string.not_generated));
        else
            holder.tvDetailId.setText("" + childData.getDetailID());
        // Concatenating with an empty string turns a null status into the text "null".
        holder.tvStatus.setText("" + childData.getStatus());
        // setOnClickListener replaces the previous listener on each bind, so the alert always uses
        // the record shown now. A status missing from the map gives a null message.
        holder.tvStatus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Utils.showAlert(_context,childData.getStatus(),transactionStatusMasters.get(childData.getStatus()));
            }
        });
        return convertView;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return this._listDataChild.get(this._listDataHeader.get(groupPosition)).size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return this._listDataHeader.get(groupPosition);
    }

    @Override
    public int getGroupCount() {
        return this._listDataHeader.size();
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded,
                             View convertView, ViewGroup parent) {
        String headerTitle = (String) getGroup(groupPosition);
        HeaderHolder holder;
        if (convertView == null) {
            LayoutInflater infalInflater = (LayoutInflater) this._context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = infalInflater.inflate(R.layout.item_collection_detail_header, null);
            holder = new HeaderHolder();
            holder.tv_header = (TextView) convertView.findViewById(R.id.tv_date);
            holder.tv_transaction = (TextView) convertView.findViewById(R.id.tv_transaction);
            convertView.setTag(holder);
        } else
            holder = (HeaderHolder) convertView.getTag();

        holder.tv_header.setText(headerTitle);
        String transactionNumber = getTransactionNumber(groupPosition);
        // The transaction line is shown only when the group has a non-blank number; a recycled
        // header is cleared otherwise.
        if (transactionNumber.trim().length() > 0)
            holder.tv_transaction.setText(_context.getResources().getString(R.string.tran_no) + transactionNumber);
        else
            holder.tv_transaction.setText("");
        return convertView;
    }

    @Override
    public boolean hasStableIds() {
        // Group and child ids are their positions, so they cannot be reported as stable.
        return false;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    private class HeaderHolder {
        TextView tv_header;
        TextView tv_transaction;
    }

    private class ChildHolder {
        TextView tvAmount, tvType, tvStatus, tvDetailId;
    }
}
