/*
 * Collects an HCN number and sends it for verification along with stored credentials, the device
 * IMEI, the location code from AppController, and the date and cash amounts passed in this
 * fragment's arguments. The proceed button validates the input, shows a progress dialog and calls
 * the presenter. The result arrives through onSuccess or onError. On success the alert's OK button
 * pops the back stack to CECollectionListFragment. Like the summary screen, returning from pause
 * replaces this fragment with a fresh copy that has the same arguments.
 */
package com.vallelia.cms.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.vallelia.cms.AppController;
import com.vallelia.cms.R;
import com.vallelia.cms.beans.HcnVerificationResponse;
import com.vallelia.cms.interactors.AlertDialogListener;
import com.vallelia.cms.interactors.CEVerifyHCNInteractor;
import com.vallelia.cms.presenter.AlertDialogPresenter;
import com.vallelia.cms.presenter.CEVerifyHCNPresenter;
import com.vallelia.cms.utils.DataVaultHelper;
import com.vallelia.cms.utils.Utils;

public class CEVerifyHCNFragment extends BaseFragment implements View.OnClickListener, CEVerifyHCNInteractor,
        AlertDialogListener {

    private AppCompatActivity mActivity;
    private View view;
    private EditText etHcnNumber;
    /**
     * Set in onPause and checked in onResume, so that only a return from pause rebuilds the
     * fragment.
     */
    private Boolean IsRefresh = false;
    private String transactionDate, cashSaleAmount, cashLoadingAmount;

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
        // Reload the fragment when coming back from pause
        if (IsRefresh) {
            IsRefresh = false;
            CEVerifyHCNFragment ceVerifyHCNFragment = new CEVerifyHCNFragment();
            ceVerifyHCNFragment.setArguments(getArguments());
            inflateFragmentToContainer(ceVerifyHCNFragment);
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Unlike the summary screen, the layout is inflated again on every call, so any text typed
        // into the HCN field is not kept.
        view = inflater.inflate(R.layout.fragment_ce_verify_hcn, null);
        // The arguments must be set and hold DATE, CASH_SALES and CASH_LOADING; these values are
        // forwarded unchanged to the verify request.
        transactionDate = getArguments().getString("DATE");
        cashSaleAmount = getArguments().getString("CASH_SALES");
        cashLoadingAmount = getArguments().getString("CASH_LOADING");
        setHasOptionsMenu(true);
        initView();
        return view;
    }

    private void initView() {

        //set user Name
        TextView tv_userName = (TextView) view.findViewById(R.id.tv_userName);
        tv_userName.setText(getResources().getString(R.string.welcome) + " "
                + new DataVaultHelper(mActivity).getUsername());

        //Set Current Date
        TextView tv_date = (TextView) view.findViewById(R.id.tv_date);
        tv_date.setText(Utils.getCurrentDate());

        etHcnNumber = (EditText) view.findViewById(R.id.et_hcnNumber);

        //proceed to submit HCN
        Button btn_proceed = (Button) view.findViewById(R.id.btn_proceed);
        btn_proceed.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {

        switch (view.getId()) {
            case R.id.btn_proceed: {
                validateFields();
            }
            break;
        }
    }

    private void validateFields() {

        // If Utils.isNullOrBlank reports the entry blank, an alert is shown and no request is
        // sent.
        if (!Utils.isNullOrBlank(etHcnNumber.getText().toString())) {
            // The dialog shown here is dismissed in onSuccess or onError.
            Utils.showDialog(mActivity, getResources().getString(R.string.please_wait));
            initVerifyHCNNoRequest(etHcnNumber.getText().toString());
        } else {
            Utils.showAlert(mActivity, getResources().getString(R.string.hcn_no_entr));
        }
    }

    private void initVerifyHCNNoRequest(String hcnNo) {

        AppController appController = (AppController) mActivity.getApplicationContext();
        DataVaultHelper mHelper = new DataVaultHelper(mActivity);
        CEVerifyHCNPresenter mExecutor = new CEVerifyHCNPresenter(mActivity, this);

        mExecutor.verify(
                mHelper.getLoginId(),
                mHelper.getPassword(),
                Utils.getImeiNo(mActivity),
                appController.getLocationCode(),
                hcnNo, cashSaleAmount, cashLoadingAmount, transactionDate);
    }

    @Override
    public void onSuccess(HcnVerificationResponse response) {
        Utils.dismissDialog();
        try {
            AlertDialogPresenter mAlertDialog = new AlertDialogPresenter(mActivity);
            // Request code 0 ties this alert's OK button to the case 0 branch in onOKPress.
            mAlertDialog.setAlertDialogListener(0, this);
            mAlertDialog.showAlert(getResources().getString(R.string.success), response.getMessage(), false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onError(String msg) {
        Utils.dismissDialog();
        Utils.showAlert(mActivity, msg);
    }

    @Override
    public void onOKPress(int requestCode) {
        switch (requestCode) {
            case 0:
                // Pops back to the collection list once the user has seen the success message.
                removeFragmentsFromBackStack(CECollectionListFragment.class);
                break;
        }
    }

    @Override
    public void onCancelPress(int requestCode) {

    }

    @Override
    public void onSessionExpired(String error) {
        // Handled through BaseFragment's logout.
        logout();
    }
}
