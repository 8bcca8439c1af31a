/*
 * Dialog that collects a numeric transaction password and remarks and sends a cancel-transaction
 * request. Proceed passes both trimmed fields to ROTransactionPasswordValidator, which calls back
 * onTransactionPasswordError, onRemarksError or onValidateViews. onValidateViews shows a progress
 * dialog and hands the stored user code, password and device IMEI, with the field text, to
 * CEAuthorizationTrxPresenter, which answers through onAuthTrxSuccess, onAuthTrxError or
 * onSessionExpired. Success shows an alert, and its OK press closes the dialog and reopens
 * MainActivity. Views are looked up in onActivityCreated, after onCreateView has inflated the
 * layout and the base class has cached mActivity.
 */
package com.vallelia.cms.dialogs;

import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.vallelia.cms.R;
import com.vallelia.cms.activity.MainActivity;
import com.vallelia.cms.beans.BaseResponse;
import com.vallelia.cms.interactors.AlertDialogListener;
import com.vallelia.cms.interactors.CEAuthoriseTrxInteractor;
import com.vallelia.cms.interactors.ROTransactionSummaryValidationInteractor;
import com.vallelia.cms.presenter.AlertDialogPresenter;
import com.vallelia.cms.presenter.CEAuthorizationTrxPresenter;
import com.vallelia.cms.presenter.ROTransactionPasswordValidator;
import com.vallelia.cms.utils.DataVaultHelper;
import com.vallelia.cms.utils.Utils;

public class CancelRequestDialogFragment extends BaseDialogFragment implements OnClickListener,
																				ROTransactionSummaryValidationInteractor,
																				CEAuthoriseTrxInteractor,
																				AlertDialogListener {

	private EditText et_transPassword, et_remarks;
	private Button btn_proceed, btn_cancel;
	private ImageView iv_close;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The layout is inflated before super.onCreateView so that view is already set. The base
		// call still applies fullscreen, activity caching and locale, and its null return is
		// ignored.
		view = inflater.inflate(R.layout.dialog_transaction_password,
				null);
		// The keyboard opens together with the dialog, so the password can be typed straight away.
		getDialog().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
		super.onCreateView(inflater, container, savedInstanceState);
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		init();
	}

	private void init() {
		
		iv_close = (ImageView) view.findViewById(R.id.img_close);
		iv_close.setOnClickListener(this);
		
		LinearLayout layout_header = (LinearLayout) view.findViewById(R.id.layout_header);
		layout_header.setVisibility(View.VISIBLE);
		
		et_transPassword = (EditText) view.findViewById(R.id.et_transactionPwd);
		et_transPassword.setHint(getResources().getString(R.string.trans_pass));
		// Caps the password at 9 characters, with any input beyond 9 truncated, and brings up the
		// digit-only number keyboard.
		InputFilter[] filterArray = new InputFilter[1];
		filterArray[0] = new InputFilter.LengthFilter(9);
		et_transPassword.setFilters(filterArray);
		et_transPassword.setInputType(InputType.TYPE_CLASS_NUMBER);
		et_remarks = (EditText) view.findViewById(R.id.et_remarks);
		
		btn_proceed = (Button) view.findViewById(R.id.btn_proceed);
		btn_proceed.setOnClickListener(this);
		btn_cancel = (Button) view.findViewById(R.id.btn_cancel);
		btn_cancel.setOnClickListener(this);		
		
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.img_close:
			dismiss();
			break;

		case R.id.btn_cancel:
			dismiss();			
			break;
			
		case R.id.btn_proceed:
			ROTransactionPasswordValidator validator = new ROTransactionPasswordValidator(mActivity, this);
			// Validation works on trimmed text, and its outcome arrives through one of the
			// callbacks below rather than as a return value.
			validator.validateViews(et_transPassword.getText().toString().trim(), et_remarks.getText().toString().trim());			
			break;
			
		default:
			break;
		}

	}

	@Override
	public void onTransactionPasswordError() {
		Utils.showAlert(mActivity, getString(R.string.blank_transaction_number_alert));
	}

	@Override
	public void onRemarksError() {
		Utils.showAlert(mActivity, getString(R.string.blank_transaction_remarks_alert));
	}

	@Override
	public void onValidateViews(String transPwd, String remarks) {
		// The progress dialog stays up until onAuthTrxSuccess or onAuthTrxError dismisses it; on
		// session expiry, logout dismisses it.
		Utils.showDialog(mActivity, getResources().getString(R.string.please_wait));
		DataVaultHelper dataVaultHelper = new DataVaultHelper(mActivity);
		String userCode = dataVaultHelper.getUserCode();
		String password = dataVaultHelper.getPassword();
		String imei = Utils.getImeiNo(mActivity);
		CEAuthorizationTrxPresenter presenter = new CEAuthorizationTrxPresenter(mActivity, this );
		presenter.initCancelTransactionRequest(userCode, password, imei, et_transPassword.getText().toString(), et_remarks.getText().toString());
	}

	@Override
	public void onSessionExpired(String error) {
		logout();
	}

	@Override
	public void onAuthTrxSuccess(BaseResponse data) {
		Utils.dismissDialog();
		try {
			AlertDialogPresenter alertDialogPresenter = new AlertDialogPresenter(mActivity);
			// Request code 1 is passed back to onOKPress and onCancelPress, and neither of them
			// checks it.
			alertDialogPresenter.setAlertDialogListener(1, this);
			alertDialogPresenter.showAlert(getResources().getString(R.string.success), data.getMessage(), false);
		}
		catch(Exception e){
			e.printStackTrace();
		}
		
	}

	@Override
	public void onAuthTrxError(String error) {
		Utils.dismissDialog();
		Utils.showAlert(mActivity, error );
	}

	@Override
	public void onOKPress(int requestCode) {
		// Closes this dialog, then opens MainActivity and finishes the current activity, so the
		// user lands on a fresh main screen.
		dismiss();
		Intent intent = new Intent(mActivity, MainActivity.class);
		startActivity(intent);
		mActivity.finish();
	}

	@Override
	public void onCancelPress(int requestCode) {}
	
}
