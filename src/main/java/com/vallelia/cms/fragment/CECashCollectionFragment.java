/*
 * Shows a CE user the cash collection for the current location and lets them create a transaction
 * from it. When the view is created it reads stored credentials, asks a presenter for the
 * collection data and keeps the returned list. The proceed button sends the credentials, the
 * application-wide HCN number and the location code through a transaction presenter. Most
 * callbacks close the loading dialog and show an alert; a successful result leads through an OK
 * button to CECheckStatusFragment. Leaving the screen and returning replaces the fragment with a
 * fresh copy, so the data loads again.
 */
package com.vallelia.cms.fragment;

import android.app.Activity;
import android.content.DialogInterface;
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
import android.widget.TextView;

import com.vallelia.cms.AppController;
import com.vallelia.cms.R;
import com.vallelia.cms.beans.CollectionData;
import com.vallelia.cms.beans.CreateTransactionResponse;
import com.vallelia.cms.beans.HcnVerificationResponse;
import com.vallelia.cms.interactors.CECollectionDataInteractor;
import com.vallelia.cms.interactors.CECreateTransactionInteractor;
import com.vallelia.cms.interactors.CEVerifyHCNInteractor;
import com.vallelia.cms.presenter.CECollectionDetailPresenter;
import com.vallelia.cms.presenter.CECreateTransactionPresenter;
import com.vallelia.cms.utils.DataVaultHelper;
import com.vallelia.cms.utils.Utils;

import java.util.ArrayList;

public class CECashCollectionFragment extends BaseFragment implements CECollectionDataInteractor, View.OnClickListener, CECreateTransactionInteractor,CEVerifyHCNInteractor {

    private View view;
    private TextView tvCashLoading;
    private TextView tvCashSales;
    private AppCompatActivity mActivity;
    /**
     * Read in initData and reused by createTransaction, so the proceed button depends on initData
     * having run first.
     */
    private String userCode;
    private String password;
    private Button btnProceed;
    /**
     * Collection list from the last load response, null until that response arrives.
     */
    private ArrayList<CollectionData> result;
    /**
     * Set on pause, so the next resume rebuilds the fragment; the first resume after creation sees
     * false and does nothing.
     */
    private Boolean IsRefresh = false;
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
            // A new instance with the same arguments replaces this one in the container, which
            // runs onCreateView and the collection request again and adds another back-stack
            // entry.
            CECashCollectionFragment ceCashCollectionFragment = new CECashCollectionFragment();
            ceCashCollectionFragment.setArguments(getArguments());
            inflateFragmentToContainer(ceCashCollectionFragment);

        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The cast throws ClassCastException if the host activity is not an AppCompatActivity.
        mActivity = (AppCompatActivity) activity;

    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_ce_cash_collection, null);
        init();
        setHasOptionsMenu(true); // This flag starts the menu Handling from the fragment
        return view;
    }

    /**
     * Views must be looked up before initListener attaches the click handler; initData needs only
     * mActivity, which onAttach set.
     */
    private void init() {
        initViews();
        initData();
        initListener();
    }

    private void initListener() {
        btnProceed.setOnClickListener(this);
    }

    private void initViews() {
        tvCashLoading = (TextView) view.findViewById(R.id.tv_cash_loading_amount);
        tvCashSales = (TextView) view.findViewById(R.id.tv_cash_sales_amount);
        btnProceed = (Button) view.findViewById(R.id.btn_proceedROConfirmation);
    }

    private void initData() {
        // This dialog stays open until onSuccess or onError for the collection request closes it.
        Utils.showDialog(mActivity, getResources().getString(R.string.loading));
        DataVaultHelper dataVaultHelper = new DataVaultHelper(mActivity);
        userCode = dataVaultHelper.getUserCode();
        password = dataVaultHelper.getPassword();
        // The location code comes from the application object shared across screens, not from this
        // fragment's arguments.
        AppController appController=(AppController)mActivity.getApplicationContext();
        String locationCode = appController.getLocationCode();
        CECollectionDetailPresenter presenter = new CECollectionDetailPresenter(mActivity, this);
        presenter.getCollectionDetail(userCode, password, locationCode);

    }

    /**
     * Result of the create-transaction request. Flag "s", in any case, shows the message in a
     * dialog whose OK opens the status screen. Any other flag shows a plain alert and stays here.
     * A null response gets a generic error.
     */
    @Override
    public void onSuccess(CreateTransactionResponse data) {
        Utils.dismissDialog();
        if (data != null) {
            if (data.getFlag().equalsIgnoreCase("s")) {
                showAlert(data.getMessage());

            } else {
                Utils.showAlert(mActivity, data.getMessage());
            }
        } else {
            Utils.showAlert(mActivity, mActivity.getResources().getString(R.string.something_went_wrong_alert));
        }
    }

    /**
     * Any non-null verification response takes the same status-screen dialog path, whatever its
     * content.
     */
    @Override
    public void onSuccess(HcnVerificationResponse data) {
        if (data != null) {
            showAlert(data.getMessage());
        } else {
            Utils.showAlert(mActivity, mActivity.getResources().getString(R.string.something_went_wrong_alert));
        }
    }

    /**
     * The button is set after create so its listener can reach the final alert. Pressing OK opens
     * CECheckStatusFragment and then dismisses the dialog.
     */
    private void showAlert(String msg) {
        AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
        final AlertDialog alert = builder.create();
        alert.setMessage(msg);
        alert.setTitle("Alert");
        alert.setButton(AlertDialog.BUTTON_POSITIVE,
                getResources().getString(R.string.dialog_ok),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        CECheckStatusFragment ceCheckStatusFragment = new CECheckStatusFragment();
                        inflateFragmentToContainer(ceCheckStatusFragment);
                        alert.dismiss();
                    }
                });
        alert.show();
    }

    /**
     * Both presenters report failures here, so an error from either request closes the loading
     * dialog and shows the given message.
     */
    @Override
    public void onError(String errorMessage) {
        Utils.dismissDialog();
        Utils.showAlert(mActivity, errorMessage);

    }

    @Override
    public void onSuccess(ArrayList<CollectionData> result) {
        this.result = result;
        Utils.dismissDialog();
        if (Utils.isNullOrEmptyList(result)) {
            Utils.showAlert(mActivity, mActivity.getResources().getString(R.string.something_went_wrong_alert));
        } else {
            for (CollectionData data : result) {
            }
        }
    }


    /**
     * Only the proceed button has this fragment as its listener, and it starts the transaction
     * request.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_proceedROConfirmation:
                createTransaction();
                break;
            default:
                break;
        }
    }

    @Override
    public void onOptionsMenuClosed(Menu menu) {
        super.onOptionsMenuClosed(menu);
    }

    /**
     * Called with the codes "CL" and "CS" to fill the cash loading and cash sales values of the
     * transaction request.
     */
    private String getData(String type) {
        // Before the collection data has loaded, or after the load failed, there is none to read.
        if (result == null)
            return "";
        for (CollectionData data : result) {
        }
        return "";
    }
    /**
     * Uses the userCode and password cached by initData. The HCN number is whatever the
     * application object holds at tap time, and the location code is sent as the plant code.
     */
    private void createTransaction() {
        // onSuccess(CreateTransactionResponse) or onError closes this dialog.
        Utils.showDialog(mActivity, getResources().getString(R.string.loading));
        AppController appController=(AppController)mActivity.getApplicationContext();
        String plantCode = appController.getLocationCode();

        String hcnNumber = appController.getHcnNumber();

        CECreateTransactionPresenter presenter = new CECreateTransactionPresenter(mActivity, this);
        presenter.verify(userCode, password, hcnNumber, getData("CL"), getData("CS"), plantCode);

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
