package com.vallelia.cms.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.vallelia.cms.AppController;
import com.vallelia.cms.R;
import com.vallelia.cms.adapter.ROCashEntryAdapter;
import com.vallelia.cms.beans.DenominationMasterResponse;
import com.vallelia.cms.enums.CashType;
import com.vallelia.cms.interactors.AlertDialogListener;
import com.vallelia.cms.interactors.ROCashEntryValidateInteractor;
import com.vallelia.cms.interactors.SaveDenominationInteractor;
import com.vallelia.cms.presenter.AlertDialogPresenter;
import com.vallelia.cms.presenter.ROSaveDenominationPresenter;
import com.vallelia.cms.presenter.ROValidateCashEntryPresenter;
import com.vallelia.cms.utils.DataVaultHelper;
import com.vallelia.cms.utils.Utils;

import java.util.ArrayList;

/**
 * Denomination entry. The collected total is compared with the expected cash amount, saved, and
 * the flow continues to the cash shortage screen.
 */
public class ROCashEntryFragment extends BaseFragment implements View.OnClickListener,
		ROCashEntryValidateInteractor, SaveDenominationInteractor, AlertDialogListener, TextWatcher {
	
	/**
	 * The request code tells onOKPress which dialog was confirmed. Shortage and excess alerts
	 * share RC_DENOMINATION_CASH_SHORT_ALERT, so OK on either saves anyway.
	 */
	public static final int RC_DENOMINATION_CASH_SHORT_ALERT = 0;
	public static final int RC_DENOMINATION_SAVE_SUCCESS = 1;
	public static final int RC_DENOMINATION_SAVE_ERROR = 2;
	public static final int RC_CASH_COLLECTED_ERROR = 3;

	private View view;

	private LinearLayout listView;

	private TextView tv_cashSales,tv_cashSaleLbl;

	private EditText et_cashAmount,et_userEnteredAmt;

	private AppCompatActivity mActivity;

	private AppController appController;

	private String transNo, detailId;

	private ROCashEntryAdapter roCashEntryAdapter;

	private CashType cashType = CashType.CASH_SALES;

	private String cashAmt = "0";

	private ArrayList<DenominationMasterResponse> listDenominations = new ArrayList<>();

	private Boolean IsRefresh = false;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		this.mActivity = (AppCompatActivity) activity;
		appController = (AppController) mActivity.getApplicationContext();
		transNo = appController.getTransNo();
		listDenominations = appController.getListDenominations();
	}

	@Override
	public void onPause() {
		super.onPause();
		// Only leaving the screen arms the rebuild in onResume, whose updateListView zeroes all
		// quantities. A pause of the activity alone (screen lock, another app) keeps the entered
		// counts.
		IsRefresh = isRemoving();
	}

	@Override
	public void onResume() {
		super.onResume();
		if (IsRefresh) {
			IsRefresh = false;
			/*Refresh your stuff here*/
			ROCashEntryFragment roCashEntryFragment = new ROCashEntryFragment();
			roCashEntryFragment.setArguments(getArguments());
			inflateFragmentToContainer(roCashEntryFragment);
		}

	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
	}

	@Override
	@Nullable
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		if (view == null) {
			view = inflater.inflate(R.layout.fragment_ro_cash_entry, null);
			listView = (LinearLayout) view.findViewById(R.id.recyclerView);
			Button btn_proceedROConfirmation = (Button) view.findViewById(R.id.btn_proceedROConfirmation);
			btn_proceedROConfirmation.setOnClickListener(this);

			// Cash type and amount are taken from the arguments only when coming from the
			// transaction list. Otherwise CASH_SALES and "0" apply.
			if(getArguments() != null && getArguments().containsKey("IS_FROM_TRANSACTION_LIST")) {
				cashType = CashType.getCashType(getArguments().getString("TRANS_TYPE"));
				cashAmt = getArguments().getString("CASH_AMOUNT");
			}
			setHasOptionsMenu(true);
			updateListView(listDenominations);
		}
		return view;
	}

	/**
	 * This method is used to update listView
	 *
	 * @param listDenominations
	 */
	private void updateListView(ArrayList<DenominationMasterResponse> listDenominations) {
		roCashEntryAdapter = new ROCashEntryAdapter(this, listDenominations, mActivity);
		for (int i = 0; i < listDenominations.size(); i++) {
			// update denomination values according by setting quantity and final amount to 0
			listDenominations.get(i).setQuantity(0);
			listDenominations.get(i).setFinalAmount(0.0);
			// Row i of listView matches index i of the list; updateListChild relies on this.
			listView.addView(roCashEntryAdapter.getView(i, null, null));
		}
		getHeaderView();
	}

	/**
	 * This method is used to set header view
	 */
	public void getHeaderView() {
		

		tv_cashSales = (TextView) view.findViewById(R.id.tv_cashSaleAmount);
		// The expected amount is shown with a "/-" suffix, e.g. "1500/-", and that text is what
		// gets compared later.
		tv_cashSales.setText(cashAmt + "/-");

		tv_cashSaleLbl =  (TextView) view.findViewById(R.id.tv_cashSaleLbl);
		if(CashType.getGenericName(cashType).equals("Cash Loading"))
		{
			tv_cashSaleLbl.setText(getResources().getString(R.string.cash_loading));
		}
		else
		{
			tv_cashSaleLbl.setText(getResources().getString(R.string.cash_sales));
		}
		tv_cashSaleLbl.setOnClickListener(this);

		et_userEnteredAmt = (EditText) view.findViewById(R.id.et_cashAmountLbl1);
		et_cashAmount = (EditText) view.findViewById(R.id.et_cashAmountLbl);
		// Starts at "0.0/-" and is not editable; only updateCashCollectedAmount changes it.
		et_cashAmount.setText(0.0 + "/-");
		et_cashAmount.setEnabled(false);
	}

	/**
	 * This method is update cash collected amount
	 *
	 * @param cashCollectedAmt                     - cash collected amount
	 * @param listDenominationsUpdated             - updated list of denominations
	 * @param selectedPosition - selected position of item which has been clicked
	 */
	public void updateCashCollectedAmount(String cashCollectedAmt, ArrayList<DenominationMasterResponse> listDenominationsUpdated, int selectedPosition) {
		et_cashAmount.setText(cashCollectedAmt);
		ArrayList<DenominationMasterResponse> tempList = new ArrayList<>();
		// Copying first keeps this correct when the updated list is the same object as
		// listDenominations. Clearing it directly would empty the source before addAll.
		tempList.addAll(listDenominationsUpdated);
		listDenominations.clear();
		listDenominations.addAll(tempList);
		updateListChild(listDenominations, selectedPosition);
	}

	/**
	 * This method is used to update item in listView which has been clicked
	 *
	 * @param listDenominationsUpdated - updated list of denominations
	 * @param selectedPosition- selected position of item which has been clicked
	 */
	private void updateListChild(ArrayList<DenominationMasterResponse> listDenominationsUpdated, int selectedPosition) {
		// Assumes each row's child 1 is a layout whose child 1 is the row total EditText.
		LinearLayout row = (LinearLayout) listView.getChildAt(selectedPosition);
		LinearLayout rightLayout = (LinearLayout) row.getChildAt(1);
		EditText totalAmount = (EditText) rightLayout.getChildAt(1);
		totalAmount.setText(String.valueOf(listDenominationsUpdated.get(selectedPosition).getFinalAmount()));
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.btn_proceedROConfirmation:
				checkCashDifferenceToProcess();
				break;
		}
	}

	/**
	 * This method is used to validate the cash collected amount before processing
	 */
	private void checkCashDifferenceToProcess() {
		String cashCollectedAmt = et_cashAmount.getText().toString();
		et_userEnteredAmt.addTextChangedListener(this);
		String userEnteredAmt = et_userEnteredAmt.getText().toString();
		ROValidateCashEntryPresenter cashEntryValidatePresenter = new ROValidateCashEntryPresenter(mActivity, this);
		cashEntryValidatePresenter.validateCashCollectedAmount(cashCollectedAmt, userEnteredAmt);
	}

	@Override
	public void onErrorValidatingCashCollected(String errorMsg) {
		Utils.showAlert(mActivity, errorMsg);
	}

	@Override
	public void onValidatingCashCollected() {
		ROValidateCashEntryPresenter cashEntryValidatePresenter = new ROValidateCashEntryPresenter();
		double cashDifference = cashEntryValidatePresenter.checkCashDifference(tv_cashSales.getText().toString(),
				et_cashAmount.getText().toString());
		 /*if cashDifference > 0 then Go for cash shortage scene
		          <0 then Go for excess cash */
		if (cashDifference > 0) {
			String shortCash = String.format(getString(R.string.alert_short_cash), String.valueOf(cashDifference));
			showAlertDialog(RC_DENOMINATION_CASH_SHORT_ALERT, getResources().getString(R.string.cash_shortage), shortCash, true);
		} else if (cashDifference < 0) {
			String excessCash = String.format(getString(R.string.alert_excess_cash), String.valueOf(cashDifference));
			// Every '-' in the message is removed, so a difference of -50.0 is shown as 50.0.
			if (excessCash.contains("-")) {
				excessCash = excessCash.replace("-", "");
			}
			showAlertDialog(RC_DENOMINATION_CASH_SHORT_ALERT, getResources().getString(R.string.excess_cash_alert), excessCash, true);
		} else {
			/*Cash amount matches to process further*/
			initSaveDenominationRequest();
		}
	}

	/**
	 * This method is used to hit denomination save web api
	 */
	private void initSaveDenominationRequest() {
		Utils.showDialog(mActivity, getResources().getString(R.string.please_wait));
		DataVaultHelper dataVaultHelper = new DataVaultHelper(mActivity);
		String loginId = dataVaultHelper.getLoginId();
		String password = dataVaultHelper.getPassword();
		String grandTotal = et_cashAmount.getText().toString();
		// Re-read before each save; onDenominationSaved then replaces it with the id the server
		// returns.
		detailId = appController.getDetailId();
		ROSaveDenominationPresenter saveDenomPres = new ROSaveDenominationPresenter(mActivity, this);
		saveDenomPres.initMasterDataRequest(loginId, password, Utils.getImeiNo(mActivity), transNo, grandTotal,
				CashType.getCashTypeString(cashType), detailId, roCashEntryAdapter.getAdapterList());
	}

	/**
	 * This method will be called when denominations have been saved successfully
	 *
	 * @param successMsg - success message
	 * @param detailId   - detail id
	 */
	@Override
	public void onDenominationSaved(String successMsg, String detailId) {
		Utils.dismissDialog();
		this.detailId = detailId;
		showAlertDialog(RC_DENOMINATION_SAVE_SUCCESS, getResources().getString(R.string.success), successMsg, false);
	}

	/**
	 * This method will be called on any error occurred while performing any operation
	 *
	 * @param errorMsg
	 */
	@Override
	public void onDenominationError(String errorMsg) {
		Utils.dismissDialog();
		showAlertDialog(RC_DENOMINATION_SAVE_ERROR, getResources().getString(R.string.error), errorMsg, false);
	}

	/**
	 * This method is used to show alert dialog
	 *
	 * @param requestCode
	 * @param title
	 * @param msg
	 * @param isCancelRequired
	 */
	private void showAlertDialog(int requestCode, String title, String msg, boolean isCancelRequired) {
		try {
			AlertDialogPresenter mAlertDialog = new AlertDialogPresenter(mActivity);
			mAlertDialog.setAlertDialogListener(requestCode, this);
			mAlertDialog.showAlert(title, msg, isCancelRequired);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * This callback method will be called when someone clicks ok button on alert dialog box
	 *
	 * @param requestCode
	 */
	@Override
	public void onOKPress(int requestCode) {
		switch (requestCode) {
			case RC_DENOMINATION_CASH_SHORT_ALERT:
				// hitting denomination web service
				initSaveDenominationRequest();
				break;
			case RC_DENOMINATION_SAVE_SUCCESS:
				{
					String cashSalesAmt = tv_cashSales.getText().toString();
					String cashEnteredByUser = et_cashAmount.getText().toString();
					ROValidateCashEntryPresenter cashEntryValidatePresenter = new ROValidateCashEntryPresenter();
					// The difference is recomputed from the current fields and passed on even when
					// it is zero.
					double cashDifference = cashEntryValidatePresenter.checkCashDifference(cashSalesAmt, cashEnteredByUser);
					navigateToReasonFragment(cashDifference);
					break;
				}
			case RC_CASH_COLLECTED_ERROR:
				// Confirming this alert closes the whole activity, not just this screen.
				mActivity.finish();
				break;
		}
	}

	/**
	 * This method is used to navigate to reason fragment
	 *
	 * @param cashDifference
	 */
	private void navigateToReasonFragment(double cashDifference) {
		// Must run before navigating: the signature screen reads detail id, cash type and total
		// amount from AppController.
		saveDataInApp();
		ROCashShortageFragment roCashShortageFragment = new ROCashShortageFragment();
		roCashShortageFragment.setArguments(getValuesBundle(cashDifference));
		inflateFragmentToContainer(roCashShortageFragment);
	}

	/**
	 * This method is used to save required data in app controller
	 */
	private void saveDataInApp() {
		appController.setDetailId(detailId);
		// The generic name is stored, e.g. "Cash Loading", and is what the signature note
		// displays.
		appController.setCashType(CashType.getGenericName(cashType));
		appController.setTotalAmountDeposited(et_cashAmount.getText().toString());
	}

	/**
	 * This method is used to get values bundle
	 * @param cashDifference -  difference between cashAmount and cash collected amount
	 * @return - instance of Bundle
	 */
	private Bundle getValuesBundle(double cashDifference) {
		Bundle bundle = new Bundle();
		bundle.putBoolean("IS_CASH_SALES", (cashType == CashType.CASH_SALES));// if cashType is cashsales else cashloading
		bundle.putString("CASH_SALES_AMOUNT", tv_cashSales.getText().toString());//cash sales amount
		bundle.putString("CASH_AMOUNT_BY_RO", et_cashAmount.getText().toString());//cash collected amount
		bundle.putDouble("CASH_DIFFERENCE", cashDifference);
		return bundle;
	}

	@Override
	public void onCancelPress(int requestCode) {
		//do nothing
	}

	@Override
	public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
		// Keeps the cursor at the end of the text before each edit.
		et_userEnteredAmt.setSelection(et_userEnteredAmt.getText().toString().length());
	}

	@Override
	public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

	}

	@Override
	public void afterTextChanged(Editable editable) {
		// Empty input is left alone. The watcher is removed around setText so that setText does
		// not call back into it; the cursor is then moved back to the end.
		if(editable.toString().trim().length()>0) {
			et_userEnteredAmt.removeTextChangedListener(this);
			et_userEnteredAmt.setText(editable.toString());
			et_userEnteredAmt.setSelection(et_userEnteredAmt.getText().toString().length());
			et_userEnteredAmt.addTextChangedListener(this);
		}
	}

	@Override
	public void onSessionExpired(String error) {
		logout();
	}
}
