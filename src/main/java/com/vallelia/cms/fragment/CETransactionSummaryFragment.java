/*
 * Shows the server's summary of a cash-entry transaction and lets the user go on to the signature
 * screen, either to proceed or to reject. onCreateView inflates the layout once and sends the
 * summary request with the detail id and transaction number held by AppController. The result
 * comes back through onTransactionSummarySuccess, which stores the response and fills the screen.
 * Filling the screen also wires the document links, which fetch and show a Base64 image, and the
 * two buttons, which read the stored response. Pausing marks the fragment so that resuming swaps
 * in a fresh copy with the same arguments, and that copy sends the request again.
 */
package com.vallelia.cms.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.vallelia.cms.AppController;
import com.vallelia.cms.R;
import com.vallelia.cms.beans.DocumentResponse;
import com.vallelia.cms.beans.ROTransactionSummaryResponse;
import com.vallelia.cms.beans.TransSummaryDenominationResponse;
import com.vallelia.cms.beans.ViewSignatureResponse;
import com.vallelia.cms.enums.CashType;
import com.vallelia.cms.interactors.DownloadSignatureInteractor;
import com.vallelia.cms.interactors.ROTransactionSummaryInteractor;
import com.vallelia.cms.presenter.DownloadSignPresenter;
import com.vallelia.cms.presenter.ROTransactionSummaryPresenter;
import com.vallelia.cms.presenter.ROValidateCashEntryPresenter;
import com.vallelia.cms.utils.DataVaultHelper;
import com.vallelia.cms.utils.Utils;

import java.util.ArrayList;

public class CETransactionSummaryFragment extends BaseFragment implements ROTransactionSummaryInteractor,
        View.OnClickListener, DownloadSignatureInteractor {

    /**
     * Request codes handed to the presenter and switched on in onTransactionSummarySuccess, so
     * that each result is routed to the code that asked for it.
     */
    private static final int RC_GET_TRANSACTION = 1;
    private static final int RC_POST_TRANSACTION = 2;
    /**
     * Cached root view: because it survives view recreation, onCreateView inflates and sends the
     * request only once per instance.
     */
    private View view;
    private AppCompatActivity mActivity;
    private AppController appController;
    /**
     * Set in onPause and cleared in onResume, so that only a return from pause rebuilds the
     * screen, not the first resume after creation.
     */
    private Boolean IsRefresh = false;
    /**
     * Set only by a RC_GET_TRANSACTION result; the button clicks read it.
     */
    private ROTransactionSummaryResponse transactionSummaryResponse;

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
        // Reload the fragment when coming back from pause
        if (IsRefresh) {
            IsRefresh = false;
            CETransactionSummaryFragment ceTransactionSummaryFragment = new CETransactionSummaryFragment();
            ceTransactionSummaryFragment.setArguments(getArguments());
            inflateFragmentToContainer(ceTransactionSummaryFragment);
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        // A null view means this instance has not loaded yet. A later call returns the same view
        // without sending a second request.
        if (view == null) {
            view = inflater.inflate(R.layout.fragment_transaction_summary, null);
            appController = (AppController) mActivity.getApplicationContext();
            initTransactionSummaryRequest(appController.getDetailId(), appController.getTransNo(), "", RC_GET_TRANSACTION);
        }
        setHasOptionsMenu(true);
        return view;
    }

    /**
     * Initialize Transaction Summary Request
     */
    private void initTransactionSummaryRequest(String detailId, String transNo, String pisNo, int requestCode) {

        // The progress dialog stays up until onTransactionSummarySuccess or
        // onTransactionSummaryFail dismisses it.
        Utils.showDialog(mActivity, getResources().getString(R.string.please_wait));
        DataVaultHelper dataVaultHelper = new DataVaultHelper(mActivity);
        String loginId = dataVaultHelper.getLoginId();
        String password = dataVaultHelper.getPassword();

        String imei = Utils.getImeiNo(mActivity);
        String userCode = dataVaultHelper.getUserCode();

        // requestCode is handed to the presenter and is the one later switched on in
        // onTransactionSummarySuccess.
        ROTransactionSummaryPresenter transSummary = new ROTransactionSummaryPresenter(requestCode, mActivity, this);
        transSummary.executeTransactionDetailRequest(loginId, password, imei, userCode, detailId, transNo, "");
    }

    @Override
    public void onTransactionSummarySuccess(int requestCode, ROTransactionSummaryResponse transactionSummaryResponse) {

        // The dialog is dismissed before the switch so that it closes on every path, including the
        // break for a detached instance.
        Utils.dismissDialog();
        switch (requestCode) {
            case RC_GET_TRANSACTION:
                // A copy rebuilt on resume has replaced this instance and asks again: filling the
                // shown screen from here too would add its rows twice.
                if (!isAdded())
                    break;
                this.transactionSummaryResponse = transactionSummaryResponse;
                applyDataToView(transactionSummaryResponse);
                break;
            // Inside this method the parameter hides the field, so the ids come from the response
            // just delivered, not from a stored one.
            case RC_POST_TRANSACTION: {
                CESignFragment ceSignFragment = new CESignFragment();
                Bundle b = new Bundle();
                b.putString("Security", transactionSummaryResponse.getSecurityId());
                b.putString("TransMode", transactionSummaryResponse.getModeOfTransportId());
                ceSignFragment.setArguments(b);
                inflateFragmentToContainer(ceSignFragment);
            }
            break;
        }
    }

    @Override
    public void onTransactionSummaryFail(String errorMsg) {

        Utils.dismissDialog();
        Utils.showAlert(mActivity, errorMsg);
    }

    /**
     * Add all the field values to the view
     *
     * @param transactionSummaryResponse
     */
    private void applyDataToView(ROTransactionSummaryResponse transactionSummaryResponse) {

        // The scroll view is made visible only here, once data has arrived.
        ScrollView scrollView = (ScrollView) view.findViewById(R.id.scrollView1);
        scrollView.setVisibility(View.VISIBLE);

        //set Transaction No
        TextView tv_transactionNo = (TextView) view.findViewById(R.id.tv_transactionNo);
        // The transaction number comes from AppController, not from the response.
        tv_transactionNo.setText(appController.getTransNo());

        //set Detail Id
        TextView tv_detailId = (TextView) view.findViewById(R.id.tv_detailId);
        tv_detailId.setText(transactionSummaryResponse.getDetailID());

        //set Cash Collection Type
        TextView tv_cashCollectionType = (TextView) view.findViewById(R.id.tv_cashCollectionType);
        tv_cashCollectionType.setText(CashType.getGenericNameFromString(transactionSummaryResponse.getTransType()));

        //set Actual Amount
        TextView tv_actualAmount = (TextView) view.findViewById(R.id.tv_actualAmount);
        tv_actualAmount.setText(transactionSummaryResponse.getAmountAsPerSystem());

        //set Amount Deposited
        TextView tv_amountDeposited = (TextView) view.findViewById(R.id.tv_amountDeposited);
        tv_amountDeposited.setText(transactionSummaryResponse.getDepositedAmount());


        //Apply Short/Excess Fields
        double cashDiff = getCashDifference(transactionSummaryResponse.getAmountAsPerSystem(), transactionSummaryResponse.getDepositedAmount());

        String cashDiffLbl = "";
        //get Short/Excess amount

        TextView tv_shortExcessLbl = (TextView) view.findViewById(R.id.tv_shortExcessLbl);
        TextView tv_shortExcessAmount = (TextView) view.findViewById(R.id.tv_shortExcessAmount);
        // A negative difference is labelled excess and a positive one short; zero is exact. The
        // amount shown is always unsigned, so the label alone carries the direction.
        if (cashDiff < 0)
            cashDiffLbl = getResources().getString(R.string.excess_cash);
        else if (cashDiff > 0)
            cashDiffLbl = getResources().getString(R.string.short_cash);
        else
            cashDiffLbl = getResources().getString(R.string.exact_cash);

        //set Short/Excess Fields
        tv_shortExcessLbl.setText(cashDiffLbl);
        tv_shortExcessAmount.setText(convertToStr(cashDiff));
        // The colour is chosen by comparing the label text with literal strings: light blue for
        // "Exact Cash", green for "Excess Cash", and red for anything else.
        tv_shortExcessAmount.setTextColor(cashDiffLbl.equals("Exact Cash") ?
                getResources().getColor(R.color.light_blue) : (cashDiffLbl.equals("Excess Cash") ? getResources().getColor(R.color.green) : getResources().getColor(R.color.red)));

        //set Shor/Excess Reason
        TextView tv_shortExcessReason = (TextView) view.findViewById(R.id.tv_shortExcessReason);
        tv_shortExcessReason.setText(transactionSummaryResponse.getReason());

        //set Bank Receipt Number
        TextView tv_bankRcptNo = (TextView) view.findViewById(R.id.tv_bankRcptNo);
        tv_bankRcptNo.setText(transactionSummaryResponse.getBankReceiptNo());

        //set Security
        TextView tvSecurity = (TextView) view.findViewById(R.id.tv_gun_man_avaiable);
        tvSecurity.setText(transactionSummaryResponse.getSecurityDisplay());
        // Clearing the compound drawables leaves only the text in these summary fields.
        tvSecurity.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);

        //set Transport Mode
        TextView tvTransportMode = (TextView) view.findViewById(R.id.tv_tranport_mode);
        tvTransportMode.setText(transactionSummaryResponse.getModeOftransportDisplay());
        tvTransportMode.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);

        addDocumentsToContainer(transactionSummaryResponse.getListDocs());
        addDenominationListToContainer(transactionSummaryResponse.getListDenominations());


        // The buttons get their listeners only after the response field is assigned, so onClick
        // always finds it set.
        Button btn_proceed = (Button) view.findViewById(R.id.btn_proceed);
        btn_proceed.setOnClickListener(this);

        Button btn_reject = (Button) view.findViewById(R.id.btn_reject);
        btn_reject.setOnClickListener(this);
    }

    /**
     * Add Docs to Container
     *
     * @param listDocs
     */
    private void addDocumentsToContainer(ArrayList<DocumentResponse> listDocs) {

        // The container is looked up through the activity's view hierarchy rather than this
        // fragment's cached view.
        LinearLayout documentsContainer = (LinearLayout) mActivity.findViewById(R.id.documentsContainer);

        //if no docs
        if (listDocs.size() == 0) {
            View view = mActivity.getLayoutInflater().inflate(R.layout.item_trans_summary_docs, null);
            TextView tv_docSubmit = (TextView) view.findViewById(R.id.tv_docSubmit);
            tv_docSubmit.setText("-");
            documentsContainer.addView(view);
        } else {
            for (int i = 0; i < listDocs.size(); i++) {
                View view = mActivity.getLayoutInflater().inflate(R.layout.item_trans_summary_docs, null);

                //add docs to view
                TextView tv_docSubmit = (TextView) view.findViewById(R.id.tv_docSubmit);
                // Each name is underlined to mark it as tappable. The document id is kept as the
                // view's tag so that the shared click code knows which document to fetch.
                tv_docSubmit.setText(Html.fromHtml("<u>" + listDocs.get(i).getDocumentName() + "</u>"));
                tv_docSubmit.setTag(listDocs.get(i).getDocumentID());
                tv_docSubmit.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        String docId = (String) ((TextView) view).getTag();
                        AppController appControlller = (AppController) mActivity.getApplicationContext();
                        // The detail id is read from AppController at click time, not captured
                        // when the row was built.
                        initDownloadSignRequest(docId, appControlller.getDetailId());
                    }
                });
                documentsContainer.addView(view);
            }
        }
    }

    /**
     * Download Sign Request
     *
     * @param documentId
     */
    private void initDownloadSignRequest(String documentId, String detailId) {

        // The progress dialog is closed in onDownloadSignSuccess or onDownloadSignError.
        Utils.showDialog(mActivity, getResources().getString(R.string.please_wait));

        DataVaultHelper dataVaultHelper = new DataVaultHelper(mActivity);
        String userCode = dataVaultHelper.getUserCode();
        String password = dataVaultHelper.getPassword();
        String imei = Utils.getImeiNo(mActivity);

        DownloadSignPresenter presenter = new DownloadSignPresenter(mActivity, this);
        presenter.executeDoownloadSignRequest(userCode, password, imei, detailId, documentId);

    }

    /**
     * handle download sign success
     */
    @Override
    public void onDownloadSignSuccess(ViewSignatureResponse data) {

        Utils.dismissDialog();
        // When the response or its image is null, only the progress dialog is closed and nothing
        // is shown.
        if (data != null && data.getImageByte() != null) {
            byte[] decodedString = Base64.decode(data.getImageByte(), Base64.DEFAULT);
            // BitmapFactory.decodeByteArray returns null when the decoded bytes are not a readable
            // image; that null is passed on to the dialog.
            Bitmap decodedByte = BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length);
            showViewDocDialog(decodedByte);
        }
    }

    /**
     * Show View Dialog
     *
     * @param decodedByte
     */
    private void showViewDocDialog(Bitmap decodedByte) {

        // The variable is final so that the close listener below can capture it and dismiss the
        // dialog.
        final Dialog dialog = new Dialog(mActivity);
        // Android requires window features to be requested before setContentView, so this line has
        // to come first.
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_view_document);

        ImageView iv_doc = (ImageView) dialog.findViewById(R.id.iv_capturedSignature);
        iv_doc.setImageBitmap(decodedByte);

        ImageView iv_close = (ImageView) dialog.findViewById(R.id.img_close);
        iv_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        dialog.show();
    }

    @Override
    public void onDownloadSignError(String msg) {

        Utils.dismissDialog();
        Utils.showAlert(mActivity, msg);
    }

    /**
     * Adds one row per denomination in list order; an empty list adds nothing. The row total is
     * the server's final amount, not a product worked out here. For example, amount 500 and
     * quantity 4 show as "500 * " and "4".
     */
    private void addDenominationListToContainer(ArrayList<TransSummaryDenominationResponse> listDenominations) {

        LinearLayout denominationContainer = (LinearLayout) mActivity.findViewById(R.id.denominationContainer);
        for (int i = 0; i < listDenominations.size(); i++) {

            View view = mActivity.getLayoutInflater().inflate(R.layout.item_trans_summary_denomination, null);

            //set denomination Amount
            TextView tv_amount = (TextView) view.findViewById(R.id.tv_noteLbl);
            tv_amount.setText(listDenominations.get(i).getAmount() + " * ");

            //set Denomination Quantity
            TextView tv_noteEntered = (TextView) view.findViewById(R.id.et_noteEntered);
            tv_noteEntered.setText(listDenominations.get(i).getQuantity());

            //set total Denomination amount
            TextView tv_totalNoteAmount = (TextView) view.findViewById(R.id.tv_totalNoteAmount);
            tv_totalNoteAmount.setText(listDenominations.get(i).getFinalAmount());

            denominationContainer.addView(view);
        }
    }

    /**
     * returns Cash Difference value
     *
     * @param actualAmount
     * @param cashDeposited
     */
    private Double getCashDifference(String actualAmount, String cashDeposited) {

        // The sign convention comes from checkCashDifference. applyDataToView reads a negative
        // result as excess cash and a positive one as short.
        ROValidateCashEntryPresenter cashEntryValidatePresenter = new ROValidateCashEntryPresenter();
        return cashEntryValidatePresenter.checkCashDifference(actualAmount, cashDeposited);
    }

    /**
     * returns the absolute difference value as String
     * @param cashDifference
     */
    public String convertToStr(Double cashDifference) {

        // Takes the absolute value by flipping the sign of a negative number. For example, -250.0
        // becomes "250.0" and 120.5 stays "120.5".
        return String.valueOf(cashDifference < 0 ? -cashDifference : cashDifference);
    }


    @Override
    public void onClick(View view) {

        switch (view.getId()) {
            // Both buttons open CESignFragment with the stored security and transport-mode ids.
            // Only reject adds IS_REJECT_TRANSACTION=true.
            case R.id.btn_proceed: {
                CESignFragment ceSignFragment = new CESignFragment();
                Bundle bundle = new Bundle();
                bundle.putString("Security", transactionSummaryResponse.getSecurityId());
                bundle.putString("TransMode", transactionSummaryResponse.getModeOfTransportId());
                ceSignFragment.setArguments(bundle);
                inflateFragmentToContainer(ceSignFragment);
            }
            break;
            case R.id.btn_reject: {
                CESignFragment ceRejctCaseFragment = new CESignFragment();
                Bundle bundle = new Bundle();
                bundle.putBoolean("IS_REJECT_TRANSACTION", true);
                bundle.putString("Security", transactionSummaryResponse.getSecurityId());
                bundle.putString("TransMode", transactionSummaryResponse.getModeOfTransportId());
                ceRejctCaseFragment.setArguments(bundle);
                inflateFragmentToContainer(ceRejctCaseFragment);
            }
            break;
        }
    }

    @Override
    public void onSessionExpired(String error) {
        // Handled through BaseFragment's logout.
        logout();
    }

}
