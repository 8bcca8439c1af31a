/*
 * Dialog that requests a new password for a login id, prefilled from setUserName before the view
 * is built. The generate button shows a progress dialog and passes the trimmed id to
 * ForgetPwdPresenter, which replies through onValidationFailed, onError, onSuccess or
 * onSessionExpired. onSuccess checks the response flag: an "s" flag closes the dialog, while any
 * other flag keeps it open for another try. Both paths show the server message, or a generic
 * fallback when the message is blank.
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
import com.vallelia.cms.interactors.ForgetPwdInteractor;
import com.vallelia.cms.presenter.ForgetPwdPresenter;
import com.vallelia.cms.utils.Utils;

public class ForgetPasswordDialogFragment extends BaseDialogFragment implements
		OnClickListener, ForgetPwdInteractor {

	private Button btnGenerateNewPwd;
	private EditText edtLoginId;
	private String userName;
	private ImageView imgClose;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.dialog_forgot_password,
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
		// initView must run first, because initData and initListener use the views it finds.
		initView();
		initData();
		initListener();
	}

	private void initListener() {
		btnGenerateNewPwd.setOnClickListener(this);
		imgClose.setOnClickListener(this);

	}

	private void initData() {
		edtLoginId.setText(userName);

	}

	private void initView() {
		btnGenerateNewPwd = (Button) view
				.findViewById(R.id.btn_generate_password);
		edtLoginId = (EditText) view.findViewById(R.id.edt_login_id);
		imgClose = (ImageView) view.findViewById(R.id.img_close);

	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.img_close:
			dismiss();
			break;

		case R.id.btn_generate_password:
			generateNewPassword();
			break;

		default:
			break;
		}

	}

	private void generateNewPassword() {
		// Every reply callback dismisses this progress dialog, either directly or through logout.
		Utils.showDialog(mActivity, getResources().getString(R.string.loading));
		ForgetPwdPresenter presenter = new ForgetPwdPresenter(mActivity, this);
		presenter.forgetPwd(edtLoginId.getText().toString().trim());

	}

	/**
	 * Takes effect only if called before onActivityCreated, since initData copies userName into
	 * the field once.
	 */
	public void setUserName(String loginId) {

		userName = loginId;
	}

	@Override
	public void onError(String errorMsg) {
		Utils.dismissDialog();
		Utils.showAlert(mActivity, errorMsg);
	}

	@Override
	public void onSuccess(LoginResponse result) {
		Utils.dismissDialog();
		// The comparison ignores case, so "S" also counts as success; the flag must not be null.
		if(result.getFlag().equalsIgnoreCase("s")){
			dismiss();
			// A null or blank message falls back to the generic something-went-wrong string.
			if (!Utils.isNullOrBlank(result.getMessage())) {
				Utils.showAlert(mActivity, result.getMessage());
			} else
				Utils.showAlert(mActivity,
						getResources().getString(R.string.something_went_wrong_alert));
		}
		else
		{
			if (!Utils.isNullOrBlank(result.getMessage())) {
				Utils.showAlert(mActivity, result.getMessage());
			} else
				Utils.showAlert(mActivity,
						getResources().getString(R.string.something_went_wrong_alert));
		}
		
	}

	@Override
	public void onValidationFailed(String msg) {
		Utils.dismissDialog();
		Utils.showAlert(mActivity, msg);

	}

	@Override
	public void onSessionExpired(String msg) {
		logout();		
	}

}
