/*
 * Runs the screen where a user enters an HCN number, picks a security option and a transport mode,
 * and proceeds to cash entry. The shared AppController application object carries state across the
 * flow: the current transaction number, the security, transport and location lists, pending
 * transactions and the confirmed HCN. When the stored transaction number is "NA", HCN entry is
 * disabled and a check-transaction button starts a lookup through ROTransactionStatusPresenter,
 * whose callbacks reload this screen, open the pending-transaction list or keep the disabled
 * state. Proceed goes through ROValidateHCNPresenter and then ROVerifyHCNPresenter, whose results
 * appear as alerts tagged with request codes that onOKPress turns into navigation.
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
import android.widget.TextView;

import com.vallelia.cms.AppController;
import com.vallelia.cms.R;
import com.vallelia.cms.activity.ReportIncidentActivity;
import com.vallelia.cms.beans.LocationMasterResponse;
import com.vallelia.cms.beans.ModeOfTransportResponse;
import com.vallelia.cms.beans.SecurityBean;
import com.vallelia.cms.beans.TransactionDetailResponse;
import com.vallelia.cms.interactors.AlertDialogListener;
import com.vallelia.cms.interactors.ROHomeRequestInteractor;
import com.vallelia.cms.interactors.ROHomeValidateInteractor;
import com.vallelia.cms.interactors.ROTransactionStatusInteractor;
import com.vallelia.cms.presenter.AlertDialogPresenter;
import com.vallelia.cms.presenter.ROTransactionStatusPresenter;
import com.vallelia.cms.presenter.ROValidateHCNPresenter;
import com.vallelia.cms.presenter.ROVerifyHCNPresenter;
import com.vallelia.cms.utils.DataVaultHelper;
import com.vallelia.cms.utils.Utils;

import java.util.ArrayList;

/**
 * RO Home screen
 */
public class ROHomeFragment extends BaseFragment implements View.OnClickListener, ROHomeValidateInteractor, ROHomeRequestInteractor, AlertDialogListener, ROTransactionStatusInteractor {

    /**
     * Request codes given to AlertDialogPresenter and handed back in onOKPress so one listener can
     * tell which alert was confirmed; RC_HCN_NO_ERROR has no case there, so OK on that alert only
     * closes it.
     */
    private static final int RC_TRANSACTION_ERROR = 2;
    private static final int RC_HCN_NO_SUCCESS = 3;
    private static final int RC_HCN_NO_ERROR = 4;

    private Button btn_proceed, btnCancel, btnReportIncident;
    private EditText et_hcnNo;
    /**
     * securityList holds display values in the same order as AppController's security beans, so an
     * index picked in the dialog maps straight back to a bean.
     */
    private ArrayList<String> securityList = new ArrayList<>();
    private ArrayList<String> transportModeList = new ArrayList<>();
    private ArrayList<String> locationList = new ArrayList<>();
    /**
     * Parallel to locationList: entry i here is the code of the location whose label is entry i
     * there.
     */
    private ArrayList<String> ArryListlocationCode = new ArrayList<>();
    /**
     * Both hold ids, not display text. selectedSecurity gets a default in makeSecurityList, but
     * selectedTransport stays null until the user picks from the transport dialog.
     */
    private String selectedSecurity, selectedTransport;
    private AppCompatActivity mActivity;
    private TextView spSecurity, spTransportMode;
    /**
     * Replaced in onCreateView by AppController's value; "NA" marks the state with no usable
     * transaction.
     */
    private String transNo = "";
    /**
     * Cached root view; onCreateView builds widgets and fills the lists only while this is null,
     * so the lists are not appended to a second time on a later call.
     */
    private View view;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Requires the host to be an AppCompatActivity, otherwise the cast throws
        // ClassCastException.
        mActivity = (AppCompatActivity) activity;
    }

    /**
     * Set on pause so the next resume swaps in a new instance, rebuilding the screen from current
     * AppController state instead of reusing the cached view.
     */
    private Boolean IsRefresh = false;


    public void onPause() {
        super.onPause();
        IsRefresh = true;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (IsRefresh) {
            IsRefresh = false;
            ROHomeFragment roHomeFragment = new ROHomeFragment();
            // Passing the same arguments keeps keys such as IS_FROM_TRANSACTION_LIST for the later
            // cash-entry step.
            roHomeFragment.setArguments(getArguments());
            inflateFragmentToContainer(roHomeFragment);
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
            view = inflater.inflate(R.layout.fragment_ro_home, null);
            TextView tv_userName = (TextView) view.findViewById(R.id.tv_userName);
            tv_userName.setText(getResources().getString(R.string.welcome) + " " + new DataVaultHelper(mActivity).getUsername());
            TextView tv_date = (TextView) view.findViewById(R.id.tv_date);
            tv_date.setText(Utils.getCurrentDate());
            et_hcnNo = (EditText) view.findViewById(R.id.et_hcnNumber);
            btn_proceed = (Button) view.findViewById(R.id.btn_proceed);
            btn_proceed.setOnClickListener(this);
            btnCancel = (Button) view.findViewById(R.id.btn_cancel);
            btnReportIncident = (Button) view.findViewById(R.id.btn_report_incident);
            btnReportIncident.setOnClickListener(this);
            spSecurity = (TextView) view.findViewById(R.id.sp_security);
            spSecurity.setOnClickListener(this);
            spTransportMode = (TextView) view.findViewById(R.id.sp_transport_mode);
            spTransportMode.setOnClickListener(this);
            // validateTransactionNo must run after et_hcnNo, btn_proceed and btnCancel are bound,
            // since it changes them; makeSecurityList likewise needs spSecurity bound.
            transNo = ((AppController) mActivity.getApplicationContext()).getTransNo();
            validateTransactionNo(transNo);
            makeModeOfTransportList();
            makeSecurityList();
            LocationList();


        }
        setHasOptionsMenu(true);
        return view;
    }

    /**
     * The names are copied into a CharSequence array for setItems. The tapped index is then used
     * on AppController's security beans, relying on securityList having been built from them in
     * the same order; e.g. tapping the third name gives item 2 and the id of bean 2.
     */
    private void showSecurityListDialog(ArrayList<String> securityNames) {
        final CharSequence[] items = new CharSequence[securityNames.size()];
        for (int i = 0; i < securityNames.size(); i++) {
            items[i] = securityNames.get(i);
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
        builder.setTitle(getResources().getString(R.string.gun_man_available));
        builder.setItems(items, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int item) {
                spSecurity.setText(items[item]);
                AppController appController = (AppController) mActivity.getApplicationContext();
                ArrayList<SecurityBean> listSecurity = appController.getSecurityList();
                selectedSecurity = listSecurity.get(item).getId();
            }
        });
        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Same index mapping as the security dialog, against AppController's transport list in the
     * order makeModeOfTransportList read it.
     */
    private void showTransportModeDialog(ArrayList<String> transportNames) {
        final CharSequence[] items = new CharSequence[transportNames.size()];
        for (int i = 0; i < transportNames.size(); i++) {
            items[i] = transportNames.get(i);
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
        builder.setTitle(getResources().getString(R.string.transport_mode));
        builder.setItems(items, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int item) {
                spTransportMode.setText(items[item]);
                AppController appController = (AppController) mActivity.getApplicationContext();
                ArrayList<ModeOfTransportResponse> listTransports = appController.getTransportModeList();
                selectedTransport = listTransports.get(item).getId();
            }
        });
        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Exact match on "NA" only; any other value, including an empty string, leaves HCN entry
     * enabled.
     */
    private void validateTransactionNo(String transNo) {
        if (transNo.equals("NA")) {
            et_hcnNo.setEnabled(false);
            btn_proceed.setVisibility(View.GONE);
            btnCancel.setVisibility(View.GONE);
            // The check-transaction button is looked up on the cached root and only gets its
            // listener in this state.
            Button btn_checkTransaction = (Button) view.findViewById(R.id.btn_checkTransaction);
            btn_checkTransaction.setVisibility(View.VISIBLE);
            btn_checkTransaction.setOnClickListener(this);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_checkTransaction:
                initTransactionDetailRequest();
                break;
            case R.id.btn_proceed:
                validateHCNNO();
                break;
            case R.id.btn_report_incident:
                openIncidentActivity();
                break;
            case R.id.sp_security:
                showSecurityListDialog(securityList);
                break;
            case R.id.sp_transport_mode:
                showTransportModeDialog(transportModeList);
                break;

            default:
                break;
        }
    }

    /**
     * The default is the bean whose id equals "n" ignoring case; if several match, the last one
     * wins because the loop keeps overwriting. With ids [Y, N] the label shows N's value and
     * selectedSecurity becomes "N"; with no match the first entry is used. A null or empty list
     * leaves the label and selectedSecurity untouched.
     */
    private void makeSecurityList() {
        AppController appController = (AppController) mActivity.getApplicationContext();
        ArrayList<SecurityBean> listSecurity = appController.getSecurityList();
        if (!Utils.isNullOrEmptyList(listSecurity)) {
            SecurityBean defaultvalue = null;
            for (SecurityBean securityBean : listSecurity) {
                securityList.add(securityBean.getValue());
                if (securityBean.getId().equalsIgnoreCase("n")) {
                    defaultvalue = securityBean;
                }
            }
            if (defaultvalue != null) {
                spSecurity.setText(defaultvalue.getValue());
                selectedSecurity = defaultvalue.getId();
            } else {
                spSecurity.setText(securityList.get(0));
                selectedSecurity = listSecurity.get(0).getId();
            }

        }
    }


    private void LocationList() {
        AppController appController = (AppController) mActivity.getApplicationContext();
        ArrayList<LocationMasterResponse> listLocations = appController.getListLocation();
        if (!Utils.isNullOrEmptyList(listLocations)) {
            for (LocationMasterResponse locationBean : listLocations) {
                // Label is "code : name", e.g. code L01 and name Depot give "L01 : Depot".
                String loc = locationBean.getLocationCode() + " : " + locationBean.getLocationName();
                locationList.add(loc);
                ArryListlocationCode.add(locationBean.getLocationCode());

            }
        }
    }

    private void makeModeOfTransportList() {
        AppController appController = (AppController) mActivity.getApplicationContext();
        ArrayList<ModeOfTransportResponse> listTransports = appController.getTransportModeList();
        if (!Utils.isNullOrEmptyList(listTransports)) {
            for (ModeOfTransportResponse transportBean : listTransports) {
                transportModeList.add(transportBean.getValue());
            }
        }
    }

    private void openIncidentActivity() {
        Intent i = new Intent(mActivity, ReportIncidentActivity.class);
        // Both lists go as extras under fixed keys, and the reporting activity receives them in
        // matching order.
        i.putStringArrayListExtra("LocationList", locationList);
        i.putStringArrayListExtra("LocationCode", ArryListlocationCode);
        startActivity(i);

    }

    /**
     * The wait dialog shown here is dismissed by whichever of onGettingTransactionDetails or
     * onErrorGettingTransactionDetails the presenter calls. Login id, password and user type come
     * from DataVaultHelper, and the IMEI comes from Utils.
     */
    private void initTransactionDetailRequest() {
        Utils.showDialog(mActivity, getResources().getString(R.string.please_wait));
        DataVaultHelper mDataVault = new DataVaultHelper(mActivity);
        String userName = mDataVault.getLoginId();
        String password = mDataVault.getPassword();
        String imeiNo = Utils.getImeiNo(mActivity);
        String userType = mDataVault.getUserType();
        ROTransactionStatusPresenter roTransactionStatusPresenter = new ROTransactionStatusPresenter(mActivity, this);
        roTransactionStatusPresenter.executeTransactionDetailRequest(userName, password, imeiNo, userType);
    }

    @Override
    public void onGettingTransactionDetails(ArrayList<TransactionDetailResponse> listTransDetail, String strRecordCount, String dTransactionNo) {
        Utils.dismissDialog();
        // Any number other than "0" is stored in AppController, then a new fragment replaces this
        // one. Its onCreateView reads that number, so HCN entry is enabled there. The new instance
        // is given no arguments.
        if (!dTransactionNo.equals("0")) {
            AppController appController = (AppController) mActivity.getApplicationContext();
            appController.setTransNo(dTransactionNo);
            ROHomeFragment roHomeFragment = new ROHomeFragment();
            inflateFragmentToContainer(roHomeFragment);
        } else {
            viewPendingTransactionList(strRecordCount, listTransDetail);
        }
    }

    private void viewPendingTransactionList(String strRecordCount, ArrayList<TransactionDetailResponse> listTransDetail) {
        // A count that fails Utils.isValidInt, or a negative one, changes nothing. Zero puts this
        // screen back into the "NA" state. A positive count stores the list in AppController for
        // TransactionsListFragment and opens it.
        if (Utils.isValidInt(strRecordCount)) {
            int recordCount = Utils.convertStrToInt(strRecordCount);
            if (recordCount == 0) {
                transNo = "NA";
                validateTransactionNo(transNo);
            } else if (recordCount > 0) {
                AppController appController = (AppController) mActivity.getApplicationContext();
                appController.setListTransDetail(listTransDetail);
                TransactionsListFragment transactionsListFragment = new TransactionsListFragment();
                inflateFragmentToContainer(transactionsListFragment);
            }
        }
    }

    @Override
    public void onErrorGettingTransactionDetails(String errorMsg) {
        Utils.dismissDialog();
        // Tagged RC_TRANSACTION_ERROR, so pressing OK finishes the host activity.
        showAlertDialog(RC_TRANSACTION_ERROR, getResources().getString(R.string.error), errorMsg, false);
    }

    /**
     * ROValidateHCNPresenter checks the three values and calls back either onErrorValidatingHCNNo
     * or onVerifyingHCNNo.
     */
    private void validateHCNNO() {
        String hcnNo = et_hcnNo.getText().toString();
        ROValidateHCNPresenter roValidateHCNPresenter = new ROValidateHCNPresenter(this);
        roValidateHCNPresenter.validateHCNNo(hcnNo, selectedSecurity, selectedTransport);
    }

    @Override
    public void onErrorValidatingHCNNo() {
        Utils.showAlert(mActivity, getResources().getString(R.string.all_field_mandatory_alert));
    }

    /**
     * Rereads the HCN text from the field and sends it with the current transNo and both selected
     * ids. The wait dialog is dismissed in onHCNNOSuccess or onHCNNOError.
     */
    @Override
    public void onVerifyingHCNNo() {
        Utils.showDialog(mActivity, getResources().getString(R.string.please_wait));
        DataVaultHelper mDataVault = new DataVaultHelper(mActivity);
        String userName = mDataVault.getLoginId();
        String password = mDataVault.getPassword();
        String imeiNo = Utils.getImeiNo(mActivity);
        String hcnNo = et_hcnNo.getText().toString();
        ROVerifyHCNPresenter roVerifyHCNPresenter = new ROVerifyHCNPresenter(mActivity, this);
        roVerifyHCNPresenter.initHCNNoRequest(userName, password, imeiNo, transNo, hcnNo, selectedSecurity, selectedTransport);
    }

    @Override
    public void onHCNNOSuccess(String successMsg) {
        Utils.dismissDialog();
        showAlertDialog(RC_HCN_NO_SUCCESS, getResources().getString(R.string.success), successMsg, false);
    }

    @Override
    public void onHCNNOError(String errorMsg) {
        Utils.dismissDialog();
        showAlertDialog(RC_HCN_NO_ERROR, getResources().getString(R.string.error), errorMsg, false);
    }

    /**
     * The listener is registered with the request code before showing, so onOKPress receives it.
     * Any exception is printed and swallowed, in which case no alert appears and no callback
     * follows.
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

    @Override
    public void onCancelPress(int requestCode) {

    }

    @Override
    public void onOKPress(int requestCode) {
        switch (requestCode) {
            case RC_TRANSACTION_ERROR:
                mActivity.finish();
                break;

            case RC_HCN_NO_SUCCESS:
                // The HCN is copied into AppController before this fragment is replaced, so it
                // outlives this screen's views.
                saveDataToApp();
                ROCashEntryFragment roCashEntryFragment = new ROCashEntryFragment();

                // Transaction type and cash amount are forwarded only when this fragment itself
                // was opened with IS_FROM_TRANSACTION_LIST; otherwise ROCashEntryFragment gets no
                // arguments. The flag is checked by presence and always forwarded as true.
                if (getArguments() != null && getArguments().containsKey("IS_FROM_TRANSACTION_LIST")) {
                    Bundle bundle = new Bundle();
                    bundle.putBoolean("IS_FROM_TRANSACTION_LIST", true);
                    bundle.putString("TRANS_TYPE", getArguments().getString("TRANS_TYPE"));
                    bundle.putString("CASH_AMOUNT", getArguments().getString("CASH_AMOUNT"));
                    roCashEntryFragment.setArguments(bundle);
                }

                inflateFragmentToContainer(roCashEntryFragment);
                break;
            default:
                break;
        }
    }

    private void saveDataToApp() {
        AppController appController = (AppController) mActivity.getApplicationContext();
        appController.setHcnNumber(et_hcnNo.getText().toString());
    }

    /**
     * Hands off to the inherited logout() without showing the error text.
     */
    @Override
    public void onSessionExpired(String error) {
        logout();
    }

}
