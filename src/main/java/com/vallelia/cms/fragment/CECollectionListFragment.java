/*
 * Shows collection records fetched through a presenter in an expandable list, grouped under date
 * headers and kept fully expanded. fetchCollectionDetail shows a loading dialog and sends the
 * stored user code, password, device IMEI and location code. The presenter answers through
 * onSuccess, onError, onFeedbackPendingError or onSessionExpired. onSuccess groups the records by
 * date string, sorts the groups by parsed dd-MM-yyyy date and binds them. Tapping a record stores
 * its ids in the application object and opens a screen or shows an alert, chosen by its status.
 */
package com.vallelia.cms.fragment;

import android.app.Activity;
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
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.vallelia.cms.AppController;
import com.vallelia.cms.R;
import com.vallelia.cms.activity.TransactionListActivity;
import com.vallelia.cms.adapter.ROCollectionDetailAdapter;
import com.vallelia.cms.beans.CollectionData;
import com.vallelia.cms.interactors.ROCollectionDetailInteractor;
import com.vallelia.cms.presenter.ROCollectionDetailPresenter;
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

public class CECollectionListFragment extends BaseFragment implements ROCollectionDetailInteractor, SwipeRefreshLayout.OnRefreshListener {
    private View view;
    private AppCompatActivity mActivity;
    private ExpandableListView eView;
    /**
     * The two cash amounts start empty and are written only by getCashAmountByTransactionType, so
     * a group with fewer than two records keeps the earlier values.
     */
    private String userCode, password, cashSaleAmount = "", cashLoadinAmount = "";
    private SwipeRefreshLayout swipeLayout;
    /**
     * Set on every pause and cleared on the next resume; a newly created instance starts with
     * false, so it fetches its data.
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

        // After a pause, resuming builds a new instance with the same arguments and passes it to
        // inflateFragmentToContainer, so the list is loaded again.
        if (IsRefresh) {
            IsRefresh = false;
            CECollectionListFragment ceCollectionListFragment = new CECollectionListFragment();
            ceCollectionListFragment.setArguments(getArguments());
            inflateFragmentToContainer(ceCollectionListFragment);
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_collection_list, null);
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
        // If the view is recreated after a pause, onCreateView runs before onResume clears the
        // flag. The fetch is then skipped here, and the new instance that onResume creates does
        // the loading.
        if (!IsRefresh) {
            fetchCollectionDetail();
        }
    }


    private void fetchCollectionDetail() {
        // Each presenter callback dismisses this dialog.
        Utils.showDialog(mActivity, getResources().getString(R.string.loading));
        DataVaultHelper dataVaultHelper = new DataVaultHelper(mActivity);
        userCode = dataVaultHelper.getUserCode();
        password = dataVaultHelper.getPassword();
        AppController appController = (AppController) mActivity.getApplicationContext();
        ROCollectionDetailPresenter roCollectionDetailPresenter = new ROCollectionDetailPresenter(mActivity, this);
        // The result arrives later through one of the interactor callbacks, not as a return value.
        roCollectionDetailPresenter.executeCollectionDetailRequest(userCode, password, Utils.getImeiNo(mActivity), appController.getLocationCode());
    }


    @Override
    public void onSuccess(ArrayList<CollectionData> listCollectionDetailsUnsorted) {
        Utils.dismissDialog();
        TextView tv_error = (TextView) view.findViewById(R.id.tv_error);
        // With no records, the error text is shown and both the list and the swipe layout are
        // hidden.
        if (listCollectionDetailsUnsorted == null || listCollectionDetailsUnsorted.size() == 0) {
            tv_error.setVisibility(View.VISIBLE);
            eView.setVisibility(View.GONE);
            swipeLayout.setVisibility(View.GONE);
            return;
        }
        tv_error.setVisibility(View.GONE);
        eView.setVisibility(View.VISIBLE);
        swipeLayout.setVisibility(View.VISIBLE);

        // Stops the spinner left by a pull-to-refresh, and registers the refresh listener only
        // after data has arrived.
        swipeLayout.setRefreshing(false);
        swipeLayout.setOnRefreshListener(this);
        HashMap<String, ArrayList<CollectionData>> mapCollection = mapCollectionDetailsByDate(listCollectionDetailsUnsorted);

        // The TreeMap orders the date keys by their parsed dates, not as text. For example, the
        // 2nd of a month sorts before the 10th, although the text "10-…" would come first. Keys
        // that fail to parse compare as 0, which the TreeMap treats as equal keys, so putAll keeps
        // only one of their lists.
        Map<String, ArrayList<CollectionData>> comparedDates = new TreeMap<String, ArrayList<CollectionData>>(new DateComparator());
        comparedDates.putAll(mapCollection);


        //Pass date-sorted headers and data to adapter
        final ArrayList<String> listHeaders = getHeaderList(comparedDates);
        final Map<String, ArrayList<CollectionData>> mapCollections = comparedDates;

        setDataAdapter(listHeaders, mapCollections);
    }

    @Override
    public void onFeedbackPendingError(String msg) {
        Utils.dismissDialog();
        Utils.showToast(mActivity, msg);
        Intent i = new Intent(mActivity, TransactionListActivity.class);
        startActivity(i);
    }

    private void setDataAdapter(final ArrayList<String> headers, final Map<String, ArrayList<CollectionData>> mapCollections) {
        ROCollectionDetailAdapter adapter = new ROCollectionDetailAdapter(mActivity, headers, mapCollections);
        eView.setAdapter(adapter);
        // Groups are expanded before group clicks are blocked, so every group stays open.
        expandGroupByDefault(eView);
        disableExpanding(eView);
        eView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View view, int groupPosition, int childPosition, long id) {
                // Finds the tapped record through the same header list and map that were given to
                // the adapter.
                String key = headers.get(groupPosition);
                ArrayList<CollectionData> listCollections = mapCollections.get(key);
                onListItemClicked(mapCollections, key, listCollections.get(childPosition));
                // Returning false leaves the click unconsumed by this listener.
                return false;
            }
        });
    }

    @Override
    public void onRefresh() {
        // A pull-to-refresh repeats the full fetch, including the loading dialog.
        fetchCollectionDetail();
    }


    private class DateComparator implements Comparator<String> {
        @Override
        public int compare(String date1, String date2) {
            // If either string fails to parse, compareTo stays 0 and the two keys count as equal.
            Date nDate = null;
            Date nDate1 = null;
            int compareTo = 0;
            try {
                // A new formatter is created on every comparison, and it parses with the default
                // lenient setting.
                nDate = new SimpleDateFormat("dd-MM-yyyy").parse(date1);
                nDate1 = new SimpleDateFormat("dd-MM-yyyy").parse(date2);
                compareTo = nDate.compareTo(nDate1);
            } catch (ParseException e) {
                e.printStackTrace();
            }
            return compareTo;
        }
    }

    private void expandGroupByDefault(ExpandableListView eView) {
        // The count is read once, before any group is expanded. At that point the flat adapter
        // holds only the collapsed groups, so the count equals the number of groups; expanding
        // inside the loop adds child rows, but the loop limit does not change.
        for (int i = 0, count = eView.getAdapter().getCount(); i < count; i++) { //expands every group by default
            eView.expandGroup(i);
        }
    }

    private void disableExpanding(ExpandableListView eView) {
        eView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View view, int groupPosition, long id) {
                // Returning true consumes the group tap, so a group can never be collapsed.
                return true;
            }
        });
    }

    /**
     * The headers follow the map's own iteration order; with the TreeMap passed in, that is
     * ascending date order.
     */
    private ArrayList<String> getHeaderList(Map<String, ArrayList<CollectionData>> mapCollection) {
        ArrayList<String> listHeaders = new ArrayList<String>();
        Set<String> keySet = mapCollection.keySet();
        Iterator<String> iterator = keySet.iterator();
        while (iterator.hasNext()) {
            listHeaders.add(iterator.next());
        }
        return listHeaders;
    }

    /**
     * Records are grouped by their exact date string and keep their original order within each
     * date. The result is unordered, so it is sorted afterwards.
     */
    private HashMap<String, ArrayList<CollectionData>> mapCollectionDetailsByDate(ArrayList<CollectionData> listCollectionDetailsUnsorted) {
        HashMap<String, ArrayList<CollectionData>> mapCollection = new HashMap<String, ArrayList<CollectionData>>();
        for (int i = 0; i < listCollectionDetailsUnsorted.size(); i++) {
            ArrayList<CollectionData> listCollectionDetail;
            String key = listCollectionDetailsUnsorted.get(i).getDate();
            // The first record for a date creates its list, and the put below stores it; later
            // records add to the same list.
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

    @Override
    public void onError(String errorMessage) {
        Utils.dismissDialog();
        // Also ends any pull-to-refresh spinner before the alert is shown.
        swipeLayout.setRefreshing(false);
        Utils.showAlert(mActivity, errorMessage);
    }


    private void onListItemClicked(Map<String, ArrayList<CollectionData>> mapCollections, String headerName, CollectionData data) {
        AppController appController = (AppController) mActivity.getApplicationContext();
        // The detail and transaction ids are kept in the application object so the next screen can
        // read them.
        appController.setDetailId(data.getDetailID());
        appController.setTransNo(data.getTranactionID());
        openNextFragment(data, mapCollections, headerName);
    }

    private void openNextFragment(CollectionData data, Map<String, ArrayList<CollectionData>> mapCollections, String headerName) {
        // Only "ROA", "P" and "C" open another fragment; "P" and "C" also pass the cash amounts of
        // the tapped record's date group. The other statuses only show an alert, each known status
        // with its own message.
        if (data.getStatus().equalsIgnoreCase("ROA")) {
            CETransactionSummaryFragment ceTransactionSummaryFragment = new CETransactionSummaryFragment();
            inflateFragmentToContainer(ceTransactionSummaryFragment);
        } else if (data.getStatus().equalsIgnoreCase("P") || data.getStatus().equalsIgnoreCase("C")) {
            CEVerifyHCNFragment ceVerifyHCNFragment = new CEVerifyHCNFragment();
            Bundle bundle = getBundleForHCN(headerName, mapCollections);
            ceVerifyHCNFragment.setArguments(bundle);
            inflateFragmentToContainer(ceVerifyHCNFragment);
        } else if (data.getStatus().equalsIgnoreCase("CEA")) {
            Utils.showAlert(mActivity, getResources().getString(R.string.ce_collection_list_msg_1));
        } else if (data.getStatus().equalsIgnoreCase("SF")) {
            Utils.showAlert(mActivity, getResources().getString(R.string.ce_collection_list_msg_2));
        } else if (data.getStatus().equalsIgnoreCase("R")) {
            Utils.showAlert(mActivity, getResources().getString(R.string.ce_collection_list_msg_3));
        } else {
            Utils.showAlert(mActivity, getResources().getString(R.string.ce_collection_list_msg_4));
        }
    }

    /**
     * The bundle carries the header date and the two cash amount strings under the keys DATE,
     * CASH_SALES and CASH_LOADING.
     */
    private Bundle getBundleForHCN(String headerName, Map<String, ArrayList<CollectionData>> mapCollections) {
        getCashAmountByTransactionType(headerName, mapCollections);
        Bundle bundle = new Bundle();
        bundle.putString("DATE", headerName);
        bundle.putString("CASH_SALES", cashSaleAmount);
        bundle.putString("CASH_LOADING", cashLoadinAmount);
        return bundle;
    }

    private void getCashAmountByTransactionType(String headerName, Map<String, ArrayList<CollectionData>> mapCollections) {
        ArrayList<CollectionData> list = new ArrayList<CollectionData>();
        // The header comes from a tapped record, so its group exists in the map and holds at least
        // that record.
        list.addAll(mapCollections.get(headerName));

        // Uses positions, not record types. For a group holding A, B and C, cash sales is A's
        // amount and cash loading is B's, and C is ignored. For a group holding only A, cash
        // loading keeps its earlier value.
        if (list.size() > 0) {
            cashSaleAmount = list.get(0).getAmount();
        }
        if (list.size() > 1) {
            cashLoadinAmount = list.get(1).getAmount();
        }
    }

    @Override
    public void onSessionExpired(String error) {
        // A session-expired response closes the dialog and logs the user out.
        Utils.dismissDialog();
        logout();
    }

}
