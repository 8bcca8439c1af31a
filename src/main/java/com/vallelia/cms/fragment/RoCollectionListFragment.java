/*
 * Loads the device's collection rows through a presenter, groups them by their date string, orders
 * the groups by parsed date ascending, and shows them in an ExpandableListView whose groups are
 * always open, with pull-to-refresh. Tapping a row in the first group either sends a transaction
 * summary request first, when the row has a reject status, or goes straight on. Both paths then
 * store the row's ids, amount and cash type in the application object and open a screen chosen by
 * the row's status. The click handler sets collectionData, listCollections and selectedPosition,
 * which the summary callback and onListItemClicked read later, so a click must come before them.
 * Pausing sets a flag so that the next resume swaps in a fresh instance with the same arguments.
 */
package com.vallelia.cms.fragment;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.vallelia.cms.AppController;
import com.vallelia.cms.R;
import com.vallelia.cms.activity.TransactionListActivity;
import com.vallelia.cms.adapter.ROCollectionDetailAdapter;
import com.vallelia.cms.beans.CollectionData;
import com.vallelia.cms.beans.DenominationMasterResponse;
import com.vallelia.cms.beans.ROTransactionSummaryResponse;
import com.vallelia.cms.beans.TransSummaryDenominationResponse;
import com.vallelia.cms.enums.CashType;
import com.vallelia.cms.interactors.ROCollectionDetailInteractor;
import com.vallelia.cms.interactors.ROTransactionSummaryInteractor;
import com.vallelia.cms.presenter.ROCollectionDetailPresenter;
import com.vallelia.cms.presenter.ROTransactionSummaryPresenter;
import com.vallelia.cms.utils.DataVaultHelper;
import com.vallelia.cms.utils.Utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

/**
 * Shows the RO collection list grouped by date.
 */
public class RoCollectionListFragment extends BaseFragment implements ROCollectionDetailInteractor,
        AdapterView.OnItemClickListener, ROTransactionSummaryInteractor, SwipeRefreshLayout.OnRefreshListener {

    /**
     * Group list; its adapter is replaced on every successful load in setDataAdapter.
     */
    private ExpandableListView eView;
    private AppCompatActivity mActivity;
    private View view;
    /**
     * Last tapped row, set in the child click handler; onTransactionSummarySuccess reads it, so it
     * stays null until a row is tapped.
     */
    private CollectionData collectionData = null;
    private String userCode, password;
    /**
     * Child index of the tapped row, -1 until a tap; passed to onListItemClicked once the summary
     * request succeeds.
     */
    private int selectedPosition = -1;
    /**
     * Rows of the first date group, captured on click; onListItemClicked reads index 0 from it to
     * gate the second row.
     */
    private ArrayList<CollectionData> listCollections;
    private SwipeRefreshLayout swipeLayout;

    /**
     * Set in onPause; onResume reads it to swap in a new instance, and initData skips fetching
     * while it is true.
     */
    private Boolean IsRefresh = false;


    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Assumes the host activity is an AppCompatActivity; any other host throws
        // ClassCastException here.
        mActivity = (AppCompatActivity) activity;
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle
            savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_collection_list, null);
        // init calls findViewById on view, so view must be assigned first.
        init();
        setHasOptionsMenu(true);
        return view;
    }

    private void init() {
        eView = (ExpandableListView) view.findViewById(R.id.lvExp);
        swipeLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipe_refresh_layout);
        initData();
    }

    private void initData() {
        // A new instance starts with the flag false, so the first creation and the instance made
        // in onResume both fetch.
        if (!IsRefresh)
            fetchCollectionDetail();
    }

    /**
     * fetch Collection Details of particular Imei No.
     */
    private void fetchCollectionDetail() {
        // The loading dialog is dismissed in onSuccess, onError or onFeedbackPendingError,
        // whichever the presenter calls back.
        Utils.showDialog(mActivity, getResources().getString(R.string.loading));

        DataVaultHelper dataVaultHelper = new DataVaultHelper(mActivity);
        // These credentials are also kept in the fields userCode and password.
        userCode = dataVaultHelper.getUserCode();
        password = dataVaultHelper.getPassword();

        ROCollectionDetailPresenter roCollectionDetailPresenter = new ROCollectionDetailPresenter(mActivity,
                this);
        // The result comes back to this fragment through onSuccess, onError,
        // onFeedbackPendingError or onSessionExpired.
        roCollectionDetailPresenter.executeCollectionDetailRequest(userCode, password, Utils.getImeiNo(mActivity), "0");

    }


    @Override
    public void onPause() {
        super.onPause();
        // Marks that the fragment left the foreground, so the next onResume rebuilds it.
        IsRefresh = true;
    }

    @Override
    public void onResume() {
        super.onResume();
        // On the first resume after creation the flag is false and nothing happens; after a pause
        // the fragment replaces itself with a copy that reloads.
        if(IsRefresh){
            IsRefresh = false;
            RoCollectionListFragment fragment = new RoCollectionListFragment();
            fragment.setArguments(getArguments());
            inflateFragmentToContainer(fragment);

        }
    }

    /**
     * Implementing ROCollectionDetailInteractor callback methods
     */

    @Override
    public void onSuccess(final ArrayList<CollectionData> listCollectionDetails) {
        Utils.dismissDialog();
        TextView tv_error = (TextView) view.findViewById(R.id.tv_error);

        // A null or empty result hides the swipe layout as well, so pull-to-refresh is not
        // available until a later load returns rows.
        if (listCollectionDetails == null || listCollectionDetails.size() == 0) {
            tv_error.setVisibility(View.VISIBLE);
            eView.setVisibility(View.GONE);
            swipeLayout.setVisibility(View.GONE);
        } else {

            // exclude error layout view
            tv_error.setVisibility(View.GONE);
            eView.setVisibility(View.VISIBLE);
            swipeLayout.setVisibility(View.VISIBLE);

            // Stops the spinner left running by a pull-to-refresh; the refresh listener is
            // registered only once data is shown.
            swipeLayout.setRefreshing(false);
            swipeLayout.setOnRefreshListener(this);

            // group the collection details by date
            HashMap<String, ArrayList<CollectionData>> mapCollection = mapCollectionDetailsByDate(listCollectionDetails);

            // String order would compare the day digits first; the comparator parses each key as
            // dd-MM-yyyy so groups sort by real date, earliest first.
            Map<String, ArrayList<CollectionData>> comparedDates = new TreeMap<>(new DateComparator());
            comparedDates.putAll(mapCollection);

            // adding headers to list
            final ArrayList<String> listHeaders = getHeaderList(comparedDates);

            setDataAdapter(listHeaders, comparedDates);
        }
    }

    @Override
    public void onFeedbackPendingError(String msg) {
        Utils.dismissDialog();
        Utils.showToast(mActivity, msg);
        Intent i = new Intent(mActivity, TransactionListActivity.class);
        startActivity(i);
    }

    @Override
    public void onRefresh() {
        fetchCollectionDetail();
    }

    private class DateComparator implements Comparator<String> {

        @Override
        public int compare(String date1, String date2) {
            // Stays 0 when either string fails to parse, after the stack trace is printed.
            int compareTo = 0;
            try {
                Date nDate = new SimpleDateFormat("dd-MM-yyyy").parse(date1);
                Date nDate1 = new SimpleDateFormat("dd-MM-yyyy").parse(date2);
                compareTo = nDate.compareTo(nDate1);
            } catch (ParseException e) {
                e.printStackTrace();
            }
            return compareTo;
        }
    }


    /**
     * Groups rows by date and keeps their input order within each group, e.g. rows A(d1), B(d2),
     * C(d1) give {d1: [A, C], d2: [B]}.
     */
    private HashMap<String, ArrayList<CollectionData>> mapCollectionDetailsByDate(
            ArrayList<CollectionData> listCollectionDetailsUnsorted) {
        HashMap<String, ArrayList<CollectionData>> mapCollection = new HashMap<String, ArrayList<CollectionData>>();
        for (int i = 0; i < listCollectionDetailsUnsorted.size(); i++) {
            String key = listCollectionDetailsUnsorted.get(i).getDate();
            ArrayList<CollectionData> listCollectionDetail;
            if (mapCollection.containsKey(key)) {
                listCollectionDetail = mapCollection.get(key);
            } else {
                listCollectionDetail = new ArrayList<CollectionData>();
            }
            listCollectionDetail.add(listCollectionDetailsUnsorted.get(i));
            mapCollection.put(key, listCollectionDetail);
        }
        return mapCollection;
    }

    private ArrayList<String> getHeaderList(Map<String, ArrayList<CollectionData>> mapCollection) {
        ArrayList<String> listHeaders = new ArrayList<String>();

        // Iterating a TreeMap's key set yields keys in comparator order, which keeps the date
        // sort.
        Set<String> keySet = mapCollection.keySet();
        Iterator<String> iterator = keySet.iterator();

        while (iterator.hasNext()) {
            listHeaders.add(iterator.next());
        }
        return listHeaders;
    }

    /**
     * Set collection details data of particular imei no into adapter
     *
     * @param headers        list of date header of collection list
     * @param mapCollections list of collection details
     */
    private void setDataAdapter(final ArrayList<String> headers,
                                final Map<String, ArrayList<CollectionData>> mapCollections) {
        ROCollectionDetailAdapter adapter = new ROCollectionDetailAdapter(mActivity, headers, mapCollections);
        eView.setAdapter(adapter);
        // All groups are expanded at once, and the next call consumes group clicks so they cannot
        // be collapsed.
        expandGroupByDefault(eView);
        disableExpanding(eView);
        eView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {

            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition,
                                        int childPosition, long id) {
                // Only rows of group 0, the earliest date, respond to taps; taps in other groups
                // do nothing.
                if (groupPosition == 0) {
                    final String key = headers.get(groupPosition);
                    listCollections = mapCollections.get(key);
                    collectionData = listCollections.get(childPosition);
                    selectedPosition = childPosition;
                    // A non-blank reject status defers the state updates and navigation to
                    // onTransactionSummarySuccess, which uses the stored collectionData and
                    // selectedPosition.
                    if (collectionData.getRejectStatus() !=null && collectionData.getRejectStatus().trim().length() != 0) {
                       // Sends no PIS number and request code 0.
                       initTransactionSummaryRequest(collectionData.getDetailID(),collectionData.getTranactionID(),
                                null,0);
                    } else {
                        AppController appController = (AppController)mActivity.getApplicationContext();
                        appController.setDetailId(collectionData.getDetailID());
                        appController.setTransNo(collectionData.getTranactionID());
                        appController.setTotalAmountDeposited(collectionData.getAmount());
                        appController.setCashType(CashType.getGenericNameFromString(collectionData.getType()));
                        onListItemClicked(childPosition,collectionData);
                    }
                }
                // Returning false leaves the click unconsumed, so the list's default child-click
                // handling still runs.
                return false;
            }
        });
    }


    /**
     * Expand all parent in expand list view by default
     *
     * @param ev list view whose groups are expanded
     */
    private void expandGroupByDefault(ExpandableListView ev) {
        // The count is read once, before any group is expanded, when the flat list holds only
        // group rows, so it equals the number of groups.
        int count = ev.getAdapter().getCount();
        for (int position = 0; position < count; position++)
            ev.expandGroup(position);
    }

    /**
     * disable Expanding property of parent in expand list view
     *
     * @param ev list view whose group clicks are consumed
     */
    private void disableExpanding(ExpandableListView ev) {
        ev.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                // Returning true consumes the group click, so the default expand and collapse
                // never runs.
                return true;
            }
        });
    }

    @Override
    public void onError(String errorMessage) {
        Utils.dismissDialog();
        // Stops a pull-to-refresh spinner that is still running after a failed reload.
        swipeLayout.setRefreshing(false);
        Utils.showAlert(mActivity, errorMessage);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

    }

    /**
     *
     * transaction Summary Particular Api Request
     */
    private void initTransactionSummaryRequest(String detailId,String transNo,String pisNo,int requestCode) {

        // Dismissed in onTransactionSummarySuccess or onTransactionSummaryFail.
        Utils.showDialog(mActivity, getResources().getString(R.string.please_wait));

        DataVaultHelper dataVaultHelper = new DataVaultHelper(mActivity);
        String loginId = dataVaultHelper.getLoginId();
        String password = dataVaultHelper.getPassword();
        String imei = Utils.getImeiNo(mActivity);
        String userCode = dataVaultHelper.getUserCode();

        ROTransactionSummaryPresenter transSummary = new ROTransactionSummaryPresenter(
                requestCode,mActivity, this);
        // The response arrives in onTransactionSummarySuccess or onTransactionSummaryFail on this
        // fragment.
        transSummary.executeTransactionDetailRequest(loginId,password,imei,userCode,detailId,transNo,pisNo);
    }

    /**
     * implementing callback of ROTransactionSummaryInteractor
     * transaction Summary Particular Api
     */
    @Override
    public void onTransactionSummarySuccess(int requestCode, ROTransactionSummaryResponse transactionSummaryResponse) {
        Utils.dismissDialog();
        // Repeats the state writes of the direct click path for the row stored at click time, then
        // navigates with the stored position.
        AppController appController = (AppController)mActivity.getApplicationContext();
        appController.setDetailId(collectionData.getDetailID());
        appController.setTransNo(collectionData.getTranactionID());
        appController.setTotalAmountDeposited(collectionData.getAmount());
        appController.setCashType(CashType.getGenericNameFromString(collectionData.getType()));
        onListItemClicked(selectedPosition,collectionData);
    }

    /**
     * Gives list of platform denomination data
     *
     * @param transSummaryDenominationList denomination Summary Master response object list
     * @return denominations built from the summary list
     */
    private ArrayList<DenominationMasterResponse> getDenominationList(ArrayList<TransSummaryDenominationResponse>
                                                                              transSummaryDenominationList) {
        // Maps each summary entry to a master entry, with quantity parsed through Utils and final
        // amount through Double.valueOf, which throws NumberFormatException on non-numeric text.
        ArrayList<DenominationMasterResponse> listDenominations = new ArrayList<>();
        for (int i = 0; i < transSummaryDenominationList.size(); i++) {
            DenominationMasterResponse denominationMaster = new DenominationMasterResponse();
            denominationMaster.setNoteId(transSummaryDenominationList.get(i).getDenominaitonId());
            denominationMaster.setnoteValue(transSummaryDenominationList.get(i).getAmount());
            denominationMaster.setQuantity(Utils.convertStrToInt(transSummaryDenominationList.get(i).getQuantity()));
            denominationMaster.setFinalAmount(Double.valueOf(transSummaryDenominationList.get(i).getFinalAmount()));
            listDenominations.add(denominationMaster);
        }
        return listDenominations;
    }


    @Override
    public void onTransactionSummaryFail(String errorMsg) {
        Utils.dismissDialog();
        Utils.showAlert(mActivity, errorMsg);
    }


    /**
     * The position is the child index within the first date group.
     */
    private void onListItemClicked(int position, CollectionData data) {
        // Row 0 always proceeds; indexes 2 and above do nothing.
        if (position == 0) {
            openNextFragment(data);
        } else if (position == 1) {
            // the second row opens only when the first row is ROA, CEA, SF or R
            CollectionData firstRow = listCollections.get(0);
            if (firstRow.getStatus().equalsIgnoreCase("ROA")
                    || firstRow.getStatus().equalsIgnoreCase("CEA")
                    || firstRow.getStatus().equalsIgnoreCase("SF")
                    || firstRow.getStatus().equalsIgnoreCase("R")) {
                openNextFragment(data);
            }
        }
    }

    /**
     * Open fragment according to transaction status
     *
     * @param data selected collection row
     */
    private void openNextFragment(CollectionData data) {

        // Statuses are matched case-insensitively; a status that matches no branch does nothing.
        if (data.getStatus().equalsIgnoreCase("P")) { //P
            Utils.showAlert(mActivity, "Transaction number not generated by CE.");
        } else if (data.getStatus().equalsIgnoreCase("N")) {
            // Statuses N and Y pass the row amount as CASH_AMOUNT; DC, RS and PIS go through
            // addBundleToFragment, which passes only the flag and type.
            ROHomeFragment homeFragment = new ROHomeFragment();
            Bundle bundle = new Bundle();
            bundle.putBoolean("IS_FROM_TRANSACTION_LIST", true);
            bundle.putString("TRANS_TYPE", data.getType());
            bundle.putString("CASH_AMOUNT", data.getAmount());
            homeFragment.setArguments(bundle);
            inflateFragmentToContainer(homeFragment);
        } else if (data.getStatus().equalsIgnoreCase("DC")) {
            ROCashShortageFragment cashShortageFragment = new ROCashShortageFragment();
            addBundleToFragment(cashShortageFragment, data.getType());
        } else if (data.getStatus().equalsIgnoreCase("RS")) {
            ROScanSlipFragment scanSlipFragment = new ROScanSlipFragment();
            addBundleToFragment(scanSlipFragment, data.getType());
        } else if (data.getStatus().equalsIgnoreCase("Y")) {
            ROCashEntryFragment cashEntryFragment = new ROCashEntryFragment();
            Bundle bundle = new Bundle();
            bundle.putBoolean("IS_FROM_TRANSACTION_LIST", true);
            bundle.putString("TRANS_TYPE", data.getType());
            bundle.putString("CASH_AMOUNT", data.getAmount());
            cashEntryFragment.setArguments(bundle);
            inflateFragmentToContainer(cashEntryFragment);
        } else if (data.getStatus().equalsIgnoreCase("PIS")) {
            ROTransactionSummaryFragment transactionSummaryFragment = new ROTransactionSummaryFragment();
            addBundleToFragment(transactionSummaryFragment, data.getType());
        } else if (data.getStatus().equalsIgnoreCase("ROA")) { // ROA
            // ROA, CEA, SF and R show a message and open no screen, even when they allow row 1 to
            // reach this method.
            Utils.showAlert(mActivity, getResources().getString(R.string.ce_collection_list_msg_5));
        } else if (data.getStatus().equalsIgnoreCase("CEA")) { // CEA
            Utils.showAlert(mActivity, getResources().getString(R.string.ce_collection_list_msg_1));
        } else if (data.getStatus().equalsIgnoreCase("SF")) { // SF
            Utils.showAlert(mActivity, getResources().getString(R.string.ce_collection_list_msg_2));
        } else if (data.getStatus().equalsIgnoreCase("R")) { // R
            Utils.showAlert(mActivity, getResources().getString(R.string.ce_collection_list_msg_3));
        }
    }


    /**
     * Add Received Bundle to Next Fragment using arguments
     *
     * @param fragment received fragment
     * @param transType is transaction type
     */
    private void addBundleToFragment(Fragment fragment, String transType) {
        // Every screen opened this way receives IS_FROM_TRANSACTION_LIST true and the row's
        // transaction type.
        Bundle bundle = new Bundle();
        bundle.putBoolean("IS_FROM_TRANSACTION_LIST", true);
        bundle.putString("TRANS_TYPE", transType);
        fragment.setArguments(bundle);
        inflateFragmentToContainer(fragment);
    }

    @Override
    public void onSessionExpired(String error) {
        // A session expiry reported by the presenter logs the user out.
        logout();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
    }
}
