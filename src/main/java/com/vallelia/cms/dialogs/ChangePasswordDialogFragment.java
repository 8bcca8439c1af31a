/*
 * Dialog for changing the login password. The login id field is prefilled from setUserName, and
 * the old, new and confirm fields are read when the change button is pressed. changePassword shows
 * a progress dialog and passes all four trimmed values to ChangePwdPresenter, which reports back
 * through onValidationFailed, onError, onSuccess or onSessionExpire. On success the
 * PwdChangedListener given to setListener is told to clear its password, the dialog closes and the
 * server message is shown. setUserName must come before onActivityCreated, and setListener before
 * a success reply arrives.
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
import com.vallelia.cms.interactors.ChangePwdInteractor;
import com.vallelia.cms.interactors.PwdChangedListener;
import com.vallelia.cms.presenter.ChangePwdPresenter;
import com.vallelia.cms.utils.Utils;

public class ChangePasswordDialogFragment extends BaseDialogFragment implements
		OnClickListener, ChangePwdInteractor {

	private Button btnChangePwd;
	private EditText edtLoginId;
	private EditText edtOldPwd;
	private EditText edtNewPwd;
	private EditText edtconfirmPwd;
	private String userName;
	private ImageView imgClose;
	private PwdChangedListener listener;

	/**
	 * onSuccess calls this listener with no null check, so it has to be set before a successful
	 * change.
	 */
	public void setListener(PwdChangedListener listener) {
		this.listener = listener;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.dialog_change_password,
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
		// Order matters: views must be found before initData fills the login id and before
		// initListener attaches the click handlers.
		initView();
		initData();
		initListener();
	}

	private void initListener() {
		btnChangePwd.setOnClickListener(this);
		imgClose.setOnClickListener(this);

	}

	private void initData() {
		edtLoginId.setText(userName);

	}

	private void initView() {
		btnChangePwd = (Button) view.findViewById(R.id.btn_change_password);
		edtLoginId = (EditText) view.findViewById(R.id.edt_login_id);
		edtOldPwd = (EditText) view.findViewById(R.id.edt_old_password);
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
			break;

		default:
			break;
		}
	}

	private void changePassword() {
		// The progress dialog is shown before validation, so every callback, including
		// onValidationFailed, has to dismiss it.
		Utils.showDialog(mActivity, getResources().getString(R.string.loading));
		ChangePwdPresenter presenter = new ChangePwdPresenter(mActivity, this);
		presenter.changePwd(edtLoginId.getText().toString().trim(), edtOldPwd
				.getText().toString().trim(), edtNewPwd.getText().toString()
				.trim(), edtconfirmPwd.getText().toString().trim());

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
	public void onSuccess(String successMsg) {
		Utils.dismissDialog();
		// clearPassword runs on the host before this dialog closes.
		listener.clearPassword();
		dismiss();
		// The alert is attached to mActivity and shown after dismiss, so it stays on screen after
		// this dialog is gone.
		Utils.showAlert(mActivity, successMsg);

	}

	@Override
	public void onValidationFailed(String msg) {
		Utils.dismissDialog();
		Utils.showAlert(mActivity, msg);
	}

	@Override
	public void onSessionExpire(String msg) {
		logout();
		
	}

}
