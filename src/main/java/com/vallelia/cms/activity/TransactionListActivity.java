/*
 * Lists the user's feedback transactions, fetched through FeedbackTransactionPresenter as soon as
 * the activity is created, and opens FeedbackActivity with the tapped row's transaction number.
 * The fetched list is kept in a field because item clicks index into it by position, which matches
 * the adapter built from the same list. A null or empty result replaces the list with an error
 * view. A confirm request for the selected transaction goes through FeedbackConfirmPresenter, and
 * its reply shows a dialog that can also lead to FeedbackActivity. Errors reported through onError
 * show an alert that closes the screen.
 */
package com.vallelia.cms.activity;

import android.content.DialogInterface;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.vallelia.cms.AppController;
import com.vallelia.cms.R;
import com.vallelia.cms.adapter.FeedbackTrxAdapter;
import com.vallelia.cms.beans.BaseResponse;
import com.vallelia.cms.beans.FeedbackTransactionBean;
import com.vallelia.cms.interactors.FeedbackConfirmInteractor;
import com.vallelia.cms.interactors.FeedbackTrxInteractor;
import com.vallelia.cms.presenter.FeedbackConfirmPresenter;
import com.vallelia.cms.presenter.FeedbackTransactionPresenter;
import com.vallelia.cms.utils.DataVaultHelper;
import com.vallelia.cms.utils.Utils;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class TransactionListActivity extends BaseActivity implements
        AdapterView.OnItemClickListener, FeedbackTrxInteractor, FeedbackConfirmInteractor
{
    private ListView                  lvDetailId;
    private FeedbackTrxAdapter        mAdapter;
    /**
     * Holds the last fetched transactions. Item clicks read from it by position, so it must be the
     * same list the adapter shows.
     */
    private List<FeedbackTransactionBean> list;
    /**
     * Transaction number of the tapped row. The confirm request and the confirm dialog's OK button
     * both reuse it.
     */
    private String                    selectedTrxNumber;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        LanguageSelection();
        setContentView(R.layout.activity_transaction_list);
        init();
    }

    /**
     * Applies the language stored by DataVaultHelper to the Resources before the layout is
     * inflated, so strings resolve in that language.
     */
    private void LanguageSelection() {
        DataVaultHelper dataVaultHelper = new DataVaultHelper(this);

        Resources res = getResources();
        Locale myLocale = new Locale(dataVaultHelper.getLangValue());
        DisplayMetrics dm = res.getDisplayMetrics();
        Configuration conf = res.getConfiguration();
        conf.locale = myLocale;
        res.updateConfiguration(conf, dm);
    }

    /**
     * Initialising all the views and methods
     */
    private void init()
    {
        // initView must run before initData, because the fetch callback sets the adapter on
        // lvDetailId.
        initView();
        initData();
        initListener();

    }

    /**
     * Setting up all the Listeners
     */
    private void initListener()
    {
        lvDetailId.setOnItemClickListener(this);
    }

    /**
     * fetching all the list items.
     */
    private void initData()
    {
        fetchDetails();
    }

    /**
     * fetching all the list items using service
     */
    private void fetchDetails()
    {
        // The loading dialog stays up until onFeedBackTrxSuccess or onError dismisses it.
        Utils.showDialog(this, getResources().getString(R.string.loading));
        DataVaultHelper dataVaultHelper = new DataVaultHelper(this);

        String userCode = dataVaultHelper.getUserCode();
        String password = dataVaultHelper.getPassword();
        String imeiNo = Utils.getImeiNo(this);

        FeedbackTransactionPresenter statusPresenter = new FeedbackTransactionPresenter(
                this, this);
        statusPresenter.executeTransactionDetailRequest(userCode, password, imeiNo);
    }

    /**
     * Initialising all the Views
     */
    private void initView()
    {
        lvDetailId = (ListView)findViewById(R.id.lv_detail_id);

    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id)
    {
        // The position indexes the same list that was given to the adapter, so it identifies the
        // tapped transaction. Its number is passed under SELECTED_TRX_NUMBER.
        selectedTrxNumber = list.get(position).getTransactionNumber();
        Bundle b = new Bundle();

        b.putString("SELECTED_TRX_NUMBER", selectedTrxNumber);
        navigateToActivity(FeedbackActivity.class, b);

    }

    /**
     * Method to initialise feedback confirm service
     */
    private void initFeedbackConfirmService()
    {
        Utils.showDialog(this, getResources().getString(R.string.loading));
        DataVaultHelper dataVaultHelper = new DataVaultHelper(this);
        String userCode = dataVaultHelper.getUserCode();
        String password = dataVaultHelper.getPassword();
        String imeiNo = Utils.getImeiNo(this);

        // Sends the selected transaction number for confirmation. The reply arrives in
        // onfeedbackConifrmSuccess or onError.
        FeedbackConfirmPresenter presenter = new FeedbackConfirmPresenter(this, this);
        presenter.executeTransactionDetailRequest(userCode, password, imeiNo,
                selectedTrxNumber);
    }

    @Override
    public void onFeedBackTrxSuccess(ArrayList<FeedbackTransactionBean> list)
    {
        Utils.dismissDialog();

        this.list = list;
        // A null or an empty result shows tv_error and hides the list. The adapter is set only
        // when the list is not empty.
        if (list == null || list.size() == 0)
        {
            // show error view and hide listview
            ((TextView)findViewById(R.id.tv_error)).setVisibility(View.VISIBLE);
            lvDetailId.setVisibility(View.GONE);
        }
        else
        {
            mAdapter = new FeedbackTrxAdapter(list, this);
            lvDetailId.setAdapter(mAdapter);

        }
    }

    @Override
    public void onfeedbackConifrmSuccess(BaseResponse response)
    {
        Utils.dismissDialog();
        // The server's message becomes the body of the confirm dialog.
        showAlert(response.getMessage());
    }

    public void showAlert(String msg)
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        final android.support.v7.app.AlertDialog alert = builder.create();
        alert.setMessage(msg);
        // The dialog cannot be cancelled, so the user must choose. OK opens FeedbackActivity for
        // selectedTrxNumber, and Cancel only closes the dialog and stays on the list.
        alert.setCancelable(false);
        alert.setTitle("Confirm");
        alert.setButton(DialogInterface.BUTTON_POSITIVE,
                getResources().getString(R.string.dialog_ok),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which)
                    {
                        alert.dismiss();
                        Bundle b = new Bundle();
                        b.putString("SELECTED_TRX_NUMBER", selectedTrxNumber);
                        navigateToActivity(FeedbackActivity.class, b);
                    }
                });
        alert.setButton(AlertDialog.BUTTON_NEGATIVE,
                getResources().getString(R.string.cancel),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which)
                    {
                        alert.dismiss();

                    }
                });

        alert.show();
    }

    @Override
    public void onError(String msg)
    {
        Utils.dismissDialog();
        // The OK button in showErrorAlert finishes the activity, so any error reported here closes
        // the screen.
        showErrorAlert(msg);
    }

    public void showErrorAlert(String msg)
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        final android.support.v7.app.AlertDialog alert = builder.create();
        alert.setMessage(msg);
        alert.setCancelable(false);
        alert.setTitle(getResources().getString(R.string.confrm));
        alert.setButton(DialogInterface.BUTTON_POSITIVE,
                getResources().getString(R.string.dialog_ok),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which)
                    {
                        alert.dismiss();
                        finish();
                    }
                });
        alert.show();
    }

    @Override
    public void onSessionExpired(String error) {
        // An expired session logs the user out through BaseActivity.
        logout();
    }

    /**
     * Reports this screen by name to AppController's screen tracking on every resume.
     */
    @Override
    protected void onResume()
    {
        ((AppController)getApplicationContext())
                .trackScreenView("TransactionListActivity");
        super.onResume();
    }
}
