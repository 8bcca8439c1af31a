/*
 * Shows the transactions held by the application object in a ListView and routes a tapped row by
 * its status. ROA, CEA, R, SF, N and C only show an alert. Y, DC, RS and PIS store the transaction
 * number and detail id in the application object and open the matching screen with the type and
 * amount as arguments. When exactly one transaction is present, a proceed button is shown whose
 * label depends on its type; pressing it opens cash entry for that transaction. Pausing sets a
 * flag so that the next resume replaces this fragment with a fresh instance carrying the same
 * arguments.
 */
package com.vallelia.cms.fragment;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import com.vallelia.cms.AppController;
import com.vallelia.cms.R;
import com.vallelia.cms.adapter.TransactionListAdapter;
import com.vallelia.cms.beans.TransactionDetailResponse;
import com.vallelia.cms.enums.CashType;
import com.vallelia.cms.enums.TransactionStatusType;
import com.vallelia.cms.utils.Utils;

import java.util.ArrayList;

public class TransactionsListFragment extends BaseFragment implements AdapterView.OnItemClickListener,
        View.OnClickListener {
    private AppCompatActivity mActivity;
    private View view;
    /**
     * Replaced by the application object's list in setDataInList; onItemClick and onClick index
     * into it by row position.
     */
    private ArrayList<TransactionDetailResponse> list = new ArrayList<>();
    /**
     * Set in onPause; onResume reads it to swap in a new instance.
     */
    private Boolean IsRefresh = false;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mActivity = (AppCompatActivity) activity;
    }
    @Override
    public void onPause() {
        super.onPause();
        IsRefresh =true;
    }

    @Override
    public void onResume() {
        super.onResume();
        if(IsRefresh){
            IsRefresh =false;
            TransactionsListFragment transactionsListFragment = new TransactionsListFragment();
            transactionsListFragment.setArguments(getArguments());
            inflateFragmentToContainer(transactionsListFragment);
        }
    }
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle
            savedInstanceState) {

        // The inflated view is cached on the instance, so a second onCreateView reuses it without
        // reloading the list.
        if (view == null) {
            view = inflater.inflate(R.layout.fragment_transactions, null);
            setDataInList();
        }
        setHasOptionsMenu(true);
        return view;
    }

    private void setDataInList() {
        ListView lv_transactions = (ListView) view.findViewById(R.id.lv_transactions);
        // The rows come from the application object and are not fetched here.
        list = getTransactionsList();
        TransactionListAdapter mAdapter = new TransactionListAdapter(list, mActivity);
        lv_transactions.setAdapter(mAdapter);
        lv_transactions.setOnItemClickListener(this);
        updateProceedButtonText();
    }

    /**
     * update proceed button text according to recent transaction
     */
    private void updateProceedButtonText() {
        Button btn_proceed = (Button) view.findViewById(R.id.btn_proceed);

        // Exactly one transaction shows the button; zero or several hide it. Type "CS" gets the
        // proceed_cl label and any other type gets proceed_cs.
        if(list.size()==1){
            btn_proceed.setVisibility( View.VISIBLE);
            if (list.get(0).getTrxType().equals("CS")) {
                btn_proceed.setText(getResources().getString(R.string.proceed_cl));
            } else {
                btn_proceed.setText(getResources().getString(R.string.proceed_cs));
            }
            // The click listener is attached only when the button is visible.
            btn_proceed.setOnClickListener(this);
        }else{
            btn_proceed.setVisibility( View.GONE);
        }

    }

    private ArrayList<TransactionDetailResponse> getTransactionsList() {
        AppController appController =(AppController)mActivity.getApplicationContext();
        return appController.getListTransDetail();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The status is compared case-sensitively with the toString of the TransactionStatusType
        // constants.
        String transStatus = list.get(position).getTrxStatus();
        Fragment fragment = null;
        if (transStatus.equals(TransactionStatusType.ROA.toString())) {
            String transactionType = CashType.getGenericNameFromString(list.get(position).getTrxType());
            // The alert uses the generic cash-type name and the row's amount text.
            Utils.showAlert(mActivity, "The " + transactionType + " transaction for amount of Rs."
                    + list.get(position).getAmount() + " is already initiated.Awaiting confirmation from CE");
        } else if (transStatus.equals(TransactionStatusType.CEA.toString())) {
            String transactionType = CashType.getGenericNameFromString(list.get(position).getTrxType());
            Utils.showAlert(mActivity, "The " + transactionType + " transaction for amount of Rs."
                    + list.get(position).getAmount() + " is already authorised by CE");
        } else if (transStatus.equals(TransactionStatusType.R.toString())) { // R
            Utils.showAlert(mActivity, getResources().getString(R.string.trans_list_msg_1));
        } else if (transStatus.equals(TransactionStatusType.SF.toString())) { // SF
            Utils.showAlert(mActivity, getResources().getString(R.string.trans_list_msg_2));
        } else if (transStatus.equals(TransactionStatusType.N.toString())) {
            Utils.showAlert(mActivity, getResources().getString(R.string.trans_list_msg_3));
        } else if (transStatus.equals(TransactionStatusType.C.toString())) {
            Utils.showAlert(mActivity, getResources().getString(R.string.trans_list_msg_4));
        } else {
            // Only Y, DC, RS and PIS map to a screen here.
            if (transStatus.equals(TransactionStatusType.Y.toString())) { // Y
                fragment = new ROCashEntryFragment();
            } else if (transStatus.equals(TransactionStatusType.DC.toString())) {
                fragment = new ROCashShortageFragment();
            } else if (transStatus.equals(TransactionStatusType.RS.toString())) {
                fragment = new ROScanSlipFragment();
            } else if (transStatus.equals(TransactionStatusType.PIS.toString())) {
                fragment = new ROTransactionPasswordFragment();
            }

            // Runs for every status that reaches this branch, including unmatched ones, before the
            // null check.
            updateTransactionDetails(list.get(position).getTransactionNo(),list.get(position).getDetailId());
            // unknown statuses have no screen to open
            if (fragment != null) {
                addBundleToFragment(fragment, list.get(position).getTrxType(), list.get(position).getAmount());
            }
        }
    }

    /**
     * store transaction details in the app controller
     * @param transId transaction number
     * @param detailId detail id of the transaction
     */
    private void  updateTransactionDetails(String transId,String detailId){
        AppController appController =(AppController)mActivity.getApplicationContext();
        appController.setTransNo(transId);
        appController.setDetailId(detailId);
    }

    /**
     * Add Received Bundle to Next Fragment using arguments
     *
     * @param fragment received fragment
     * @param transType   is transaction type
     * @param amount   is the row's amount, which cash entry reads with IS_FROM_TRANSACTION_LIST
     */
    private void addBundleToFragment(Fragment fragment, String transType, String amount) {
        Bundle bundle = new Bundle();
        bundle.putBoolean("IS_FROM_TRANSACTION_LIST", true);
        bundle.putString("TRANS_TYPE", transType);
        bundle.putString("CASH_AMOUNT", amount);
        fragment.setArguments(bundle);
        // The new screen receives IS_FROM_TRANSACTION_LIST true, the type and the amount.
        inflateFragmentToContainer(fragment);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_proceed:
                AppController appController =(AppController)mActivity.getApplicationContext();
                // The button is visible only when the list has exactly one entry, so index 0
                // exists; this path sets only the transaction number in the application object.
                appController.setTransNo(list.get(0).getTransactionNo());
                addBundleToFragment(new ROCashEntryFragment(), list.get(0).getTrxType(), list.get(0).getAmount());
                break;
            default:
                break;
        }
    }
}
