/*
 * Hosts the signed-in user's screens in one fragment container and picks the first screen from the
 * saved user type. A CE sees CE home at once. An RO first has master data fetched through
 * MasterDataPresenter, stored on AppController, and only then sees the RO collection list. Every
 * screen is swapped in with replace and put on the back stack under its class simple name, and
 * that name is later used both to find a fragment and to pop back to it. Request callbacks dismiss
 * the shared progress dialog shown before each request. On a failure an alert is shown, and its
 * request code decides in onOKPress whether the activity finishes or unwinds to the user's root
 * screen.
 */
package com.vallelia.cms.activity;

import android.app.Dialog;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.util.DisplayMetrics;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.vallelia.cms.AppController;
import com.vallelia.cms.R;
import com.vallelia.cms.beans.CashReasonMasterResponse;
import com.vallelia.cms.beans.DenominationMasterResponse;
import com.vallelia.cms.beans.FeedbackQuestionsResponse;
import com.vallelia.cms.beans.IncidentMasterBean;
import com.vallelia.cms.beans.LocationMasterResponse;
import com.vallelia.cms.beans.ModeOfTransportResponse;
import com.vallelia.cms.beans.SecurityBean;
import com.vallelia.cms.beans.TransactionDetailResponse;
import com.vallelia.cms.dialogs.CancelRequestDialogFragment;
import com.vallelia.cms.dialogs.ChangePasswordDialogFragment;
import com.vallelia.cms.dialogs.ChangeTransactionPasswordDialogFragment;
import com.vallelia.cms.enums.UserType;
import com.vallelia.cms.fragment.CECheckStatusFragment;
import com.vallelia.cms.fragment.CECollectionListFragment;
import com.vallelia.cms.fragment.CEHomeFragment;
import com.vallelia.cms.fragment.ROHomeFragment;
import com.vallelia.cms.fragment.RoCollectionListFragment;
import com.vallelia.cms.fragment.TransactionsListFragment;
import com.vallelia.cms.interactors.AlertDialogListener;
import com.vallelia.cms.interactors.LogoutInteractor;
import com.vallelia.cms.interactors.MasterDataInteractor;
import com.vallelia.cms.interactors.PwdChangedListener;
import com.vallelia.cms.interactors.ROTransactionStatusInteractor;
import com.vallelia.cms.presenter.AlertDialogPresenter;
import com.vallelia.cms.presenter.LogoutPresenter;
import com.vallelia.cms.presenter.MasterDataPresenter;
import com.vallelia.cms.presenter.ROTransactionStatusPresenter;
import com.vallelia.cms.utils.DataVaultHelper;
import com.vallelia.cms.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

public class MainActivity extends BaseActivity implements ROTransactionStatusInteractor,
		PwdChangedListener, AlertDialogListener, MasterDataInteractor,
		LogoutInteractor {
	/**
	 * Request codes handed to AlertDialogPresenter and read back in onOKPress. RC_NO_TRANSACTION,
	 * RC_TRANSACTION_ERROR and RC_MASTER_DATA_ERROR finish the activity on OK. RC_BACK_PRESS
	 * unwinds to the user's root screen instead.
	 */
	private static final int RC_NO_TRANSACTION = 1;
	private static final int RC_TRANSACTION_ERROR = 2;
	private static final int RC_BACK_PRESS = 3;
	private static final int RC_MASTER_DATA_ERROR = 5;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        // The locale is applied before setContentView so that the layout inflated next, and every
        // later getString, resolves in the saved language.
        LanguageSelection();
		setContentView(R.layout.activity_main);
		init();
	}

	/**
	 * Builds a Locale from the saved language value and writes it into this activity's resource
	 * configuration. Resources read after this point use that language.
	 */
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

	/**
	 * Method to be called when session expires.
	 * 
	 * @param error
	 */
	@Override
	public void onSessionExpired(String error) {
		logout();
	}

	private void init() {
		initToolBar();
		initFragment();
	}

	private void initToolBar() {
		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
	}

	/**
	 * It takes user to Respective Fragment based on User type.
	 */
	private void initFragment() {

		// If the type is neither CE nor RO, openFragmentByUserType throws. The exception is only
		// printed, so no fragment is added and the container stays empty.
		try {
			DataVaultHelper dataVaultHelper = new DataVaultHelper(this);
			openFragmentByUserType(dataVaultHelper.getUserType());
		} catch (Exception e) {

			e.printStackTrace();
		}
	}

	/**
	 * Opens Fragment for respective user type. User with UserType
	 * <code>UserType#CE</code> will be first taken to
	 * <code>CEHomeFragment#CEHomeFragment()</code> . User with
	 * UserType<code>UserType#RO</code> will be firt taken to
	 * <code>MainActivity#executeMasterDataRequest()</code>
	 * 
	 * @param userType
	 *            saved user type string
	 * 
	 */
	private void openFragmentByUserType(String userType) throws Exception {

		// A CE gets a fragment straight away. An RO gets none until the master data request
		// answers in onSuccess.
		if (UserType.getType(userType) == UserType.CE) {
			CEHomeFragment ceHomeFragment = new CEHomeFragment();
			inflateFragmentToContainer(ceHomeFragment);
		} else if (UserType.getType(userType) == UserType.RO) {
			executeMasterDataRequest();
		} else
			throw new Exception("Invalid User Type");
	}

	/**
	 * Creates Network Request for Master Data and shows dialog to the user
	 */
	private void executeMasterDataRequest() {
		// The progress dialog stays up until onSuccess or onError dismisses it.
		Utils.showDialog(this,
				getResources().getString(R.string.please_wait));
		DataVaultHelper dataVaultHelper = new DataVaultHelper(this);
		String userCode = dataVaultHelper.getUserCode();
		String password = dataVaultHelper.getPassword();
		String userType = dataVaultHelper.getUserType();
		// The activity is both the context and the callback, so results come back to onSuccess or
		// onError below.
		MasterDataPresenter masterDataPresenter = new MasterDataPresenter(this,
				this);
		masterDataPresenter.initMasterDataRequest(userCode, password,
				Utils.getImeiNo(this), userType);
	}

	/**
	 * RO User is then Taken to <code>RoCollectionListFragment</code> Fragment.
	 * Master data and other important data is saved in app object
	 */
	@Override
	public void onSuccess(ArrayList<LocationMasterResponse> listLocation,
			ArrayList<CashReasonMasterResponse> listExcessCashReason,
			ArrayList<DenominationMasterResponse> listDenominations,
			ArrayList<FeedbackQuestionsResponse> listFeedackQuestions,
			IncidentMasterBean incidentMaster,
			HashMap<String, String> statusMaster,
			ArrayList<SecurityBean> securityList,
			ArrayList<ModeOfTransportResponse> transportModeList) {

		Utils.dismissDialog();
		// Master data is stored on the application object before RoCollectionListFragment is
		// created, so it is already in place when that fragment is added.
		AppController appController = (AppController) getApplicationContext();
		saveDataInApp(appController, listLocation, listExcessCashReason,
				listDenominations, listFeedackQuestions, incidentMaster,
				statusMaster, securityList, transportModeList);
		RoCollectionListFragment roCollectionListFragment = new RoCollectionListFragment();
		inflateFragmentToContainer(roCollectionListFragment);
	}

	@Override
	public void onError(String errorMessage) {
		Utils.dismissDialog();
		// Under RC_MASTER_DATA_ERROR, pressing OK finishes the activity, because an RO never gets
		// a screen when master data fails.
		showAlertDialog(RC_MASTER_DATA_ERROR, getResources().getString(
				R.string.error), errorMessage, false);
	}

	/**
	 * Saves important data in application layer
	 */
	private void saveDataInApp(AppController appController,
			ArrayList<LocationMasterResponse> listLocation,
			ArrayList<CashReasonMasterResponse> listCashReason,
			ArrayList<DenominationMasterResponse> listDenominations,
			ArrayList<FeedbackQuestionsResponse> listFeedackQuestions,
			IncidentMasterBean listIncidentMaster,
			HashMap<String, String> statusMaster,
			ArrayList<SecurityBean> securityList,
			ArrayList<ModeOfTransportResponse> transportModeList) {
		// Each setter replaces whatever AppController held for that kind of data. A second
		// successful request therefore overwrites the first rather than merging with it.
		appController.setListDenominations(listDenominations);
		appController.setListCashReason(listCashReason);
		appController.setListLocation(listLocation);
		appController.setListFeedackQuestions(listFeedackQuestions);
		appController.setListIncidentMaster(listIncidentMaster);
		appController.setListStatusMaster(statusMaster);
		appController.setSecurityList(securityList);
		appController.setTransportModeList(transportModeList);
	}

	/**
	 * Creates Network Request to get transaction details of logged in user and
	 * shows dialog to the user
	 */
	private void initTransactionDetailRequest() {
		Utils.showDialog(this,
				getResources().getString(R.string.please_wait));
		DataVaultHelper mDataVault = new DataVaultHelper(this);
		String userName = mDataVault.getLoginId();
		String password = mDataVault.getPassword();
		String imeiNo = Utils.getImeiNo(this);
		String userType = mDataVault.getUserType();
		ROTransactionStatusPresenter roTransactionStatusPresenter = new ROTransactionStatusPresenter(
				this, this);
		roTransactionStatusPresenter.executeTransactionDetailRequest(userName,
				password, imeiNo, userType);
	}

	/**
	 * Gets Successful Response of Transaction Details Request
	 */
	@Override
	public void onGettingTransactionDetails(
			ArrayList<TransactionDetailResponse> listTransDetail,
			String strRecordCount, String dTransactionNo) {
		// The dialog is dismissed before any branch is taken. dTransactionNo must not be null,
		// because equals is called on it directly.
		Utils.dismissDialog();
		// "0" means there is no open transaction, and the pending count decides what comes next.
		// Any other value, for example "1042", is stored as the current transaction number and RO
		// home is shown.
		if (!dTransactionNo.equals("0")) {
			AppController appController = (AppController) getApplicationContext();
			appController.setTransNo(dTransactionNo);
			ROHomeFragment roHomeFragment = new ROHomeFragment();
			inflateFragmentToContainer(roHomeFragment);
		} else {
			viewPendingTransactionList(strRecordCount, listTransDetail);
		}
	}

	@Override
	public void onErrorGettingTransactionDetails(String errorMsg) {
		Utils.dismissDialog();
		showAlertDialog(RC_TRANSACTION_ERROR, getResources().getString(
				R.string.error), errorMsg, false);
	}

	/**
	 * Based on number of pending transaction, performs desired action
	 * 
	 * @param strRecordCount
	 *            is the string value of pending transaction count
	 */
	private void viewPendingTransactionList(String strRecordCount,
			ArrayList<TransactionDetailResponse> listTransDetail) {
		// A count that is not a valid int, or is negative, adds no fragment. With "0", the
		// transaction number is set to "NA" and RO home opens. With "3", the detail list is stored
		// and the transactions list opens.
		if (Utils.isValidInt(strRecordCount)) {
			int recordCount = Utils.convertStrToInt(strRecordCount);
			if (recordCount == 0) {
				AppController appController = (AppController) getApplicationContext();
				appController.setTransNo("NA");
				ROHomeFragment roHomeFragment = new ROHomeFragment();
				inflateFragmentToContainer(roHomeFragment);

			} else if (recordCount > 0) {
				AppController appController = (AppController) getApplicationContext();
				appController.setListTransDetail(listTransDetail);
				TransactionsListFragment transactionsListFragment = new TransactionsListFragment();
				inflateFragmentToContainer(transactionsListFragment);
			}
		}
	}

	/**
	 * Common method to show alert dialog to the user.
	 * 
	 * @param requestCode
	 * @param title
	 * @param msg
	 * @param isCancelRequired
	 */
	private void showAlertDialog(int requestCode, final String title,
			final String msg, final boolean isCancelRequired) {
		// If the presenter fails, the exception is only printed. No alert is shown, so onOKPress
		// is never called for that request code.
		try {
			AlertDialogPresenter mAlertDialog = new AlertDialogPresenter(this);
			mAlertDialog.setAlertDialogListener(requestCode, this);
			mAlertDialog.showAlert(title, msg, isCancelRequired);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Action on press of OK button
	 */
	@Override
	public void onOKPress(int requestCode) {
		// OK on the no-transaction, transaction-error or master-data-error alert closes the
		// activity. OK on the leave-transaction confirmation unwinds the back stack instead.
		switch (requestCode) {
		case RC_NO_TRANSACTION:
			finish();
			break;
		case RC_TRANSACTION_ERROR:
			finish();
			break;
		case RC_BACK_PRESS:
			onLeaveTransaction();
			break;
		case RC_MASTER_DATA_ERROR:
			finish();
			break;

		default:
			break;
		}
	}

	/**
	 * Gets saved user type and them navigates to correct activity depending
	 * upon user type
	 */
	private void onLeaveTransaction() {
		// Any exception from the type lookup or the navigation is printed, and the current screen
		// stays as it is.
		String userTypeStr = new DataVaultHelper(this).getUserType();
		try {
			UserType userType = UserType.getType(userTypeStr);
			navigateToFragment(userType);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Navigates to the provided Fragment by user type from any transaction
	 * fragment
	 * 
	 * @param userType
	 */
	private void navigateToFragment(UserType userType) {
		FragmentManager fm = getFragmentManager();
		// If the user's root screen (the collection list; for the CE, CE home when the list is not
		// on the back stack) is already visible, leaving means closing the activity. Otherwise the
		// back stack is unwound to that screen.
		switch (userType) {
		case CE:
			Class<? extends Fragment> ceRoot = ceRootFragment(fm);
			Fragment ceRootFragment = fm.findFragmentByTag(ceRoot.getSimpleName());
			if (ceRootFragment != null
					&& ceRootFragment.isVisible()) {
				finish();
			} else {
				// For example, with a stack of CEHomeFragment then CECheckStatusFragment, popping
				// to CEHomeFragment removes the check-status entry and keeps CE home.
				removeFragmentsFromBackStack(ceRoot);
			}
			break;

		case RO:
			// The cast relies on the tag being the class simple name, which
			// inflateFragmentToContainer always uses.
			RoCollectionListFragment roFragment = (RoCollectionListFragment) fm
					.findFragmentByTag(RoCollectionListFragment.class
							.getSimpleName());
			if (roFragment != null && roFragment.isVisible()) {
				finish();
			} else {
				removeFragmentsFromBackStack(RoCollectionListFragment.class);
			}
			break;

		default:
			break;
		}
	}

	/**
	 * The CE's root screen: the collection list when it is on the back stack, otherwise CE home
	 * (CE home itself, or the route through Check Transaction and its sign screen).
	 */
	public static Class<? extends Fragment> ceRootFragment(FragmentManager fm) {
		// findFragmentByTag also finds a fragment that sits on the back stack behind the current
		// screen, so the list counts as root even while it is hidden. The method is static so that
		// other code holding a FragmentManager can ask for the same root.
		return fm.findFragmentByTag(CECollectionListFragment.class.getSimpleName()) != null
				? CECollectionListFragment.class : CEHomeFragment.class;
	}

	@Override
	public void onCancelPress(int requestCode) {
	}

	/**
	 * Inflates Fragment to container layout and adds to back stack
	 * 
	 * @param fragment
	 */
	private void inflateFragmentToContainer(Fragment fragment) {
		FragmentManager fragmentManager = getFragmentManager();
		FragmentTransaction fragmentTransaction = fragmentManager
				.beginTransaction();
		// The simple class name is both the fragment tag and the back-stack entry name.
		// navigateToFragment, checkCurrentFragment and removeFragmentsFromBackStack depend on the
		// two matching. The first screen is put on the back stack too, so popping to its name
		// leaves it showing.
		String backStackEntryName = fragment.getClass().getSimpleName();
		fragmentTransaction.replace(R.id.layout_container, fragment,
				backStackEntryName);
		fragmentTransaction.addToBackStack(backStackEntryName);
		fragmentTransaction.commit();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_main, menu);

		// The cancel-request item is hidden for every user who is not a CE, and also when the type
		// lookup fails, because isLoggedInUserTypeCE returns false in that case.
		if (!isLoggedInUserTypeCE()) {
			menu.findItem(R.id.action_cancel_request).setVisible(false);
		}

		return true;
	}

	/**
	 * @return true if logged in user is CE
	 */
	private boolean isLoggedInUserTypeCE() {
		// Starts at false so that a failed lookup in the try block counts as not CE.
		boolean isCE = false;
		String userType = new DataVaultHelper(this).getUserType();
		try {
			if (UserType.getType(userType) == UserType.CE) {
				isCE = true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return isCE;

	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Returns true for every item, including ids not handled here.
		switch (item.getItemId()) {
		case R.id.action_cancel_request:
			openCancelRequestDialog();
			break;

		case R.id.action_chng_pwd:
			openChangePasswordDialog();
			break;
		case R.id.action_feedback:
			navigateToActivity(TransactionListActivity.class);
			break;
		case R.id.action_language:
			Intent intent = new Intent(this, LanguageSelectionActivity.class);
			intent.putExtra("From", "Home");
			startActivity(intent);
			break;
		case R.id.action_logout:
			showLogoutDialog(this);
			break;
		case R.id.action_pending_incident:
			openPendingIncident();
			break;
		case R.id.action_transaction_password:
			openChangeTransactionPasswordDialog();
			break;
		default:
			break;
		}

		return true;
	}

	/**
	 * Opens <code>ChangePasswordDialogFragment#ChangePasswordDialogFragment</code>
	 */
	private void openChangePasswordDialog() {
		ChangePasswordDialogFragment dialogFragment = new ChangePasswordDialogFragment();
		// The activity is registered as the PwdChangedListener, so the dialog can reach
		// clearPassword, which logs the user out.
		dialogFragment.setListener(this);
		// Dialogs go to the support fragment manager. Screens live in the platform
		// FragmentManager, so dialogs never show up in the screen back stack.
		dialogFragment.show(getSupportFragmentManager(),
				ChangePasswordDialogFragment.class.getSimpleName());
	}

	@Override
	public void clearPassword() {

		logout();
	}

	/**
	 * Opens <code>CancelRequestDialogFragment#CancelRequestDialogFragment</code>
	 */
	private void openCancelRequestDialog() {
		CancelRequestDialogFragment dialogFragment = new CancelRequestDialogFragment();
		dialogFragment.show(getSupportFragmentManager(),
				CancelRequestDialogFragment.class.getSimpleName());
	}

	/**
	 * Opens
	 * <code>ChangeTransactionPasswordDialogFragment#ChangeTransactionPasswordDialogFragment</code>
	 */
	private void openChangeTransactionPasswordDialog() {
		ChangeTransactionPasswordDialogFragment dialogFragment = new ChangeTransactionPasswordDialogFragment();
		dialogFragment.show(getSupportFragmentManager(),
				ChangeTransactionPasswordDialogFragment.class.getSimpleName());
	}

	/**
	 * Navigates to PendingIncidentsActivity
	 */
	private void openPendingIncident() {
		Intent intent = new Intent(this, PendingIncidentsActivity.class);
		startActivity(intent);
	}

	public void showLogoutDialog(Context mContext) {
		final Dialog dialog = new Dialog(mContext);
		// The no-title feature is requested before setContentView, because window features cannot
		// be requested after content is set.
		dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.logout);
		dialog.getWindow().setLayout(WindowManager.LayoutParams.FILL_PARENT,
				WindowManager.LayoutParams.WRAP_CONTENT);
		TextView user = (TextView) dialog.findViewById(R.id.user);
		// The text reads logout_title, two spaces, the saved username, two spaces, then
		// logout_title1.
		user.setText(mContext.getResources().getString(R.string.logout_title)
				+ "  "
				+ new DataVaultHelper(mContext).getUsername()
				+ "  "
				+ mContext.getResources().getString(R.string.logout_title1));
		Button tv_logout = (Button) dialog.findViewById(R.id.logout);
		Utils.getBackgroundDrawable(tv_logout,mContext.getResources().getColor(R.color.sky_blue));
		tv_logout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
                // This progress dialog is dismissed by logoutSuccess, LogoutFailed or onNoNetwork,
                // whichever the presenter calls.
                Utils.showDialog(MainActivity.this, MainActivity.this.getResources().getString(R.string.loading));
                LogoutPresenter logoutPresenter = new LogoutPresenter(MainActivity.this,
                        MainActivity.this);
                logoutPresenter.validateCredentials();
			}
		});
		TextView tv_cancel = (TextView) dialog.findViewById(R.id.btn_cancel);
		Utils.getBackgroundDrawable(tv_cancel,mContext.getResources().getColor(R.color.yellow));
		tv_cancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();

			}
		});
		dialog.show();
	}


	/**
	 * The fragments ask for permissions and the location settings through this activity, so the
	 * answers are passed on to the fragment on screen.
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// Only the fragment currently in layout_container receives the result. Fragments further
		// back on the stack get nothing.
		Fragment fragment = getFragmentManager().findFragmentById(R.id.layout_container);
		if (fragment != null) {
			fragment.onRequestPermissionsResult(requestCode, permissions, grantResults);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Requests started on the fragments' behalf come back to the activity, so the result is
		// passed to the visible fragment.
		Fragment fragment = getFragmentManager().findFragmentById(R.id.layout_container);
		if (fragment != null) {
			fragment.onActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	public void onBackPressed() {
		// super.onBackPressed is not called, so the system never pops the fragment back stack
		// here. Leaving a screen goes through checkCurrentFragment and the alert's OK.
		if (checkCurrentFragment()) {
			finish();
		}
	}

	/**
	 * Checks current Fragment. If check status fragment of CE is visible, It
	 * takes the user to Home Fragment of CE. Otherwise shows alert to the user.
	 */
	private boolean checkCurrentFragment() {

		FragmentManager fm = getFragmentManager();
		CECheckStatusFragment ceCheckStatusFragment = (CECheckStatusFragment) fm
				.findFragmentByTag(CECheckStatusFragment.class.getSimpleName());
		// From the CE check-status screen, back goes straight to CE home without a prompt. From
		// any other screen, a leave-transaction alert with a cancel button appears, and its OK
		// leads to onLeaveTransaction.
		if (ceCheckStatusFragment != null && ceCheckStatusFragment.isVisible()) {
			removeFragmentsFromBackStack(CEHomeFragment.class);
		} else {
			
			AlertDialogPresenter presenter = new AlertDialogPresenter(this);
			presenter.setAlertDialogListener(RC_BACK_PRESS, this);
			try {
				presenter.showAlert(getResources().getString(R.string.alert),
						getResources().getString(R.string.leave_trans),
						true);
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
		return false;
	}

	/**
	 * Removes all fragments from Backstack until the destination fragment
	 */
	protected void removeFragmentsFromBackStack(Class destinationFragment) {
		FragmentManager fm = getFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		// Flag 0 pops every entry above the most recent entry with this name and keeps that entry.
		// If no entry has the name, nothing is popped. The pop runs asynchronously, after this
		// method returns.
		fm.popBackStack(destinationFragment.getSimpleName(), 0);
		ft.commit();

	}

	@Override
	public void logoutSuccess() {
        Utils.dismissDialog();
        DataVaultHelper dataVaultHelper = new DataVaultHelper(this);
        // The language read through getLangValue is written through saveLangSelectionValue before
        // the login screen is opened.
        dataVaultHelper.saveLangSelectionValue(dataVaultHelper.getLangValue());
        // NEW_TASK together with CLEAR_TASK starts login in a fresh task with the old activities
        // cleared, so back cannot return to this screen.
        navigateToActivity(LoginActivity.class, null, Intent.FLAG_ACTIVITY_NEW_TASK,
                Intent.FLAG_ACTIVITY_CLEAR_TASK, Intent.FLAG_ACTIVITY_CLEAR_TOP);
	}

	@Override
	public void LogoutFailed(String msg) {
        Utils.dismissDialog();
        // The progress dialog from the logout click is closed before the failure message is shown.
        Utils.showAlert(this, msg);
	}

    @Override
    public void onNoNetwork() {
        Utils.dismissDialog();
        Utils.showAlert(this, getString(R.string.no_network_alert));
    }

    @Override
    protected void onResume() {
        ((AppController) getApplicationContext()).trackScreenView("MainActivity");
        super.onResume();
    }
}
