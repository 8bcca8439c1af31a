package com.vallelia.cms.fragment;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.vallelia.cms.AppController;
import com.vallelia.cms.R;
import com.vallelia.cms.beans.ViewSignatureResponse;
import com.vallelia.cms.custom.CaptureSignature;
import com.vallelia.cms.enums.DocumentType;
import com.vallelia.cms.enums.UserType;
import com.vallelia.cms.interactors.DownloadSignatureInteractor;
import com.vallelia.cms.interactors.ROUploadDocumentInteractor;
import com.vallelia.cms.presenter.DownloadSignPresenter;
import com.vallelia.cms.presenter.ROUploadDocumentPresenter;
import com.vallelia.cms.utils.BitmapUtils;
import com.vallelia.cms.utils.DataVaultHelper;
import com.vallelia.cms.utils.Utils;

import java.io.File;

/**
 * Screen for capturing or downloading a signature, uploading it as an RO_SIGN document, then
 * moving on to the transaction password screen.
 */
public class ROAddSignatureFragment extends BaseFragment implements View.OnClickListener, ROUploadDocumentInteractor, DownloadSignatureInteractor
{
	private final static int SIGNATURE_ACTIVITY = 1;

	private AppCompatActivity mActivity;

	private View view;

	private AppController appController;

	private String detailId, filePath, documentId, transMode, security;

	private LinearLayout linearLayout2, layout_signature;

	private byte[] imgByte;

	/**
	 * IsRefresh, IsRefreshForImage and ClickImage decide in onPause/onResume whether this screen
	 * is rebuilt. Leaving for the capture activity keeps it, so onActivityResult can show the
	 * result; any other pause rebuilds it.
	 */
	private Boolean IsRefresh = false;

	private Boolean IsRefreshForImage = false;

	private Boolean ClickImage = false;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		this.mActivity = (AppCompatActivity) activity;
		appController = (AppController) mActivity.getApplicationContext();
		detailId = appController.getDetailId();
	}

	@Override
	public void onPause() {
		super.onPause();

		// ClickImage is set by openSignatureActivity just before the capture activity opens. That
		// pause must not trigger the rebuild in onResume.
		if(!ClickImage)
		{
			IsRefresh = true;
			IsRefreshForImage = true;

		}
		else
		{
			IsRefreshForImage = false;
		}
		// Counts for this one pause only.
		ClickImage=false;

	}

	@Override
	public void onResume() {
		super.onResume();
		// ClickImage set while paused (the storage permission was just granted) means the capture
		// is opening, and its result must land in this instance.
		if(IsRefreshForImage && !ClickImage)
		{
			if (IsRefresh) {
				IsRefresh = false;
			/*Refresh your stuff here*/
				ROAddSignatureFragment roAddSignatureFragment  = new ROAddSignatureFragment();
				roAddSignatureFragment.setArguments(getArguments());
				// The fresh instance gets the same arguments, so a DOCUMENT_ID passed in is
				// downloaded again.
				inflateFragmentToContainer(roAddSignatureFragment);
			}
		}
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
	}

	@Override
	@Nullable
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
		// The view is inflated once per instance and reused, so initViews and the download request
		// run only once.
		if (view == null) {
			view = inflater.inflate(R.layout.fragment_ro_sign, null);
			initViews();
		}
		setHasOptionsMenu(true);
		return view;
	}

	/**
	 * This method is used to initialize View
	 */
	private void initViews() {
		TextView tv_lbl = (TextView) view.findViewById(R.id.tv_lbl);
		setDataToView(tv_lbl);
		linearLayout2 = (LinearLayout) view.findViewById(R.id.linearLayout2);

		layout_signature = (LinearLayout) view.findViewById(R.id.layout_signature);
		layout_signature.setOnClickListener(this);

		Button btn_edit = (Button) view.findViewById(R.id.btn_edit);
		btn_edit.setOnClickListener(this);
		Button btn_upload = (Button) view.findViewById(R.id.btn_upload);
		btn_upload.setOnClickListener(this);
		Button btn_proceed = (Button) view.findViewById(R.id.btn_proceed);
		btn_proceed.setOnClickListener(this);
		getDocumentId();
	}

	/**
	 * This method is used to set data in particular view
	 *
	 * @param tv_lbl - TextView instance
	 */
	@SuppressLint({"StringFormatInvalid", "StringFormatMatches"})
	private void setDataToView(TextView tv_lbl) {
		String cashType = appController.getCashType();
		String amount = appController.getTotalAmountDeposited();
		String transNo = appController.getTransNo();

		DataVaultHelper dataVaultHelper = new DataVaultHelper(mActivity);
		// The same format resource takes its arguments in a different order per language: "en"
		// cashType, amount, transNo; "hi" amount, cashType, transNo; otherwise transNo, amount,
		// cashType.
		if(dataVaultHelper.getLangValue().equals("en")){
			tv_lbl.setText(getString(R.string.ce_sign_note, cashType, amount, transNo));
		}else if(dataVaultHelper.getLangValue().equals("hi")) {
			tv_lbl.setText(getString(R.string.ce_sign_note, amount, cashType, transNo));
		}else {
			tv_lbl.setText(getString(R.string.ce_sign_note, transNo, amount, cashType));
		}
	}

	/**
	 * This method is used to get document id when view is created
	 */
	private void getDocumentId() {
		/* Check if document id exist, send it to download signature request*/
		if (getArguments() != null && getArguments().containsKey("DOCUMENT_ID")) {
			documentId = getArguments().getString("DOCUMENT_ID");
			// A blank id is treated like no id: nothing is downloaded and Proceed stays blocked.
			if (documentId != null && documentId.trim().length() > 0) {
				initDownloadSignRequest(documentId, detailId);
			}
		}
        /* Read security and transaction mode passed on to the next screen*/
		if(getArguments() != null) {
			security = getArguments().getString("Security");
			transMode = getArguments().getString("TransMode");
		}
	}

	/**
	 * This method is used to make download sign request
	 * @param documentId - Document Id
	 * @param detailId - Detail Id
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

	/**
	 * This Callback method is used to get download sign successful response and decoded the image from base 64 data
	 * and pass bitmap to display signature method.
	 * @param data - response data instance
	 */
	@Override	public void onDownloadSignSuccess(ViewSignatureResponse data) {
		Utils.dismissDialog();
		// A response without image data is ignored and the placeholder stays visible.
		if (data != null && data.getImageByte() != null) {
			// The server file name becomes filePath, so a later upload is named after it.
			filePath = data.getFileName();
			// The decoded bytes are kept so an upload resends them without reading a file.
			imgByte = Base64.decode(data.getImageByte(), Base64.DEFAULT);
			Bitmap decodedByte = BitmapFactory.decodeByteArray(imgByte, 0, imgByte.length);
			displayCapturedSignature(decodedByte);
		}
	}

	/**
	 * This Callback method is called when the download sign request fails
	 * and passes msg to show alert.
	 * @param msg - msg to display
	 */
	@Override	public void onDownloadSignError(String msg) {
		Utils.dismissDialog();
		Utils.showAlert(mActivity, msg);
	}

	@Override	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
			case SIGNATURE_ACTIVITY:
				if (resultCode == Activity.RESULT_OK) {
					String status = data.getExtras().getString("status");
					if (status != null && status.equalsIgnoreCase("done")) {
						Uri uri = Uri.parse(data.getStringExtra("SIGNATURE_PATH"));
						filePath = BitmapUtils.convertMediaUriToPath(mActivity, uri);
						// Bytes are read before the FILE_PATH file is deleted below, so upload
						// still has the image.
						imgByte = BitmapUtils.convertFileToByteArray(filePath);
						Bitmap bitmap = BitmapFactory.decodeFile(filePath);
						displayCapturedSignature(bitmap);
						delteFileFromMedia(data.getStringExtra("FILE_PATH"));
					} else {
						Toast.makeText(mActivity, getResources().getString(R.string.ce_sign_alert_msg_1), Toast.LENGTH_SHORT).show();
					}
				} else if (resultCode == Activity.RESULT_CANCELED) {
					Toast.makeText(mActivity, getResources().getString(R.string.ce_sign_alert_msg_2), Toast.LENGTH_SHORT).show();
				}
				break;
		}
	}

	/**
	 * This Callback method is used to display captured signature image in imageview.
	 * @param bitmap - bitmap instance
	 */
	private void displayCapturedSignature(Bitmap bitmap) {
		ImageView iv_capturedSignature = (ImageView) view.findViewById(R.id.iv_capturedSignature);
		iv_capturedSignature.setImageBitmap(bitmap);
		iv_capturedSignature.setVisibility(View.VISIBLE);

		TextView tv_signature = (TextView) view.findViewById(R.id.tv_signature);
		tv_signature.setVisibility(View.GONE);

		linearLayout2.setVisibility(View.VISIBLE);

		// Once a signature is shown, tapping its area no longer opens capture; only btn_edit does.
		layout_signature.setOnClickListener(null);
	}

	/**
	 * This Callback method is used to delete signature image from internal storage after is shown in imageview.
	 */
	private void delteFileFromMedia(String filePath)
	{
		File file = new File(filePath);
		file.delete();
	}

	@Override	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.layout_signature:
				checkPermissionsForSDCard();
				break;
			case R.id.btn_edit:
				checkPermissionsForSDCard();
				break;
			case R.id.btn_upload:
				initUploadDocRequest();
				break;
			case R.id.btn_proceed:
				/* Check if doc id exist and then navigate to sign entry page, if not then show alert
				* to capture signature*/
				if (documentId != null && documentId.trim().length() > 0) {
					ROTransactionPasswordFragment roTransactionPasswordFragment = new ROTransactionPasswordFragment();
					Bundle bundle = new Bundle();
					bundle.putString("Security", security);
					bundle.putString("TransMode", transMode);
					roTransactionPasswordFragment.setArguments(bundle);
					inflateFragmentToContainer(roTransactionPasswordFragment);
				} else {
					Utils.showAlert(mActivity, getString(R.string.blank_signature_validation_alert));
				}
				break;
		}
	}

	/**
	 * This Callback method is used to check permissions of write in sd card.
	 */
	private void checkPermissionsForSDCard() {
		int storagepermissionCheck = ContextCompat.checkSelfPermission(mActivity, Manifest.permission.WRITE_EXTERNAL_STORAGE);
		if (storagepermissionCheck != PackageManager.PERMISSION_GRANTED) {
			// Request code 3 must match the case in onRequestPermissionsResult.
			ActivityCompat.requestPermissions(mActivity, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 3);
		} else {
			openSignatureActivity();
		}
	}

	@Override	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		switch (requestCode) {
			case 3:
				// An empty result, as from an interrupted request, counts as a denial.
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					openSignatureActivity();
				} else {
					Toast.makeText(mActivity, getResources().getString(R.string.ce_sign_alert_msg_3), Toast.LENGTH_SHORT).show();
				}
				break;
		}
	}

	/**
	 * This Callback method is used to open signature activity.
	 */
	private void openSignatureActivity() {
		// Set before starting the activity so the following onPause sees it.
		ClickImage=true;
		Intent signatureIntent = new Intent(mActivity, CaptureSignature.class);
		startActivityForResult(signatureIntent, SIGNATURE_ACTIVITY);
	}

	/**
	 * This Callback method is used to initializing up load doc request.
	 */
	private void initUploadDocRequest() {
		try {
			Utils.showDialog(mActivity, getResources().getString(R.string.please_wait));
			DataVaultHelper dataVaultHelper = new DataVaultHelper(mActivity);
			String loginId = dataVaultHelper.getLoginId();
			String password = dataVaultHelper.getPassword();
			String imei = Utils.getImeiNo(mActivity);

			/* Fetch filename from file path and append document name string*/
			String fileName = getDocumetName(BitmapUtils.getFileName(filePath));
			// imgByte comes from the download or the capture; the file at filePath is read only
			// when neither happened.
			if (imgByte == null) {
				imgByte = BitmapUtils.convertFileToByteArray(filePath);
			}
			// NO_WRAP keeps the Base64 string free of line breaks.
			String strImgByte = Base64.encodeToString(imgByte, Base64.NO_WRAP);

			/*upload document presenter initialize with new request data*/
			ROUploadDocumentPresenter uploadDocument = new ROUploadDocumentPresenter(mActivity, this);
			uploadDocument.executeUploadDocumentRequest(loginId, password, imei, detailId,
					fileName, strImgByte, DocumentType.RO_SIGN.toString(), documentId);
		} catch (Exception e) {
			e.printStackTrace();
			Utils.dismissDialog();
			Utils.showAlert(mActivity, getResources().getString(R.string.something_went_wrong_alert));
		}
	}

	/**
	 * This Callback method is used to return the document name prefixed according to the user type
	 *
	 * @param fileName - fileName
	 */
	private String getDocumetName(String fileName) {
		DataVaultHelper helper = new DataVaultHelper(mActivity);
		UserType userType;
		try {
			// A user type that cannot be resolved falls back to CE. Example: "sig.png" becomes
			// "CE_SIGN_sig.png" for CE, else "RO_SIGN_sig.png".
			userType = UserType.getType(helper.getUserType());
		} catch (Exception e) {
			e.printStackTrace();
			userType = UserType.CE;
		}
		return userType == UserType.CE ? "CE_SIGN_" + fileName : "RO_SIGN_" + fileName;
	}

	@Override
	public void onDocumentUpload(String successMsg, String documentId, String documentName) {
		Utils.dismissDialog();
		// The returned id unlocks Proceed and is sent with any further upload from this screen.
		this.documentId = documentId;
		Utils.showAlert(mActivity, successMsg + " --" + documentId + "  -" + documentName);
	}

	@Override
	public void onErrorUploadingDocument(String errorMsg) {
		Utils.dismissDialog();
		Utils.showAlert(mActivity, errorMsg);
	}

	@Override
	public void onSessionExpired(String error) {
		logout();
	}
}
