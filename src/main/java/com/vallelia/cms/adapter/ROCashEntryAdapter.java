/*
 * Shows one editable row per note denomination and keeps a running cash total. Each row's text
 * watcher writes the typed quantity and its computed amount back into the denomination list.
 * onDenominationUpdate then sums every row's amount and reports the total, the list and the edited
 * position to the owning ROCashEntryFragment.
 */
package com.vallelia.cms.adapter;

import android.content.Context;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.TextView;

import com.vallelia.cms.R;
import com.vallelia.cms.beans.DenominationMasterResponse;
import com.vallelia.cms.fragment.ROCashEntryFragment;

import java.util.ArrayList;

public class ROCashEntryAdapter extends BaseAdapter {

	private ArrayList<DenominationMasterResponse> listNotes;
	private Context mContext;
	/**
	 * Receives every total update; each edit calls it, so it must not be null.
	 */
	private ROCashEntryFragment roFragment;
	public ROCashEntryAdapter(ROCashEntryFragment roFragment,ArrayList<DenominationMasterResponse> listNotes, Context mContext) {
		super();
		this.listNotes = listNotes;
		this.mContext = mContext;
		this.roFragment = roFragment;
	}

	@Override
	public int getCount() {
		return listNotes.size();
	}

	@Override
	public Object getItem(int position) {
		return listNotes.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = ((AppCompatActivity) mContext).getLayoutInflater().inflate(R.layout.item_ro_cash_collection, null);
			holder.tv_noteAmount = (TextView) convertView.findViewById(R.id.tv_noteLbl);
			holder.tv_totalAmount = (EditText) convertView.findViewById(R.id.tv_totalNoteAmount);
			holder.et_enteredAmount = (EditText) convertView.findViewById(R.id.et_noteEntered);
			holder.et_enteredAmount.setTag(listNotes.get(position));
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}
		// The holder records the row's current position on every bind. The watcher captures the
		// holder, so it updates the bean shown now rather than the one the recycled row first
		// held.
		holder.ref = position;
		holder.tv_noteAmount.setText(listNotes.get(position).getnoteValue()+" X ");
		holder.et_enteredAmount.setText(String.valueOf(listNotes.get(position).getQuantity()));
		holder.et_enteredAmount.setSelection(String.valueOf(listNotes.get(position).getQuantity()).length());
		holder.tv_totalAmount.setText(String.valueOf(listNotes.get(position).getFinalAmount()));
		final ViewHolder finalHolder = holder;
		holder.et_enteredAmount.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// Blank or whitespace-only text counts as a quantity of zero and an amount of 0.0.
				// Otherwise the untrimmed text is parsed as an int, and any non-digit text makes
				// Integer.valueOf throw NumberFormatException.
				if (s.toString().trim().length()!=0){
					String textWriten = s.toString();
					// The multiplier is getNoteId parsed as a double. For example, typing 3 when
					// it returns "500" stores quantity 3 and amount 1500.0.
					double currPrice = Double.valueOf(listNotes.get(finalHolder.ref).getNoteId());
					double extPrice  = Integer.valueOf(textWriten) * currPrice;
					listNotes.get(finalHolder.ref).setQuantity(Integer.valueOf(textWriten));
					listNotes.get(finalHolder.ref).setFinalAmount(extPrice);
				}else{
					double currPrice = Double.valueOf(listNotes.get(finalHolder.ref).getNoteId());
					double extPrice  = Integer.valueOf("0") * currPrice;
					listNotes.get(finalHolder.ref).setQuantity(Integer.valueOf("0"));
					listNotes.get(finalHolder.ref).setFinalAmount(extPrice);
				}
				onDenominationUpdate(finalHolder.ref);
			}
		});
		return convertView;
	}

	/**
	 * Recomputes the total from every bean instead of adjusting by a difference, so the result
	 * matches the list after any edit. Amounts of 1500.0 and 200.0 give the string "1700.0/-".
	 */
	public void onDenominationUpdate(int currentPosition) {
		double totalAmount = 0;
		for(int i = 0;i<listNotes.size();i++){
			double finalAmount = listNotes.get(i).getFinalAmount();
			totalAmount= totalAmount+finalAmount;
		}
		roFragment.updateCashCollectedAmount(totalAmount+"/-",listNotes,currentPosition);
	}

	/**
	 * Returns the same list object that the watchers modify.
	 */
	public ArrayList<DenominationMasterResponse> getAdapterList(){
		return listNotes;
	}

	private class ViewHolder{
		TextView tv_noteAmount;
		EditText tv_totalAmount;
		EditText et_enteredAmount;
		int ref;
	}

}
