/*
 * Shows how far the RO's deposited cash differs from the system amount for one transaction, lets
 * the user pick a reason for a shortage or excess, and saves it. Values come from the fragment
 * arguments or, when the IS_FROM_TRANSACTION_LIST key is present, from a transaction summary
 * request that uses the detailId and transNo read in onAttach. Both paths end in setDataToView,
 * which fills the labels and loads the reason list that matches the sign of the difference.
 * Proceed either validates the receipt number before saving the chosen reason, or saves a fixed
 * "Match" reason when the difference is zero. The success alert then opens the next screen.
 */
package com.vallelia.cms.fragment;

import android.app.Activity;
import android.content.DialogInterface;
import android.graphics.Color;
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
import android.widget.ListAdapter;
import android.widget.TextView;

import com.vallelia.cms.AppController;
import com.vallelia.cms.R;
import com.vallelia.cms.adapter.ReasonAdapter;
import com.vallelia.cms.beans.CashReasonMasterResponse;
import com.vallelia.cms.beans.ROTransactionSummaryResponse;
import com.vallelia.cms.enums.CashType;
import com.vallelia.cms.interactors.AlertDialogListener;
import com.vallelia.cms.interactors.ROCashShortageInteractor;
import com.vallelia.cms.interactors.ROTransactionSummaryInteractor;
import com.vallelia.cms.presenter.AlertDialogPresenter;
import com.vallelia.cms.presenter.ROCashShortagePresenter;
import com.vallelia.cms.presenter.ROTransactionSummaryPresenter;
import com.vallelia.cms.presenter.ROValidateCashEntryPresenter;
import com.vallelia.cms.utils.DataVaultHelper;
import com.vallelia.cms.utils.Utils;

import java.util.ArrayList;

/**
 * Acts as the callback target for the cash shortage presenter, the transaction summary presenter
 * and the alert dialog presenter, so every network or dialog result comes back through one of its
 * overridden methods.
 */
public class ROCashShortageFragment extends BaseFragment implements View.OnClickListener,
        ROCashShortageInteractor,
        AlertDialogListener, ROTransactionSummaryInteractor {

    /**
     * Request codes handed to the summary and alert presenters and matched again in
     * onTransactionSummarySuccess and onOKPress.
     */
    private static final int RC_CASH_REASON_SUCCESS = 1;
    private static final int RC_CASH_REASON_ERROR = 2;
    private static final int RC_GET_TRANSACTION = 3;
    private View view;
    private TextView tv_cashSaleLbl, tv_cashDepositedByRo, tv_cashSalesAmount,
            tv_selectReason, tv_cashShortLbl, tv_cashShortageAmt, tv_confirmShortCashLbl;
    private EditText et_rcptNo, et_remarks;
    private String transNo, detailId;
    private AppCompatActivity mActivity;
    private ROCashShortagePresenter cashShortagePresenter;
    private ArrayList<CashReasonMasterResponse> list;
    private String reasonDialogTitle = "";
    /**
     * The sign picks the display branch in updateShortCashLbl: below zero is excess cash, above
     * zero is a shortage, and exactly zero is an exact match.
     */
    private double cashDifference;
    private AppController mAppController;
    private String cashDepositedByRO;
    private String cashSalesAmount;
    private boolean isCashSales;
    /**
     * Index into list of the reason picked in the dialog; -1 means no reason has been chosen yet,
     * which validateReasonFields rejects for a non-zero difference.
     */
    private int selectedItem = -1;
    /**
     * Set on pause so that the next resume swaps in a fresh instance instead of showing stale
     * data.
     */
    private Boolean IsRefresh = false;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host must be an AppCompatActivity, or this cast throws; mActivity and the ids read
        // below are needed by every later request.
        mActivity = (AppCompatActivity) activity;
        mAppController = (AppController) mActivity.getApplicationContext();
        detailId = mAppController.getDetailId();
        transNo = mAppController.getTransNo();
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
            // The flag is cleared first, and the new instance gets the same arguments, so it
            // reloads data the same way this one did.
            IsRefresh = false;
            ROCashShortageFragment fragment = new ROCashShortageFragment();
            fragment.setArguments(getArguments());
            inflateFragmentToContainer(fragment);
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated view is kept on the instance, so a later onCreateView call returns it
        // without reloading data.
        if (view == null) {
            view = inflater.inflate(R.layout.fragment_ro_cash_shortage_reason, null);
            initViews();
            // Only the presence of the key matters; its value is never read.
            if (getArguments() != null && getArguments().containsKey("IS_FROM_TRANSACTION_LIST")) {
                // No PIS number is known yet, so null is passed; the summary answer arrives in
                // onTransactionSummarySuccess or onTransactionSummaryFail.
                initTransactionSummaryRequest(detailId, transNo, null, RC_GET_TRANSACTION);
            } else {
                getDataFromBundle();
            }
        }
        setHasOptionsMenu(true);
        return view;
    }

    private void initViews() {
        et_rcptNo = (EditText) view.findViewById(R.id.et_recieptNo);
        et_remarks = (EditText) view.findViewById(R.id.et_remarks);
        tv_cashSaleLbl = (TextView) view.findViewById(R.id.tv_cashSaleLbl);
        tv_cashDepositedByRo = (TextView) view.findViewById(R.id.tv_cashDepositedByRo);
        tv_cashSalesAmount = (TextView) view.findViewById(R.id.tv_cashSalesAmount);
        tv_selectReason = (TextView) view.findViewById(R.id.tv_selectReason);
        tv_selectReason.setOnClickListener(this);
        tv_cashShortLbl = (TextView) view.findViewById(R.id.tv_cashShortLbl);
        tv_cashShortageAmt = (TextView) view.findViewById(R.id.tv_cashShortageAmt);
        tv_confirmShortCashLbl = (TextView) view.findViewById(R.id.tv_confirmShortCashLbl);
        Button btn_proceed = (Button) view.findViewById(R.id.btn_proceed);
        btn_proceed.setOnClickListener(this);
    }

    private void initTransactionSummaryRequest(String detailId, String transNoPassed, String pisNo, int requestCode) {
        // This progress dialog is dismissed in either summary callback.
        Utils.showDialog(mActivity, getResources().getString(R.string.please_wait));
        DataVaultHelper dataVaultHelper = new DataVaultHelper(mActivity);
        String loginId = dataVaultHelper.getLoginId();
        String password = dataVaultHelper.getPassword();
        String imei = Utils.getImeiNo(mActivity);
        String userCode = dataVaultHelper.getUserCode();
        ROTransactionSummaryPresenter transSummary = new ROTransactionSummaryPresenter(requestCode, mActivity, this);
        transSummary.executeTransactionDetailRequest(loginId, password, imei, userCode, detailId, transNoPassed, pisNo);

    }


    @Override
    public void onTransactionSummarySuccess(int requestCode, ROTransactionSummaryResponse transactionSummaryResponse) {
        Utils.dismissDialog();
        // Only RC_GET_TRANSACTION fills the screen; any other code just leaves the dialog
        // dismissed.
        switch (requestCode) {
            case RC_GET_TRANSACTION:
                getDataFromService(transactionSummaryResponse);
                break;
            default:
                break;
        }
    }

    @Override
    public void onTransactionSummaryFail(String errorMsg) {
        Utils.dismissDialog();
        Utils.showAlert(mActivity, errorMsg);
    }

    private void getDataFromService(ROTransactionSummaryResponse transactionSummaryResponse) {
        String strCashType = transactionSummaryResponse.getTransType();
        // Decides whether the amount label reads cash sales or cash loading.
        isCashSales = (CashType.getCashType(strCashType) == CashType.CASH_SALES);
        cashSalesAmount = transactionSummaryResponse.getAmountAsPerSystem();
        cashDepositedByRO = transactionSummaryResponse.getDepositedAmount();
        ROValidateCashEntryPresenter cashEntryValidatePresenter = new ROValidateCashEntryPresenter();
        cashDifference = cashEntryValidatePresenter.checkCashDifference(cashSalesAmount, cashDepositedByRO);
        setDataToView(isCashSales, cashDifference, cashSalesAmount, cashDepositedByRO);
    }

    private void getDataFromBundle() {
        // Bundle getters return 0.0, false or null for missing keys, so a missing CASH_DIFFERENCE
        // is treated as an exact match.
        cashDifference = getArguments().getDouble("CASH_DIFFERENCE");
        isCashSales = getArguments().getBoolean("IS_CASH_SALES");
        cashSalesAmount = getArguments().getString("CASH_SALES_AMOUNT");
        cashDepositedByRO = getArguments().getString("CASH_AMOUNT_BY_RO");
        setDataToView(isCashSales, cashDifference, cashSalesAmount, cashDepositedByRO);
    }

    /**
     * The amount views must be filled before updateShortCashLbl runs, because its zero branch
     * parses their text through isTransactionAmount0.
     */
    private void setDataToView(boolean isCashSales, double cashDifference, String cashSalesAmount, String cashDepositedByRO) {
        tv_cashSaleLbl.setText(isCashSales ? getResources().getString(R.string.cash_sales) : getResources().getString(R.string.cash_loading));
        tv_cashSalesAmount.setText(cashSalesAmount);
        tv_cashDepositedByRo.setText(cashDepositedByRO);
        updateShortCashLbl(cashDifference);
    }

    private void updateShortCashLbl(double cashDifference) {
        if (cashDifference < 0) {
            reasonDialogTitle = getResources().getString(R.string.reason_text);
            tv_cashShortLbl.setText(getResources().getString(R.string.excess_cash));
            tv_confirmShortCashLbl.setText(getResources().getString(R.string.reason_text) + "?");
            // Excess is stored as a negative value but shown positive: -150.5 is displayed as
            // "150.5/-" in green.
            tv_cashShortageAmt.setText(String.valueOf(Math.abs(cashDifference)) + "/-");
            tv_cashShortageAmt.setTextColor(mActivity.getResources().getColor(R.color.green));
            tv_selectReason.setTextColor(mActivity.getResources().getColor(R.color.green));
        } else if (cashDifference > 0) {
            reasonDialogTitle = getResources().getString(R.string.reason_text_short_cash);
            tv_cashShortLbl.setText(getResources().getString(R.string.cash_shortage));
            tv_confirmShortCashLbl.setText(getResources().getString(R.string.reason_text_short_cash) + "?");
            tv_cashShortageAmt.setText(String.valueOf(cashDifference) + "/-");
        } else {
            // When both amounts are zero, there is nothing to deposit, so the receipt field is
            // hidden; validateReasonFields and onOKPress make the same check.
            if (isTransactionAmount0()) {
                //cash diff is zero
                et_rcptNo.setVisibility(View.GONE);
            }
            tv_cashShortLbl.setText(getResources().getString(R.string.cash_difference));
            tv_confirmShortCashLbl.setVisibility(View.INVISIBLE);
            tv_selectReason.setText(getResources().getString(R.string.exact_match));
            // With no listener, the reason dialog cannot be opened for an exact match.
            tv_selectReason.setOnClickListener(null);
            tv_cashShortageAmt.setText("0");
            tv_cashShortageAmt.setTextColor(mActivity.getResources().getColor(R.color.light_blue));
            tv_selectReason.setTextColor(Color.BLACK);
        }
        // The reason list depends on the difference, and both the dialog and the save step index
        // into it with selectedItem.
        list = mAppController.getListCashReason(cashDifference);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_proceed:
                validateReasonFields();
                break;
            case R.id.tv_selectReason:
                showReasonList();
                break;
        }

    }

    private void validateReasonFields() {
        String bankRcptNo = et_rcptNo.getText().toString();
        // A new presenter is made on each click; initSaveReasonRequest uses this field, so it must
        // be set before any save.
        cashShortagePresenter = new ROCashShortagePresenter(mActivity, this);
        // A non-zero difference with a chosen reason first validates the receipt number, and the
        // result comes back through onErrorValidatingPISNo or onSuccessValidatingPISNo. A zero
        // difference saves straight away. A non-zero difference with no reason shows an error.
        if (cashDifference != 0 && selectedItem != -1) {
            cashShortagePresenter.validatePISNumber(bankRcptNo);
        } else if (cashDifference == 0) {
            if (!isTransactionAmount0()) {
                initSaveReasonRequest("0", "Match", bankRcptNo);
            } else {
                // The receipt field is hidden in this case, so an empty receipt number is sent.
                initSaveReasonRequest("0", "Match", "");
            }
        } else {
            onReasonSaveError(getResources().getString(R.string.reason_value));
        }
    }

    @Override
    public void onErrorValidatingPISNo(String errorMsg) {
        Utils.showAlert(mActivity, errorMsg);
    }

    @Override
    public void onSuccessValidatingPISNo() {
        // Builds the save request from the reason at selectedItem, which is set whenever this path
        // is reached from validateReasonFields.
        initSaveReasonRequest(list.get(selectedItem).getReasonId(), list.get(selectedItem).getReasonType(), et_rcptNo.getText().toString());
    }

    @Override
    public void onErrorValidatingRemarks(String errorMsg) {
        Utils.showAlert(mActivity, errorMsg);
    }

    @Override
    public void onCompletingValidation() {
        // Builds the same request as onSuccessValidatingPISNo from the selected reason and the
        // typed receipt number.
        initSaveReasonRequest(list.get(selectedItem).getReasonId(), list.get(selectedItem).getReasonType(), et_rcptNo.getText().toString());
    }

    private void initSaveReasonRequest(String reasonId, String reasonType, String bankRcptNo) {
        Utils.showDialog(mActivity, getResources().getString(R.string.please_wait));
        // Remarks are read at send time; transNo and detailId come from AppController via
        // onAttach.
        cashShortagePresenter.executeCashShortageRequest(transNo, detailId, reasonId, et_remarks.getText().toString(), bankRcptNo, reasonType);
    }

    @Override
    public void onReasonSaved(String successMsg, String detailId) {
        Utils.dismissDialog();
        // No cancel button is shown; OK is handled in onOKPress with RC_CASH_REASON_SUCCESS.
        showAlertDialog(RC_CASH_REASON_SUCCESS, getResources().getString(R.string.success), successMsg, false);
    }

    @Override
    public void onReasonSaveError(String errorMsg) {
        // Also used for the missing-reason case, where no progress dialog is showing.
        Utils.dismissDialog();
        Utils.showAlert(mActivity, errorMsg);
    }

    private void showReasonList() {
        final CharSequence[] items;
        // Descriptions are copied in list order, so the index the dialog reports maps straight
        // back to list.
        items = new CharSequence[list.size()];
        for (int i = 0; i < list.size(); i++) {
            items[i] = list.get(i).getReasonDesc();
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
        builder.setTitle(reasonDialogTitle);
        ListAdapter adapter = ReasonAdapter.getReasonAdapter(mActivity, items);
        builder.setAdapter(adapter, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialogInterface, int item) {
                // The pick is kept for the save step, and the chosen text replaces the prompt.
                selectedItem = item;
                tv_selectReason.setText(items[item]);
            }
        });
        AlertDialog alert = builder.create();
        alert.show();
    }


    private void showAlertDialog(int requestCode, String title, String msg, boolean isCancelRequired) {
        // Any exception while building or showing the alert is printed and swallowed, so no
        // navigation follows.
        try {
            AlertDialogPresenter mAlertDialog = new AlertDialogPresenter(mActivity);
            mAlertDialog.setAlertDialogListener(requestCode, this);
            mAlertDialog.showAlert(title, msg, isCancelRequired);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onOKPress(int requestCode) {
        switch (requestCode) {
            case RC_CASH_REASON_SUCCESS:
                // If both amounts are zero, the user goes back to the transaction summary;
                // otherwise they go on to scan the deposit slip.
                if (isTransactionAmount0()) {
                    ROTransactionSummaryFragment roTransactionSummaryFragment = new ROTransactionSummaryFragment();
                    inflateFragmentToContainer(roTransactionSummaryFragment);
                } else {

                    ROScanSlipFragment roScanSlipFragment = new ROScanSlipFragment();
                    inflateFragmentToContainer(roScanSlipFragment);
                }
                break;
            case RC_CASH_REASON_ERROR:
                // Closes the whole host activity, not just this fragment.
                mActivity.finish();
                break;
            default:
                break;
        }
    }

    @Override
    public void onCancelPress(int requestCode) {

    }

    private boolean isTransactionAmount0() {

        // Both views must hold parseable numbers, or Double.valueOf throws; "0/-" is trimmed to
        // "0" and parsed to 0.0.
        double dCashDeposited = Double.valueOf(getTrimmedString(tv_cashDepositedByRo.getText().toString()));
        double dCashAvailable = Double.valueOf(getTrimmedString(tv_cashSalesAmount.getText().toString()));

        // Exact comparison with zero, so only amounts that parse to exactly 0 count.
        if (dCashDeposited == 0 && dCashAvailable == 0) {
            return true;
        } else {
            return false;
        }
    }

    private String getTrimmedString(String amount) {
        // Strips the display suffix, for example "150.5/-" becomes "150.5"; text without the
        // suffix is returned untrimmed.
        if (amount.contains("/-")) {
            amount = amount.replace("/-", "").trim();
        }
        return amount;
    }

    @Override
    public void onSessionExpired(String error) {
        // An expired session ends in the logout inherited from BaseFragment.
        logout();
    }

}
