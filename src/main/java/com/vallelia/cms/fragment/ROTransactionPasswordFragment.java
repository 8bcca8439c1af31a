/*
 * Collects a transaction password and remarks to approve or reject a transaction. The arguments
 * pick the mode: the IS_REJECT_TRANSACTION key shows a rejection-reason picker and makes
 * IS_ZERO_PIS required. Security and TransMode are passed through to the request. Proceed runs
 * ROTransactionPasswordValidator, which reports back through the interface callbacks. On valid
 * input, CEAuthorizationTrxPresenter sends either "A" with "NA" or "D" with the chosen rejection
 * code. A success alert's OK restarts MainActivity, and any pause leads to a fresh instance on
 * resume.
 */
package com.vallelia.cms.fragment;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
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
import com.vallelia.cms.activity.MainActivity;
import com.vallelia.cms.beans.BaseResponse;
import com.vallelia.cms.beans.RejectionReasonResponse;
import com.vallelia.cms.enums.UserType;
import com.vallelia.cms.interactors.AlertDialogListener;
import com.vallelia.cms.interactors.CEAuthoriseTrxInteractor;
import com.vallelia.cms.interactors.ROTransactionSummaryValidationInteractor;
import com.vallelia.cms.presenter.AlertDialogPresenter;
import com.vallelia.cms.presenter.CEAuthorizationTrxPresenter;
import com.vallelia.cms.presenter.ROTransactionPasswordValidator;
import com.vallelia.cms.utils.DataVaultHelper;
import com.vallelia.cms.utils.Utils;

import java.util.ArrayList;

public class ROTransactionPasswordFragment extends BaseFragment implements View.OnClickListener, ROTransactionSummaryValidationInteractor, CEAuthoriseTrxInteractor, AlertDialogListener {

    private AppCompatActivity mActivity;
    private View view;
    private boolean isFromRejectionList = false;
    private TextView tv_selectRejectReason;
    private ArrayList<RejectionReasonResponse> listRejection = new ArrayList<>();
    /**
     * Stays -1 until a reason is chosen, and indexes listRejection.
     */
    private int selectedItem = -1;
    /**
     * Set on every pause, so each resume after a pause replaces the fragment. This clears the
     * entered password, remarks and chosen reason.
     */
    private Boolean IsRefresh = false;
    private boolean isZeroPis;
    private String security, transMode;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mActivity = (AppCompatActivity) activity;
    }

    @Override
    public void onPause() {
        super.onPause();
        IsRefresh = true;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (IsRefresh) {
            IsRefresh = false;
            ROTransactionPasswordFragment roTransactionPasswordFragment = new ROTransactionPasswordFragment();
            roTransactionPasswordFragment.setArguments(getArguments());
            inflateFragmentToContainer(roTransactionPasswordFragment);
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        if (view == null) {
            view = inflater.inflate(R.layout.dialog_transaction_password, null);
            if (getArguments() != null) {
                // Rejection mode depends on whether the key is present, not on its value.
                isFromRejectionList = getArguments().containsKey("IS_REJECT_TRANSACTION");
                if (isFromRejectionList) {
                    // When the rejection key is present, IS_ZERO_PIS must hold a Boolean, because
                    // a missing value would be unboxed from null and throw.
                    isZeroPis = (Boolean) getArguments().get("IS_ZERO_PIS");
                }
                security = getArguments().getString("Security");
                transMode = getArguments().getString("TransMode");
                if (isFromRejectionList) {
                    LinearLayout layout_rejectionContainer = (LinearLayout) view.findViewById(R.id.layout_rejectionContainer);
                    layout_rejectionContainer.setVisibility(View.VISIBLE);
                    tv_selectRejectReason = (TextView) view.findViewById(R.id.tv_selectRejectionReason);
                    tv_selectRejectReason.setOnClickListener(this);
                }
            }
            // Built in both modes; when not rejecting, isZeroPis keeps its default of false.
            listRejection = RejectionReasonResponse.getRejectionList(UserType.RO, isZeroPis, getActivity());
            Button btn_proceed = (Button) view.findViewById(R.id.btn_proceed);
            btn_proceed.setOnClickListener(this);
        }
        setHasOptionsMenu(true);
        return view;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_proceed:
                initViewsValidation();
                break;
            case R.id.tv_selectRejectionReason:
                showReasonList();
                break;
        }
    }

    private void showReasonList() {

        // Each item has the same index as its entry in listRejection, so selectedItem maps
        // straight back to the rejection code in onValidateViews.
        final CharSequence[] items = new CharSequence[listRejection.size()];
        for (int i = 0; i < listRejection.size(); i++) {
            items[i] = listRejection.get(i).getRejectionReason();
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
        builder.setTitle(getResources().getString(R.string.reason_reject));
        builder.setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int item) {
                selectedItem = item;
                tv_selectRejectReason.setText(items[item]);
            }
        });
        AlertDialog alert = builder.create();
        alert.show();
    }

    private void initViewsValidation() {
        EditText et_transPwd = (EditText) view.findViewById(R.id.et_transactionPwd);
        String transactionPwd = et_transPwd.getText().toString();
        EditText et_remarks = (EditText) view.findViewById(R.id.et_remarks);
        String remarks = et_remarks.getText().toString();
        ROTransactionPasswordValidator mValidator = new ROTransactionPasswordValidator(mActivity, this);
        // The validator receives both fields and answers through onTransactionPasswordError,
        // onRemarksError or onValidateViews.
        mValidator.validateViews(transactionPwd, remarks);
    }

    @Override
    public void onTransactionPasswordError() {
        Utils.showAlert(mActivity, getString(R.string.blank_transaction_password_alert));
    }

    @Override
    public void onRemarksError() {
        Utils.showAlert(mActivity, getString(R.string.blank_transaction_remarks_alert));
    }

    @Override
    public void onValidateViews(String transPwd, String remarks) {
        // Rejecting needs a chosen reason; approving ignores selectedItem.
        if (isFromRejectionList && selectedItem == -1) {
            Utils.showAlert(mActivity, getString(R.string.blank_reason_rejection_alert));
        } else {
            Utils.showDialog(mActivity, getResources().getString(R.string.please_wait));
            DataVaultHelper dataVaultHelper = new DataVaultHelper(mActivity);
            String userCode = dataVaultHelper.getUserCode();
            String password = dataVaultHelper.getPassword();
            String imei = Utils.getImeiNo(mActivity);
            String detailID = ((AppController) mActivity.getApplicationContext()).getDetailId();
            CEAuthorizationTrxPresenter presenter = new CEAuthorizationTrxPresenter(mActivity, this);
            if (isFromRejectionList) {
                // A rejection sends "D" with the chosen entry's rejection code, and an approval
                // sends "A" with "NA". Both pass null in the same position.
                presenter.initAuthRequest(userCode, password, imei, detailID, transPwd, remarks, null, "D", listRejection.get(selectedItem).getRejectionCode(), security, transMode);
            } else {
                presenter.initAuthRequest(userCode, password, imei, detailID, transPwd, remarks, null, "A", "NA", security, transMode);
            }
        }
    }

    @Override
    public void onAuthTrxSuccess(BaseResponse data) {
        Utils.dismissDialog();
        try {
            AlertDialogPresenter alertDialogPresenter = new AlertDialogPresenter(mActivity);
            // Registers request code 1; onOKPress and onCancelPress do not look at the code.
            alertDialogPresenter.setAlertDialogListener(1, this);
            alertDialogPresenter.showAlert(getResources().getString(R.string.success), data.getMessage(), false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onAuthTrxError(String error) {
        Utils.dismissDialog();
        Utils.showAlert(mActivity, error);
    }

    @Override
    public void onOKPress(int requestCode) {
        // Starts MainActivity and finishes the current activity, leaving this screen behind.
        Intent intent = new Intent(mActivity, MainActivity.class);
        startActivity(intent);
        mActivity.finish();
    }

    @Override
    public void onCancelPress(int requestCode) {
        // Hands ROCashShortageFragment.class to BaseFragment's removeFragmentsFromBackStack.
        removeFragmentsFromBackStack(ROCashShortageFragment.class);
    }

    @Override
    public void onSessionExpired(String error) {
        // The session can expire mid-request, so the progress dialog is dismissed before logging
        // out.
        Utils.dismissDialog();
        logout();
    }
}
