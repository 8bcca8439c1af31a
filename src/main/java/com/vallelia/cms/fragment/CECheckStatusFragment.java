/*
 * Lists the location's transactions for a CE user and opens the signing screen for any row that
 * awaits CE authorization. On view creation, and again on each tap of the check-status button, it
 * sends stored credentials, the device IMEI and the location code through a status presenter, then
 * binds the returned list to the list view. Tapping a row with status ROA stores that row's detail
 * id and transaction number in the application object and shows CESignFragment, which reads them
 * from there. Returning after a pause rebuilds the fragment so the list reloads.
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
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import com.vallelia.cms.AppController;
import com.vallelia.cms.R;
import com.vallelia.cms.adapter.TransactionListAdapter;
import com.vallelia.cms.beans.TransactionDetailResponse;
import com.vallelia.cms.interactors.ROTransactionStatusInteractor;
import com.vallelia.cms.presenter.ROTransactionStatusPresenter;
import com.vallelia.cms.utils.DataVaultHelper;
import com.vallelia.cms.utils.Utils;

import java.util.ArrayList;

public class CECheckStatusFragment extends BaseFragment implements View.OnClickListener, ROTransactionStatusInteractor, AdapterView.OnItemClickListener {
    private View view;
    private Button btnCheckStatus;
    private Button btnProceedAuthorization;
    private ListView lvDetailId;
    private AppCompatActivity mActivity;
    private TransactionListAdapter mAdapter;
    /**
     * Rows from the last presenter response, indexed by list position in onItemClick; null until
     * the first response arrives.
     */
    private ArrayList<TransactionDetailResponse> listTransDetail;
    /**
     * Set on pause, so the next resume swaps in a fresh copy of this fragment; false on first
     * resume.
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
        IsRefresh = true;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (IsRefresh) {
            IsRefresh = false;
            // The replacement runs onCreateView again, and so fetchDetails, and it pushes one more
            // back-stack entry.
            CECheckStatusFragment ceCheckStatusFragment = new CECheckStatusFragment();
            ceCheckStatusFragment.setArguments(getArguments());
            inflateFragmentToContainer(ceCheckStatusFragment);
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_ce_check_status, null);
        init();
        setHasOptionsMenu(true); // This flag starts the menu Handling from the fragment
        return view;
    }

    private void init() {
        initView();
        initData();
        initListener();
    }

    /**
     * All three listeners point at this fragment, and onClick dispatches by view id.
     */
    private void initListener() {
        btnProceedAuthorization.setOnClickListener(this);
        btnCheckStatus.setOnClickListener(this);
        lvDetailId.setOnItemClickListener(this);
    }

    private void initData() {
        fetchDetails();
    }

    /**
     * This method is used to fetch the transaction details for the location
     */
    private void fetchDetails() {
        // The loading dialog stays up until onGettingTransactionDetails or
        // onErrorGettingTransactionDetails closes it.
        Utils.showDialog(mActivity, getResources().getString(R.string.loading));
        DataVaultHelper dataVaultHelper = new DataVaultHelper(mActivity);
        String userCode = dataVaultHelper.getUserCode();
        String password = dataVaultHelper.getPassword();
        String imeiNo = Utils.getImeiNo(mActivity);
        AppController appController=(AppController)mActivity.getApplicationContext();
        String locationCode = appController.getLocationCode();
        // Each call builds a new presenter, so repeated check-status taps send separate requests.
        ROTransactionStatusPresenter statusPresenter = new ROTransactionStatusPresenter(mActivity, this);
        statusPresenter.executeTransactionDetailRequest(userCode, password, imeiNo,locationCode);

    }

    /**
     * initialization of views
     */
    private void initView() {
        btnCheckStatus = (Button) view.findViewById(R.id.btn_check_status);
        btnProceedAuthorization = (Button) view.findViewById(R.id.btn_proceed_authorization);
        lvDetailId = (ListView) view.findViewById(R.id.lv_detail_id);
    }


    @Override
    public void onClick(View view) {
        // Only btn_check_status has a case, and it reloads the list.
        switch (view.getId()) {
            case R.id.btn_check_status:
                fetchDetails();
                break;
        }
    }

    @Override
    public void onGettingTransactionDetails(ArrayList<TransactionDetailResponse> listTransDetail, String recordCount, String dTransactionNo) {

        Utils.dismissDialog();
        this.listTransDetail = listTransDetail;
        mAdapter = new TransactionListAdapter(listTransDetail, mActivity);
        lvDetailId.setAdapter(mAdapter);
    }

    @Override
    public void onErrorGettingTransactionDetails(String errorMsg) {
        Utils.dismissDialog();
        Utils.showAlert(mActivity, errorMsg);
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        // Position i indexes listTransDetail directly, so rows must appear in the list's order.
        TransactionDetailResponse data = listTransDetail.get(i);
        if (!Utils.isNullOrEmptyList(listTransDetail)) {
            if (data.getTrxStatus() != null) {
                // Status is compared ignoring case. For example, "roa" opens signing, "CEA" shows
                // the awaiting-authorization alert, and a null status shows the generic error.
                if (data.getTrxStatus().equalsIgnoreCase("ROA")) {
                    AppController appController = (AppController) mActivity.getApplicationContext();
                    // CESignFragment finds its target through the application object, so both
                    // values must be set before it is shown.
                    appController.setDetailId(data.getDetailId());
                    appController.setTransNo(data.getTransactionNo());
                    CESignFragment ceSignFragment = new CESignFragment();
                    inflateFragmentToContainer(ceSignFragment);
                } else {
                    Utils.showAlert(mActivity, getResources().getString(R.string.ro_awaiting_auth));
                }
            } else {
                Utils.showAlert(mActivity, getResources().getString(R.string.something_went_wrong_alert));
            }
        } else {
            Utils.showAlert(mActivity, getResources().getString(R.string.ro_awaiting_auth));
        }

    }

    /**
     * Logs the user out when the session has expired.
     *
     * @param error the session error message.
     */
    @Override
    public void onSessionExpired(String error) {
        Utils.dismissDialog();
        logout();
    }
}
