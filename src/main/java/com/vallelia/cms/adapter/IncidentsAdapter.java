/*
 * Binds a list of pending-incident beans to list rows, one row per bean in list order. getView
 * inflates a row once and caches its text views in a ViewHolder stored as the row's tag. On every
 * call it fills each view with a localized label followed by the bean's value. Fields with no
 * usable value show the label alone, and the COD date is reformatted through convertStringToDate
 * before display.
 */
package com.vallelia.cms.adapter;

import android.content.Context;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.vallelia.cms.R;
import com.vallelia.cms.beans.PendingIncidentBean;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class IncidentsAdapter extends BaseAdapter {

	/**
	 * Holds the list passed in by the caller; getCount, getItem and getView all read this same
	 * list.
	 */
	private ArrayList<PendingIncidentBean> listIncidents;
	/**
	 * Must be an AppCompatActivity, because getView casts it to one to reach its layout inflater;
	 * any other Context throws ClassCastException on the first row.
	 */
	private Context mContext;
	public IncidentsAdapter(ArrayList<PendingIncidentBean> listIncidents, Context mContext) {
		super();
		this.listIncidents = listIncidents;
		this.mContext = mContext;
	}

	@Override
	public int getCount() {
		return listIncidents.size();
	}

	@Override
	public Object getItem(int position) {
		return listIncidents.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so an id follows the slot, not the bean.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final ViewHolder holder;
		// On a row's first use, inflate it and look up its views once; recycled rows reuse the
		// holder saved as their tag.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = ((AppCompatActivity)mContext).getLayoutInflater().inflate(R.layout.item_incident, null);
			holder.tvAssignTo = (TextView) convertView.findViewById(R.id.tv_assign_to);
			holder.tvCatagory = (TextView) convertView.findViewById(R.id.tv_category);
			holder.tvIncidentId = (TextView) convertView.findViewById(R.id.tv_incident_id);
			holder.tvIncidentType = (TextView) convertView.findViewById(R.id.tv_incident_type);
			holder.tvStatus = (TextView) convertView.findViewById(R.id.tv_status);
			holder.tvTitle = (TextView) convertView.findViewById(R.id.tv_title);
			holder.tv_cod_date = (TextView) convertView.findViewById(R.id.tv_cod_date);
			holder.tv_trans_id = (TextView) convertView.findViewById(R.id.tv_trans_id);
			holder.tv_ro_id = (TextView) convertView.findViewById(R.id.tv_ro_id);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}
		holder.tvAssignTo.setText(mContext.getResources().getString(R.string.incident_assign_to)+listIncidents.get(position).getINCAssignedTO());
		holder.tvIncidentType.setText(mContext.getResources().getString(R.string.incident_type)+listIncidents.get(position).getINCType());
		holder.tvStatus.setText(mContext.getResources().getString(R.string.incident_status)+listIncidents.get(position).getINCStatus());
		holder.tvIncidentId.setText(mContext.getResources().getString(R.string.incident_id)+listIncidents.get(position).getIncidentID());
		holder.tvTitle.setText(mContext.getResources().getString(R.string.incident_title)+listIncidents.get(position).getINCTitle());
		// A null, empty or literal "null" COD date leaves only the label.
		if(listIncidents.get(position).getCODDate() == null || listIncidents.get(position).getCODDate().equals("") || listIncidents.get(position).getCODDate().equals("null") ){
			holder.tv_cod_date.setText(mContext.getResources().getString(R.string.incident_cod_date));
		}else{
			try {
				// The midnight time suffix is stripped and the remaining yyyy-MM-dd text is shown
				// as dd-MM-yyyy. If parsing throws, the stack trace is printed and the view's text
				// is not set in this call.
				holder.tv_cod_date.setText(mContext.getResources().getString(R.string.incident_cod_date)+convertStringToDate(listIncidents.get(position).getCODDate().replace("T00:00:00", "")));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		// A transaction id of "0" counts as absent, the same as null or empty.
		if(listIncidents.get(position).getTranactionID() == null || listIncidents.get(position).getTranactionID().equals("") || listIncidents.get(position).getTranactionID().equals("0")){
			holder.tv_trans_id.setText(mContext.getResources().getString(R.string.incident_trans_id));
		}else{
			holder.tv_trans_id.setText(mContext.getResources().getString(R.string.incident_trans_id)+listIncidents.get(position).getTranactionID());
		}
		if(listIncidents.get(position).getRO_ID() == null || listIncidents.get(position).getRO_ID().equals("") || listIncidents.get(position).getRO_ID().equals("null")){
			holder.tv_ro_id.setText(mContext.getResources().getString(R.string.incident_ro_id));
		}else{
			holder.tv_ro_id.setText(mContext.getResources().getString(R.string.incident_ro_id)+listIncidents.get(position).getRO_ID());
		}
		// The category view is hidden on every row.
		holder.tvCatagory.setVisibility(View.GONE);

		return convertView;
	}

	private class ViewHolder{
		TextView tvAssignTo;
		TextView tvPriority;
		TextView tv_cod_date;
		TextView tv_trans_id;
		TextView tvIncidentType;
		TextView tvCatagory;
		TextView tvStatus;
		TextView tvIncidentId;
		TextView tvTitle;
		TextView tv_ro_id;
	}

	/**
	 * Parses text with the pattern yyyy-MM-dd and returns the same day formatted as dd-MM-yyyy, so
	 * year-month-day comes back as day-month-year. The MM-dd-yyyy and yyyy-MM-dd renderings made
	 * along the way are only printed to standard output. Text that does not begin with a parsable
	 * date raises ParseException to the caller.
	 */
	public static String convertStringToDate(final String stringData) throws ParseException
	{
		String formetedDate;



		//Parse String to Date
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		Date myDate = sdf.parse(stringData);
		System.out.println(myDate);

		SimpleDateFormat sdf2 = new SimpleDateFormat("MM-dd-yyyy");
		formetedDate = sdf2.format(myDate);
		System.out.println(formetedDate);

		SimpleDateFormat sdf3 = new SimpleDateFormat("yyyy-MM-dd");
		formetedDate = sdf3.format(myDate);
		System.out.println(formetedDate);
		System.out.println(myDate);

		SimpleDateFormat sdf4 = new SimpleDateFormat("dd-MM-yyyy");
		formetedDate = sdf4.format(myDate);

		return formetedDate;
	}


}
