/*
 * Shows one transaction's summary, fetched from the server for the detail id and transaction
 * number held in AppController, and lets the user change the security and transport-mode picks
 * before proceeding or rejecting. Every server call shows a progress dialog that the matching
 * success or failure callback dismisses. RC_GET_TRANSACTION fills the screen, while
 * RC_POST_TRANSACTION sends the same request again and, on success, opens the signature screen
 * with the chosen ids. Tapping a listed document downloads its Base64 image and shows it in a
 * zoomable dialog. After a pause, resuming replaces this fragment with a fresh copy that has the
 * same arguments.
 */
package com.vallelia.cms.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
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
import com.vallelia.cms.beans.ModeOfTransportResponse;
import com.vallelia.cms.beans.ROTransactionSummaryResponse;
import com.vallelia.cms.beans.SecurityBean;
import com.vallelia.cms.beans.TransSummaryDenominationResponse;
import com.vallelia.cms.beans.ViewSignatureResponse;
import com.vallelia.cms.custom.ZoomTouchListener;
import com.vallelia.cms.enums.CashType;
import com.vallelia.cms.enums.DocumentType;
import com.vallelia.cms.interactors.DownloadSignatureInteractor;
import com.vallelia.cms.interactors.ROTransactionSummaryInteractor;
import com.vallelia.cms.presenter.DownloadSignPresenter;
import com.vallelia.cms.presenter.ROTransactionSummaryPresenter;
import com.vallelia.cms.presenter.ROUploadDocumentPresenter;
import com.vallelia.cms.presenter.ROValidateCashEntryPresenter;
import com.vallelia.cms.utils.DataVaultHelper;
import com.vallelia.cms.utils.Utils;

import java.util.ArrayList;

public class ROTransactionSummaryFragment extends BaseFragment implements ROTransactionSummaryInteractor,
		View.OnClickListener, DownloadSignatureInteractor {

	/**
	 * Request codes passed to the presenter and handed back in onTransactionSummarySuccess to pick
	 * which branch runs.
	 */
	private final static int RC_GET_TRANSACTION = 1;
	private final static int RC_POST_TRANSACTION = 2;

	private AppController appController;
	private View view;
	private AppCompatActivity mActivity;

	/**
	 * Starts empty so the reject button can read it before any reply arrives; only a successful
	 * RC_GET_TRANSACTION reply replaces it.
	 */
	private ROTransactionSummaryResponse transactionSummaryResponse = new ROTransactionSummaryResponse();
	private TextView tvGunManAvailable, tvTransportMode;

	/**
	 * Display names in the same order as AppController's security and transport lists, so a dialog
	 * index also indexes those lists.
	 */
	private ArrayList<String> securityList = new ArrayList<String>();
	private ArrayList<String> transportModeList = new ArrayList<String>();
	/**
	 * Start from the server reply in applyDataToView and change when the user picks from a dialog;
	 * both are forwarded to the next screen.
	 */
	private String selectedSecurityId, selectedTransModeId;

    /**
     * Set in onPause, so the first onResume after it rebuilds the screen, while the onResume that
     * follows creation does nothing.
     */
    private Boolean IsRefresh = false;


	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The host must be an AppCompatActivity, or this cast throws ClassCastException.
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
            // A new instance with the same arguments starts with no cached view, so its
            // onCreateView requests the summary again and shows current data.
            ROTransactionSummaryFragment roTransactionSummaryFragment = new ROTransactionSummaryFragment();
            roTransactionSummaryFragment.setArguments(getArguments());
            inflateFragmentToContainer(roTransactionSummaryFragment);
        }
    }

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {

		// The inflated view is kept in a field, so a later onCreateView on this instance returns
		// the same view without sending another request.
		if (view == null) {
			view = inflater.inflate(R.layout.fragment_transaction_summary, null);
			appController = (AppController) mActivity.getApplicationContext();
			// Only the presence of the key matters, not its value; when present the request
			// carries "Y" in the pisNo slot.
			if (getArguments() != null && getArguments().containsKey("IS_FROM_SCAN_SLIP")) {
				initTransactionSummaryRequest(appController.getDetailId(), appController.getTransNo(), "Y", RC_GET_TRANSACTION);
			} else {
				initTransactionSummaryRequest(appController.getDetailId(), appController.getTransNo(), null, RC_GET_TRANSACTION);
			}
			// Both pick lists are built once from AppController data, in list order, which the
			// dialog index lookup depends on.
			makeModeOfTransportList();
			makeSecurityList();
		}
		setHasOptionsMenu(true);
		return view;
	}

	private void initTransactionSummaryRequest(String detailId, String transNo, String pisNo, int requestCode) {

		// Shown before the request; the success and failure callbacks both dismiss it.
		Utils.showDialog(mActivity, getResources().getString(R.string.please_wait));
		DataVaultHelper dataVaultHelper = new DataVaultHelper(mActivity);
		String loginId = dataVaultHelper.getLoginId();
		String password = dataVaultHelper.getPassword();
		String imei = Utils.getImeiNo(mActivity);
		String userCode = dataVaultHelper.getUserCode();

		// The presenter keeps requestCode and hands it back to onTransactionSummarySuccess, which
		// is how one request method serves both the load and the proceed step.
		ROTransactionSummaryPresenter transSummary = new ROTransactionSummaryPresenter(requestCode, mActivity, this);
		transSummary.executeTransactionDetailRequest(loginId, password, imei, userCode, detailId, transNo, pisNo);
	}

	@Override
	public void onTransactionSummarySuccess(int requestCode, ROTransactionSummaryResponse transactionSummaryResponse) {
		Utils.dismissDialog();
		switch (requestCode) {
		case RC_GET_TRANSACTION:
			// A copy rebuilt on resume has replaced this instance and asks again: filling the
			// shown screen from here too would add its rows twice.
			if (!isAdded())
				break;
			applyDataToView(transactionSummaryResponse);
			// Stored only after the views are filled; the reject button later reads the deposited
			// amount from this field.
			this.transactionSummaryResponse = transactionSummaryResponse;
			break;
		case RC_POST_TRANSACTION:
			ROAddSignatureFragment roAddSignatureFragment = new ROAddSignatureFragment();
			// Here transactionSummaryResponse is the parameter, so the document id comes from the
			// reply to the proceed request, not from the stored field.
			String documentId = ROUploadDocumentPresenter.getDocumentId(transactionSummaryResponse.getListDocs(), DocumentType.RO_SIGN);
			Bundle bundle = new Bundle();

			// A blank or null id is left out of the bundle rather than sent as an empty string.
			if (documentId != null && documentId.trim().length() > 0)
				bundle.putString("DOCUMENT_ID", documentId);

			bundle.putString("Security", selectedSecurityId);
			bundle.putString("TransMode", selectedTransModeId);
			roAddSignatureFragment.setArguments(bundle);
			inflateFragmentToContainer(roAddSignatureFragment);
			break;
		}
	}

	@Override
	public void onTransactionSummaryFail(String errorMsg) {
		Utils.dismissDialog();
		Utils.showAlert(mActivity, errorMsg);
	}

	/**
	 * Fills the scroll view, which becomes visible only here, from one reply, and wires the pick
	 * and button listeners. It adds rows to the document and denomination containers without
	 * clearing them, so calling it twice on one view would list rows twice.
	 */
	private void applyDataToView(ROTransactionSummaryResponse transactionSummaryResponse) {

		ScrollView sv = (ScrollView) view.findViewById(R.id.scrollView1);
		sv.setVisibility(View.VISIBLE);

		TextView tv_transactionNo = (TextView) view.findViewById(R.id.tv_transactionNo);
		tv_transactionNo.setText(appController.getTransNo());

		TextView tv_detailId = (TextView) view.findViewById(R.id.tv_detailId);
		tv_detailId.setText(transactionSummaryResponse.getDetailID());

		TextView tv_cashCollectionType = (TextView) view.findViewById(R.id.tv_cashCollectionType);
		tv_cashCollectionType.setText(CashType.getGenericNameFromString(transactionSummaryResponse.getTransType()));

		TextView tv_actualAmount = (TextView) view.findViewById(R.id.tv_actualAmount);
		tv_actualAmount.setText(transactionSummaryResponse.getAmountAsPerSystem());

		TextView tv_amountDeposited = (TextView) view.findViewById(R.id.tv_amountDeposited);
		tv_amountDeposited.setText(transactionSummaryResponse.getDepositedAmount());

		// The sign alone chooses the label: below zero is excess, above zero is short, zero is
		// exact.
		double cashDiff = getCashDifference(transactionSummaryResponse.getAmountAsPerSystem(), transactionSummaryResponse.getDepositedAmount());

		TextView tv_shortExcessLbl = (TextView) view.findViewById(R.id.tv_shortExcessLbl);
		TextView tv_shortExcessAmount = (TextView) view.findViewById(R.id.tv_shortExcessAmount);

		String cashDiffLbl;

		if (cashDiff < 0) {
			cashDiffLbl = getResources().getString(R.string.excess_cash);
		} else if (cashDiff > 0) {
			cashDiffLbl = getResources().getString(R.string.short_cash);
		} else {
			cashDiffLbl = getResources().getString(R.string.exact_cash);
		}

		tv_shortExcessLbl.setText(cashDiffLbl);
		// Only the size is shown; convertToStr turns -250.0 into "250.0", and the label carries
		// the direction.
		tv_shortExcessAmount.setText(convertToStr(cashDiff));
		// The colour is chosen by comparing the label text to these literals: light blue for
		// "Exact Cash", green for "Excess Cash", red for any other text.
		tv_shortExcessAmount.setTextColor(cashDiffLbl.equals("Exact Cash") ? getResources().getColor(R.color.light_blue) :
				cashDiffLbl.equals("Excess Cash") ? getResources().getColor(R.color.green) : getResources().getColor(R.color.red));

		TextView tv_shortExcessReason = (TextView) view.findViewById(R.id.tv_shortExcessReason);
		tv_shortExcessReason.setText(transactionSummaryResponse.getReason());

		TextView tv_bankRcptNo = (TextView) view.findViewById(R.id.tv_bankRcptNo);
		tv_bankRcptNo.setText(transactionSummaryResponse.getBankReceiptNo());

		tvGunManAvailable = (TextView) view.findViewById(R.id.tv_gun_man_avaiable);
		tvGunManAvailable.setText(transactionSummaryResponse.getSecurityDisplay());
		// The ids are taken from the reply, so proceeding without opening a dialog forwards the
		// server's current values.
		selectedSecurityId = transactionSummaryResponse.getSecurityId();
		tvGunManAvailable.setOnClickListener(this);

		tvTransportMode = (TextView) view.findViewById(R.id.tv_tranport_mode);
		tvTransportMode.setText(transactionSummaryResponse.getModeOftransportDisplay());
		selectedTransModeId = transactionSummaryResponse.getModeOfTransportId();
		tvTransportMode.setOnClickListener(this);

		addDocumentsToContainer(transactionSummaryResponse.getListDocs());

		addDenominationListToContainer(transactionSummaryResponse.getListDenominations());

		Button btn_proceed = (Button) view.findViewById(R.id.btn_proceed);
		btn_proceed.setOnClickListener(this);

		Button btn_reject = (Button) view.findViewById(R.id.btn_reject);
		btn_reject.setOnClickListener(this);

	}

	/**
	 * Looks the container up in the activity's views rather than in this fragment's view. An empty
	 * list still adds one row showing "-" so the section is not blank.
	 */
	private void addDocumentsToContainer(ArrayList<DocumentResponse> listDocs){

        LinearLayout documentsContainer = (LinearLayout) mActivity.findViewById(R.id.documentsContainer);
        if (listDocs.size() == 0) {
            View view = mActivity.getLayoutInflater().inflate(R.layout.item_trans_summary_docs, null);
            ((TextView) view.findViewById(R.id.tv_docSubmit)).setText("-");
            documentsContainer.addView(view);
        } else {
            for (int i = 0; i < listDocs.size(); i++) {
                View view = mActivity.getLayoutInflater().inflate(R.layout.item_trans_summary_docs, null);
                TextView tv_docSubmit = (TextView) view.findViewById(R.id.tv_docSubmit);
                tv_docSubmit.setText(Html.fromHtml("<u>" + listDocs.get(i).getDocumentName() + "</u>"));
                // The document id is stored as the tag so the shared click handler can read it
                // back from the tapped view.
                tv_docSubmit.setTag(listDocs.get(i).getDocumentID());
                tv_docSubmit.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {

                        String docId = (String) ((TextView) v).getTag();
                        // The detail id is read from AppController at tap time, not when the row
                        // was built.
                        AppController appControlller = (AppController) mActivity.getApplicationContext();
                        initDownloadSignRequest(docId, appControlller.getDetailId());
                    }
                });
                documentsContainer.addView(view);
            }
        }
    }

	/**
	 * Each row shows amount, quantity and final amount; an amount of 500 shows as "500 * ". An
	 * empty list adds no rows at all, unlike the documents section.
	 */
	private void addDenominationListToContainer(ArrayList<TransSummaryDenominationResponse> listDenominations) {

		LinearLayout denominationContainer = (LinearLayout) mActivity.findViewById(R.id.denominationContainer);

		for (int i = 0; i < listDenominations.size(); i++) {
			View view = mActivity.getLayoutInflater().inflate(R.layout.item_trans_summary_denomination, null);
			TextView tv_amount = (TextView) view.findViewById(R.id.tv_noteLbl);
			tv_amount.setText(listDenominations.get(i).getAmount() + " * ");

			TextView tv_noteEntered = (TextView) view.findViewById(R.id.et_noteEntered);
			tv_noteEntered.setText(listDenominations.get(i).getQuantity());

			TextView tv_totalNoteAmount = (TextView) view.findViewById(R.id.tv_totalNoteAmount);
			tv_totalNoteAmount.setText(listDenominations.get(i).getFinalAmount());

			denominationContainer.addView(view);
		}
	}

	private Double getCashDifference(String actualAmount, String cashDeposited) {
		ROValidateCashEntryPresenter cashEntryValidatePresenter = new ROValidateCashEntryPresenter();
		// The returned Double is unboxed by callers, so a null result from the presenter would
		// throw NullPointerException at the comparison.
		return cashEntryValidatePresenter.checkCashDifference(actualAmount, cashDeposited);
	}

	public String convertToStr(Double cashDifference) {
		// Returns the absolute value as text, so -12.5 and 12.5 both give "12.5".
		return String.valueOf(cashDifference < 0 ? (-cashDifference):cashDifference);
	}

	@Override
	public void onSessionExpired(String error) {
		logout();
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {

		case R.id.btn_proceed:
			// Proceed sends the summary request again, and only a successful reply moves on to the
			// signature screen.
			initTransactionSummaryRequest(appController.getDetailId(), appController.getTransNo(), null, RC_POST_TRANSACTION);
			break;

		case R.id.btn_reject:
			ROTransactionPasswordFragment roTransactionPasswordFragment = new ROTransactionPasswordFragment();
			Bundle bundle = new Bundle();
			bundle.putBoolean("IS_REJECT_TRANSACTION", true);
			// True when the deposited amount converts to 0.0; before any load the field is the
			// empty default response.
			bundle.putBoolean("IS_ZERO_PIS", Utils.convertStrToDouble(transactionSummaryResponse.getDepositedAmount()) == 0.0);
			bundle.putString("Security", selectedSecurityId);
			bundle.putString("TransMode", selectedTransModeId);
			roTransactionPasswordFragment.setArguments(bundle);
			inflateFragmentToContainer(roTransactionPasswordFragment);
			break;

		case R.id.tv_gun_man_avaiable:

			showSecurityListDialog(securityList);
			break;

		case R.id.tv_tranport_mode:

			showTransportModeDialog(transportModeList);
			break;
		}
	}

	private void showSecurityListDialog(final ArrayList<String> securityNames) {

		final CharSequence[] items = new CharSequence[securityNames.size()];

		for (int i = 0; i < securityNames.size(); i++) {

			items[i] = securityNames.get(i);
		}

		AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
		builder.setTitle(this.getResources().getString(R.string.security_aval));
		builder.setItems(items, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int item) {

				tvGunManAvailable.setText(items[item]);
				AppController appController = (AppController) mActivity.getApplicationContext();
				ArrayList<SecurityBean> listSecurity = appController.getSecurityList();

				// Maps the picked row back by position, which relies on securityList having been
				// built from this same list in the same order and the list not having changed
				// since.
				selectedSecurityId = listSecurity.get(item).getId();
			}
		});

		AlertDialog alert = builder.create();
		alert.show();
	}

	private void showTransportModeDialog(final ArrayList<String> transportNames) {

		final CharSequence[] items = new CharSequence[transportNames.size()];
		for (int i = 0; i < transportNames.size(); i++) {
			items[i] = transportNames.get(i);
		}

		AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
		builder.setTitle(this.getResources().getString(R.string.trans_mode));
		builder.setItems(items, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int item) {

				tvTransportMode.setText(items[item]);
				AppController appController = (AppController) mActivity.getApplicationContext();
				ArrayList<ModeOfTransportResponse> listTransports = appController.getTransportModeList();

				// Same positional mapping as the security dialog, using the transport list
				// captured in makeModeOfTransportList.
				selectedTransModeId = listTransports.get(item).getId();

			}
		});

		AlertDialog alert = builder.create();
		alert.show();
	}

	private void makeModeOfTransportList() {

		AppController appController = (AppController) mActivity.getApplicationContext();
		ArrayList<ModeOfTransportResponse> listTransports = appController.getTransportModeList();
		// A null or empty list leaves the names empty, and the dialog then opens with no items.
		if (!Utils.isNullOrEmptyList(listTransports)) {
			for (ModeOfTransportResponse transportBean : listTransports) {
				transportModeList.add(transportBean.getValue());
			}
		}

	}

	private void makeSecurityList() {

		AppController appController = (AppController) mActivity.getApplicationContext();
		ArrayList<SecurityBean> listSecurity = appController.getSecurityList();
		if (!Utils.isNullOrEmptyList(listSecurity)) {
			for (SecurityBean securityBean : listSecurity) {
				securityList.add(securityBean.getValue());
			}
		}

	}

	/**
	 * Uses the user code, password and device IMEI rather than the login id used by the summary
	 * request.
	 */
	private void initDownloadSignRequest(String documentId, String detailId) {
		Utils.showDialog(mActivity, getResources().getString(R.string.please_wait));
		DataVaultHelper dataVaultHelper = new DataVaultHelper(mActivity);
		String userCode = dataVaultHelper.getUserCode();
		String password = dataVaultHelper.getPassword();
		String imei = Utils.getImeiNo(mActivity);

		DownloadSignPresenter presenter = new DownloadSignPresenter(mActivity, this);
		presenter.executeDoownloadSignRequest(userCode, password, imei, detailId, documentId);
	}

	@Override
	public void onDownloadSignSuccess(ViewSignatureResponse data) {
		Utils.dismissDialog();
		// A null reply or null image shows nothing; the progress dialog has already been dismissed
		// either way.
		if (data != null && data.getImageByte() != null) {
			// The image arrives as Base64 text and is decoded to bytes, then to a bitmap.
			byte[] decodedString = Base64.decode(data.getImageByte(), Base64.DEFAULT);
			Bitmap decodedByte = BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length);
			showViewDocDialog(decodedByte);
		}
	}

	private void showViewDocDialog(final Bitmap decodedByte) {

		final Dialog dialog = new Dialog(mActivity);
		// Android requires window features to be requested before content is set, so this call
		// must come before setContentView.
		dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.dialog_view_document);
		ImageView iv_doc = (ImageView) dialog.findViewById(R.id.iv_capturedSignature);
		iv_doc.setImageBitmap(decodedByte);
		// ZoomTouchListener handles touches on the image so the user can zoom the document.
		iv_doc.setOnTouchListener(new ZoomTouchListener());
		ImageView iv_close = (ImageView) dialog.findViewById(R.id.img_close);
		iv_close.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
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
}
