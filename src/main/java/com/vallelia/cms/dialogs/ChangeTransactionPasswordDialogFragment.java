/*
 * Dialog that sets a new transaction password in two stages. The change button shows a progress
 * dialog and sends the trimmed new and confirm values to ChangeTransactionPwdValidationPresenter.
 * When validation passes, onFinishingValidation re-reads the new password field and submits it
 * through ChangeTransactionPasswordPresenter. The progress dialog stays up across both stages
 * until onValidationFailed, onError or onSuccess dismisses it, or logout does on session expiry.
 * Views are bound in onActivityCreated, once the base class has cached mActivity.
 */
package com.vallelia.cms.dialogs;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.vallelia.cms.R;
import com.vallelia.cms.beans.LoginResponse;
import com.vallelia.cms.interactors.ChangeTransactionPwdInteractor;
import com.vallelia.cms.interactors.ForgetPwdInteractor;
import com.vallelia.cms.presenter.ChangeTransactionPasswordPresenter;
import com.vallelia.cms.presenter.ChangeTransactionPwdValidationPresenter;
import com.vallelia.cms.utils.Utils;

public class ChangeTransactionPasswordDialogFragment extends BaseDialogFragment implements
		OnClickListener, ChangeTransactionPwdInteractor, ForgetPwdInteractor {

	private Button btnChangePwd;
	private EditText edtNewPwd;
	private EditText edtconfirmPwd;
	private ImageView imgClose;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The layout is inflated before super.onCreateView so view exists; the base call's null
		// return is discarded.
		view = inflater.inflate(R.layout.dialog_change_transaction_password,
				null);
		getDialog().getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
		super.onCreateView(inflater, container, savedInstanceState);
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		init();
	}

	private void init() {
		// initView must run first, because initListener attaches click handlers to the views it
		// finds.
		initView();
		initListener();
	}

	private void initListener() {
		btnChangePwd.setOnClickListener(this);
		imgClose.setOnClickListener(this);

	}

	private void initView() {
		btnChangePwd = (Button) view.findViewById(R.id.btn_change_password);
		edtNewPwd = (EditText) view.findViewById(R.id.edt_new_password);
		edtconfirmPwd = (EditText) view.findViewById(R.id.edt_confirm_password);
		imgClose = (ImageView) view.findViewById(R.id.img_close);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.img_close:
			dismiss();
			break;

		case R.id.btn_change_password:
			changePassword();

		default:
			break;
		}
	}

	private void changePassword() {
		Utils.showDialog(mActivity, getResources().getString(R.string.loading));
		ChangeTransactionPwdValidationPresenter presenter = new ChangeTransactionPwdValidationPresenter(
				mActivity, this);
		presenter.changePwd(edtNewPwd.getText().toString().trim(), edtconfirmPwd
				.getText().toString().trim());

	}

	@Override
	public void onError(String errorMsg) {

		Utils.dismissDialog();
		Utils.showAlert(mActivity, errorMsg);

	}

	@Override
	public void onSuccess(LoginResponse loginResponse) {
		// Closes the progress and the form before showing the server message, which is shown on the activity.
		Utils.dismissDialog();
		dismiss();
		Utils.showAlert(mActivity, loginResponse.getMessage());
	}

	@Override
	public void onFinishingValidation() {
		// The network request starts only from this validation callback, never directly from the
		// button.
		initChangePasswordRequest();
		
	}
	
	private void initChangePasswordRequest(){
		ChangeTransactionPasswordPresenter presenter = new ChangeTransactionPasswordPresenter(mActivity, this);
		// Only the new password is sent; the confirm field is used only in the validation stage.
		presenter.executeRequest(edtNewPwd.getText().toString().trim());
	}

	@Override
	public void onValidationFailed(String msg) {
		Utils.dismissDialog();
		Utils.showAlert(mActivity, msg);
	}

	@Override
	public void onSessionExpired(String error) {
		logout();
	}
}
