/*
 * Shows the home screen where a user picks a location and then checks a transaction, reports an
 * incident or proceeds to the collection list. On creation it requests master data using the
 * stored credentials and the device IMEI. The success callback fills parallel display and code
 * lists for the location picker, and stores every master list in the application object so other
 * screens can read them. When the selected location's geofencing flag is "Y", proceeding first
 * runs an asynchronous location-settings check, possibly through a system resolution dialog, and
 * then requires the current fix to lie within a radius of the location's coordinates. The location
 * presenter is connected in onStart and disconnected in onStop, and each resume that follows a
 * pause swaps in a fresh instance of this fragment.
 */
package com.vallelia.cms.fragment;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.location.Location;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.LocationSettingsResult;
import com.google.android.gms.location.LocationSettingsStatusCodes;
import com.vallelia.cms.AppController;
import com.vallelia.cms.R;
import com.vallelia.cms.activity.ReportIncidentActivity;
import com.vallelia.cms.beans.CashReasonMasterResponse;
import com.vallelia.cms.beans.DenominationMasterResponse;
import com.vallelia.cms.beans.IncidentMasterBean;
import com.vallelia.cms.beans.LocationMasterResponse;
import com.vallelia.cms.beans.ModeOfTransportResponse;
import com.vallelia.cms.beans.SecurityBean;
import com.vallelia.cms.beans.TransactionData;
import com.vallelia.cms.interactors.CETransactionDetailInteractor;
import com.vallelia.cms.interactors.MasterDataInteractor;
import com.vallelia.cms.presenter.LocationPresenter;
import com.vallelia.cms.utils.DataVaultHelper;
import com.vallelia.cms.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Implements both master-data and transaction callbacks, which are told apart by their onSuccess
 * parameter lists, plus location updates and the result of the location-settings check.
 */
public class CEHomeFragment extends BaseFragment implements View.OnClickListener, MasterDataInteractor, CETransactionDetailInteractor,LocationPresenter.LocationListener,ResultCallback<LocationSettingsResult>
{
    private View view;
    private AppCompatActivity mActivity;
    private Button btn_proceed,btnCheckTrx,btnReportIncident;
    private String userCode, password;
    /**
     * Server response kept in the same order as locationList and ArryListlocationCode, so one
     * index selects the same location in all three lists.
     */
    private ArrayList<LocationMasterResponse> listLocation;
    /**
     * Display strings of the form "code : name", for example "L01 : Main Branch", built in
     * makeLocationList and shown in the picker dialog.
     */
    private ArrayList<String> locationList = new ArrayList<>();
    private  ArrayList<String> ArryListlocationCode  = new ArrayList<>();
    /**
     * Code of the currently selected location, written to AppController before moving to another
     * screen.
     */
    private String locationCode;
    private EditText etHcnNumber;
    private TextView spLocationList;
    /**
     * GeoFencing Work
     */
    private LocationPresenter mLocationPresenter;
    /**
     * Request code passed to startResolutionForResult and matched again in onActivityResult.
     */
    protected static final int REQUEST_CHECK_SETTINGS = 1;
    /**
     * Stays -1 until master data arrives, then makeLocationList sets it to 0; the picker updates
     * it to the chosen index, and geofence code reads listLocation at this index.
     */
    private int selectedLocation=-1;
    /**
     * Set by onPause and consumed by onResume, so that returning to this screen rebuilds it with
     * fresh master data.
     */
    private Boolean IsRefresh=false;
    @Override
    public void onAttach(Activity activity)
    {
        super.onAttach(activity);
        // The cast requires the host activity to be an AppCompatActivity; otherwise it throws
        // ClassCastException.
        mActivity = (AppCompatActivity) activity;
    }

    @Override
    public void onPause() {
        super.onPause();
        IsRefresh=true;
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // Skipped on the first resume after creation because the flag starts false; later resumes
        // replace this fragment with a new instance carrying the same arguments.
        if(IsRefresh)
        {
            IsRefresh=false;
            CEHomeFragment ceHomeFragment = new CEHomeFragment();
            ceHomeFragment.setArguments(getArguments());
            inflateFragmentToContainer(ceHomeFragment);
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
    {
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // Views are inflated without a parent, so no layout params are taken from the container.
        view = inflater.inflate(R.layout.fragment_ce_home, null);
        // Created here because onStart calls connect() on it, and onCreateView runs before
        // onStart.
        mLocationPresenter = new LocationPresenter(this,mActivity);
        init();
        setHasOptionsMenu(true);
        return view;
    }

    private void init()
    {
        // The views must be looked up before initListener attaches click handlers to them;
        // initData runs last because it opens a progress dialog and starts the request.
        initView();
        initListener();
        initData();
         }

	private void initView()
    {
        TextView tv_userName = (TextView) view.findViewById(R.id.tv_userName);
        tv_userName.setText(getResources().getString(R.string.welcome)+" "+new DataVaultHelper(mActivity).getUsername());
        TextView tv_date = (TextView) view.findViewById(R.id.tv_date);
        tv_date.setText(Utils.getCurrentDate());
        btn_proceed = (Button) view.findViewById(R.id.btn_proceed);
        btnCheckTrx = (Button) view.findViewById(R.id.btn_check_trx);
        etHcnNumber = (EditText) view.findViewById(R.id.et_hcnNumber);
        spLocationList = (TextView) view.findViewById(R.id.et_locationCode);
        btnReportIncident = (Button) view.findViewById(R.id.btn_reportIncident);
        spLocationList.setOnClickListener(this);
    }

    /**
     * Calling init Api to intialize the App on the basis of username and password.
     */
    private void initData()
    {
        executeMasterDataRequest();
    }
    private void initListener()
    {
        btn_proceed.setOnClickListener(this);
        btnCheckTrx.setOnClickListener(this);
        btnReportIncident.setOnClickListener(this);
    }
    private void executeMasterDataRequest()
    {
        // The wait dialog stays open until onSuccess or onError calls dismissDialog.
        Utils.showDialog(mActivity, getResources().getString(R.string.please_wait));
        DataVaultHelper dataVaultHelper = new DataVaultHelper(mActivity);
        userCode  = dataVaultHelper.getUserCode();
         password = dataVaultHelper.getPassword();

        String userType = dataVaultHelper.getUserType();
        com.vallelia.cms.presenter.MasterDataPresenter masterDataPresenter = new com.vallelia.cms.presenter.MasterDataPresenter(mActivity, this);
        // The presenter replies asynchronously through this fragment's onSuccess with eight master
        // lists, or through onError.
        masterDataPresenter.initMasterDataRequest(userCode, password, Utils.getImeiNo(mActivity), userType);
    }

    @Override
    public void onSuccess(ArrayList<LocationMasterResponse> listLocation, ArrayList<CashReasonMasterResponse> listExcessCashReason,
                          ArrayList<DenominationMasterResponse> listDenominations,
                          ArrayList<com.vallelia.cms.beans.FeedbackQuestionsResponse> listFeedackQuestions,
                          IncidentMasterBean incidentMasterBeen, HashMap<String, String> statusMaster,
                          ArrayList<SecurityBean> securityList, ArrayList<ModeOfTransportResponse> transportModeList)
    {
        Utils.dismissDialog();
        // Empties the previously held list before the field is pointed at the new response.
        if(this.listLocation!=null){
            this.listLocation.clear();
        }
        this.listLocation=listLocation;

        // Fills the picker lists first, then publishes every master list through the application
        // object.
        makeLocationList(listLocation);
        saveDataInApp(listLocation,listExcessCashReason, listDenominations,listFeedackQuestions,incidentMasterBeen,statusMaster,securityList,transportModeList);
    }

    private void makeLocationList(ArrayList<LocationMasterResponse> listLocation)
    {
        // Appends to lists that start empty in each new instance, keeping the display and code
        // lists index-aligned with the response.
        for (LocationMasterResponse location : listLocation)
        {
            String loc = location.getLocationCode()+" : "+ location.getLocationName();
            locationList.add(loc);
            ArryListlocationCode.add(location.getLocationCode());
            locationCode = location.getLocationCode();
        }
        // The first entry becomes the default selection, so the response must hold at least one
        // location; the locationCode left over from the loop is replaced by the first code here.
        spLocationList.setText(locationList.get(0));
        locationCode = listLocation.get(0).getLocationCode();
        selectedLocation=0;
    }

    private void showLocationListDialog(ArrayList<String> listLocation)
    {
        // Copied into a CharSequence array because AlertDialog.Builder.setItems takes one.
        final CharSequence[] items = new CharSequence[listLocation.size()];
        for (int i = 0; i < listLocation.size(); i++)
        {
            items[i] = listLocation.get(i);
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
        builder.setTitle(R.string.dash_location_selection);
        builder.setItems(items, new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog, int item)
            {
                spLocationList.setText(items[item]);
                // The tapped index is resolved through listLocation, which works because the items
                // were built in the same order as listLocation.
                locationCode = CEHomeFragment.this.listLocation.get(item).getLocationCode();
                selectedLocation = item;
            }
        });

        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Stores each master list in the Application instance, which outlives this fragment, so later
     * screens read the lists from there instead of fetching them again.
     */
    private void saveDataInApp(ArrayList<LocationMasterResponse> listLocation, ArrayList<CashReasonMasterResponse> listExcessCashReason,
                               ArrayList<DenominationMasterResponse> listDenominations,
                               ArrayList<com.vallelia.cms.beans.FeedbackQuestionsResponse> listFeedackQuestions,
                               IncidentMasterBean incidentMasterBeen,
                               HashMap<String, String> statusMaster, ArrayList<SecurityBean> securityList,
                               ArrayList<ModeOfTransportResponse> transportModeList)
    {

        AppController appController = (AppController) mActivity.getApplicationContext();
        appController.setListDenominations(listDenominations);
        appController.setListCashReason(listExcessCashReason);
        appController.setListLocation(listLocation);
        appController.setListFeedackQuestions(listFeedackQuestions);
        appController.setListIncidentMaster(incidentMasterBeen);
        appController.setListStatusMaster(statusMaster);
        appController.setSecurityList(securityList);
        appController.setTransportModeList(transportModeList);
    }

    @Override
    public void onSuccess(ArrayList<TransactionData> data)
    {
        Utils.dismissDialog();
        // Moves to the status screen only for a non-empty result; an empty or null list just
        // closes the dialog and the user stays here.
        if (!Utils.isNullOrEmptyList(data))
        {
            AppController appController = (AppController) mActivity.getApplicationContext();
            // The entered HCN text and the selected location code are saved before the status
            // fragment is shown.
            appController.setHcnNumber(etHcnNumber.getText().toString());
            appController.setLocation(locationCode);
            CECheckStatusFragment ceCheckStatusFragment = new CECheckStatusFragment();
            inflateFragmentToContainer(ceCheckStatusFragment);
        }
    }

    @Override
    public void onError(String errorMessage)
    {
        Utils.dismissDialog();
        Utils.showAlert(mActivity, errorMessage);
    }
	@Override
    public void onClick(View view)
    {
        switch (view.getId())
        {
            case R.id.btn_check_trx:
                openCheckStatusFragment();
                break;
            case R.id.btn_proceed:
                // Proceed and report incident do nothing until master data has filled the location
                // list.
                if (locationList != null && locationList.size() != 0)
                    showServiceDialog();
                break;
            case R.id.btn_reportIncident:
                if (locationList != null && locationList.size() != 0)
                    openIncidentActivity();
                break;
            case R.id.et_locationCode:
                showLocationListDialog(locationList);
                break;
        }
    }
    /**
     * Goes to the status screen directly without a server call, passing the HCN text and location
     * code through AppController.
     */
    private void openCheckStatusFragment()
    {
        AppController appController = (AppController) mActivity.getApplicationContext();
        appController.setHcnNumber(etHcnNumber.getText().toString());
        appController.setLocation(locationCode);
        CECheckStatusFragment ceCheckStatusFragment = new CECheckStatusFragment();
        inflateFragmentToContainer(ceCheckStatusFragment);
    }
    private void openIncidentActivity()
    {

        Intent i = new Intent(mActivity,ReportIncidentActivity.class);
        // Sends the display list and the code list as two parallel extras, so an index in one
        // matches the other.
        i.putStringArrayListExtra("LocationList", locationList);
        i.putStringArrayListExtra("LocationCode", ArryListlocationCode );
        startActivity(i);

    }
    private void openCollectionListFragment()
    {
        AppController appController = (AppController) mActivity.getApplicationContext();
        // Only the location code is saved here; the collection list screen reads it from
        // AppController.
        appController.setLocation(locationCode);
        CECollectionListFragment ceCollectionListFragment = new CECollectionListFragment();
        inflateFragmentToContainer(ceCollectionListFragment);

    }
    @Override
    public void onStart() {
        super.onStart();
        // Paired with the disconnect in onStop, so the presenter is connected only while the
        // fragment is started.
        mLocationPresenter.connect();
    }

    /**
     * Reachable only from the proceed button once locationList is non-empty, so selectedLocation
     * is at least 0 here.
     */
    public void showServiceDialog()
    {
        // The flag is compared ignoring case, so "y" also turns geofencing on; any other value
        // skips the location check.
        if (listLocation.get(selectedLocation).getGeofencing().equalsIgnoreCase("Y"))
        {
            PendingResult<LocationSettingsResult> result = mLocationPresenter.locationSettings();
            // The settings check completes asynchronously and its result arrives in onResult.
            result.setResultCallback(CEHomeFragment.this);
        }
        else
        {
            openCollectionListFragment();
        }
    }


    @Override
    public void onLocationChanged(Location location) {

    }


    @Override
    public void onResult(@NonNull LocationSettingsResult locationSettingsResult) {
        final Status status = locationSettingsResult.getStatus();

        // Only SUCCESS continues straight to the position check; a resolution dialog continues
        // through onActivityResult, and unavailable settings leave the user on this screen with no
        // message.
        switch (status.getStatusCode()) {
            case LocationSettingsStatusCodes.SUCCESS:
                // All location settings are satisfied. The client can initialize location
                // requests here.
                checkUserLocation();
                break;
            case LocationSettingsStatusCodes.RESOLUTION_REQUIRED:
                // Location settings are not satisfied. But could be fixed by showing the user
                // a dialog.
                try {
                    // Show the dialog by calling startResolutionForResult(),
                    // and check the result in onActivityResult().
                    status.startResolutionForResult(mActivity, REQUEST_CHECK_SETTINGS);
                } catch (IntentSender.SendIntentException e) {
                    // Ignore the error.
                }
                break;
            case LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE:
                // Location settings are not satisfied. However, we have no way to fix the
                // settings so we won't show the dialog.
                break;
        }
    }
    /**
     * Handles the outcome of the resolution dialog started in onResult; only RESULT_OK for
     * REQUEST_CHECK_SETTINGS moves on to the position check.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, final Intent data) {
        // Check for the integer request code originally supplied to startResolutionForResult().
        switch (requestCode) {
            case REQUEST_CHECK_SETTINGS:
                switch (resultCode) {
                    case Activity.RESULT_OK:
                        // User agreed to make required location settings changes.
                        checkUserLocation();
                        break;
                    case Activity.RESULT_CANCELED:
                        // User chose not to make required location settings changes.
                        break;
                }
                break;
        }
    }

    /**
     * Shows the same coordinates message whenever the stored coordinates are blank, parse to 0, or
     * no current fix is available yet.
     */
    private void checkUserLocation() {

        String selectedLocationLat = listLocation.get(selectedLocation).getLattitude().trim();
        String selectedLocationLng = listLocation.get(selectedLocation).getLongitude().trim();

        // Uses the non-short-circuit &, so both emptiness tests are always evaluated; for example
        // "12.97" and "77.59" pass, while a blank longitude falls to the alert.
        if (!TextUtils.isEmpty(selectedLocationLat) & !TextUtils.isEmpty(selectedLocationLng)) {
            double selectedLat = Utils.convertStrToDouble(selectedLocationLat);
            double selectedLng = Utils.convertStrToDouble(selectedLocationLng);

            if (mLocationPresenter.getCurrentLocation() != null) {
                // A coordinate equal to 0 is treated as not configured, so a location with
                // latitude "0" is rejected even though its string is not empty.
                if (selectedLat != 0 && selectedLng != 0) {
                    validateLocationFields(selectedLat, selectedLng);

                } else {
                    Utils.showAlert(mActivity, getResources().getString(R.string.loc_cordinates_msg));
                }
            } else {
                Utils.showAlert(mActivity, getResources().getString(R.string.loc_cordinates_msg));
            }

        } else {
            Utils.showAlert(mActivity, getResources().getString(R.string.loc_cordinates_msg));
        }
    }

    private void validateLocationFields(double lat, double lng) {
        // The current fix is read from the presenter again here; checkUserLocation has already
        // confirmed that it was not null.
        Location userCurrentLoc = mLocationPresenter.getCurrentLocation();

        Location destLoc = new Location(""); //provider name is unecessary
        destLoc.setLatitude(lat);
        destLoc.setLongitude(lng);

        // The value 50 is passed as the radius, and its unit is decided by the presenter's
        // isLocationWIthInRadius.
        boolean isWithInRadius = mLocationPresenter.isLocationWIthInRadius(mActivity, userCurrentLoc, destLoc, 50);
        // Inside the radius the user gets a toast and moves on to the collection list; outside it
        // only a different toast is shown, and the user stays on this screen.
        if (isWithInRadius) {
            Toast.makeText(mActivity, getResources().getString(R.string.loc_cordinates_msg_2), Toast.LENGTH_SHORT).show();
            openCollectionListFragment();
        } else {
            Toast.makeText(mActivity, getResources().getString(R.string.loc_cordinates_msg_3), Toast.LENGTH_SHORT).show();

        }

    }

    @Override
    public void onStop() {

        super.onStop();
        // Disconnects only when the presenter reports a live connection.
        if (mLocationPresenter.isConnected()) {
            mLocationPresenter.disconnect();
        }
    }

    @Override
    public void onSessionExpired(String error)
    {
        // Handles an expired session reported by either presenter by calling BaseFragment's
        // logout.
        logout();
    }
}
