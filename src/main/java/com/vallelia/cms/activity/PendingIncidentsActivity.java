/*
 * Lists the signed-in user's pending incidents. On create, it applies the saved language, shows a
 * loading dialog, and asks CheckPendingIncidentPresenter for incidents using the stored user code,
 * password and IMEI. The answer comes back through onSuccess, onError or onSessionExpired. A
 * non-empty result fills the ListView through IncidentsAdapter. A null or empty result hides the
 * list and shows tv_error instead.
 */
package com.vallelia.cms.activity;

import android.content.res.Resources;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.vallelia.cms.AppController;
import com.vallelia.cms.R;
import com.vallelia.cms.adapter.IncidentsAdapter;
import com.vallelia.cms.beans.PendingIncidentBean;
import com.vallelia.cms.interactors.PendingIncidentInteractor;
import com.vallelia.cms.presenter.CheckPendingIncidentPresenter;
import com.vallelia.cms.utils.DataVaultHelper;
import com.vallelia.cms.utils.Utils;

import java.util.ArrayList;
import java.util.Locale;

public class PendingIncidentsActivity extends BaseActivity implements
		PendingIncidentInteractor {
	private ListView lvIncidents;
	private IncidentsAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        // The saved language is applied before the layout is inflated, so the title and messages
        // use it.
        LanguageSelection();
		setContentView(R.layout.activity_pending_incident);
		init();
	}

    private void LanguageSelection(){
        DataVaultHelper dataVaultHelper=new DataVaultHelper(this);
        Resources res = getResources();
        // Change locale settings in the app.
        Locale myLocale = new Locale(dataVaultHelper.getLangValue());
        DisplayMetrics dm = res.getDisplayMetrics();
        android.content.res.Configuration conf = res.getConfiguration();
        conf.locale = myLocale;
        res.updateConfiguration(conf, dm);
    }

	private void init() {

		// initView runs before initData, so lvIncidents is set before any result can reach
		// onSuccess.
		initView();
		initData();
		initListener();
		setActionBarTitle();
	}

	private void setActionBarTitle() {
		TextView tvTitle = (TextView) findViewById(R.id.tv_title);
		tvTitle.setText(getResources().getString(R.string.inc_status));
	}

	private void initListener() {

	}

	private void initData() {
		// The loading dialog is closed by onSuccess or onError.
		Utils.showDialog(this, getResources().getString(
				R.string.loading));
		DataVaultHelper dataVaultHelper = new DataVaultHelper(this);
		String userCode = dataVaultHelper.getUserCode();
		String password = dataVaultHelper.getPassword();
		CheckPendingIncidentPresenter presenter = new CheckPendingIncidentPresenter(
				this, this);
		presenter.executeTransactionDetailRequest(userCode, password,
				Utils.getImeiNo(this));
	}

	private void initView() {
		lvIncidents = (ListView) findViewById(R.id.lv_pending_incidents);

	}

	@Override
	public void onSuccess(ArrayList<PendingIncidentBean> incidents) {
		// tv_error is looked up here because it is only needed when the result is empty.
		Utils.dismissDialog();
		TextView tv_error = (TextView) findViewById(R.id.tv_error);
		// Null and zero-size lists are treated alike. For example, an empty list leaves tv_error
		// visible and the list gone, and no adapter is created.
		if (incidents != null && incidents.size() != 0) {
			adapter = new IncidentsAdapter(incidents, this);
			lvIncidents.setAdapter(adapter);
		} else {
			tv_error.setVisibility(View.VISIBLE);
			lvIncidents.setVisibility(View.GONE);
		}
	}

	@Override
	public void onError(String msg) {
		Utils.dismissDialog();
		// On error, the list keeps whatever it showed before and tv_error is not made visible.
		Utils.showAlert(this, msg);

	}

	/**
	 * Method to be called when session expires.
	 * 
	 * @param error
	 */
	@Override
	public void onSessionExpired(String error) {
		logout();
	}

    @Override
    protected void onResume() {
        ((AppController) getApplicationContext()).trackScreenView("PendingIncidentActivity");
        super.onResume();
    }
}
