/*
 * Builds a list adapter that shows each given reason text in its own row. Inflated rows are reused
 * through a ViewHolder stored as the row's tag.
 */
package com.vallelia.cms.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.vallelia.cms.R;

public class ReasonAdapter {

	@SuppressWarnings("unchecked")
	public static ListAdapter getReasonAdapter(final Context mContext, final CharSequence [] items)
	{

		ListAdapter adapter = new ArrayAdapter<CharSequence> (mContext,  
				R.layout.item_reason_dialog_row, items) {
			Drawable icon;
			// Belongs to the adapter instance and is reassigned on every getView call, so it
			// refers only to the row being bound at that moment.
			ViewHolder holder;
			@Override  
			public View getView(int position, View convertView, ViewGroup parent) {

				LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

				// New rows are inflated and their text view cached; recycled rows fetch the cached
				// holder from their tag.
				if (convertView == null){
					convertView = inflater.inflate(R.layout.item_reason_dialog_row, null);
					holder = new ViewHolder();

					holder.title = (TextView) convertView.findViewById(R.id.tv_reason);

					convertView.setTag(holder);
				} else {  
					holder = (ViewHolder) convertView.getTag();    
				}

				holder.title.setText(items[position]);

				return convertView;  
			}

			class ViewHolder {   
				TextView title;
			}  
		};

		return adapter;
	}

}
