/*
 * Drives the screen where a CE either signs off a transaction or rejects it, chosen once from the
 * IS_REJECT_TRANSACTION argument. In sign-off mode it loads the transaction summary and downloads
 * any CE_SIGN signature already on record. The user can capture a new signature through
 * CaptureSignature once the storage permission is granted, and must upload it before the password
 * and plastic seal can authorise. In rejection mode the signature and seal parts are hidden, and
 * the user picks a reason and enters remarks instead. Network work goes through presenters whose
 * replies come back through the implemented interactor interfaces, and their success and error
 * callbacks dismiss the shared progress dialog. The fields documentId, filePath,
 * selectedSecurityId and selectedTrasnMode carry state between these callbacks and the final
 * authorisation request.
 */
package com.vallelia.cms.fragment;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.vallelia.cms.AppController;
import com.vallelia.cms.R;
import com.vallelia.cms.activity.MainActivity;
import com.vallelia.cms.beans.BaseResponse;
import com.vallelia.cms.beans.DocumentResponse;
import com.vallelia.cms.beans.ROTransactionSummaryResponse;
import com.vallelia.cms.beans.RejectionReasonResponse;
import com.vallelia.cms.beans.ViewSignatureResponse;
import com.vallelia.cms.custom.CaptureSignature;
import com.vallelia.cms.enums.DocumentType;
import com.vallelia.cms.enums.UserType;
import com.vallelia.cms.interactors.CEAuthoriseTrxInteractor;
import com.vallelia.cms.interactors.DownloadSignatureInteractor;
import com.vallelia.cms.interactors.ROTransactionSummaryInteractor;
import com.vallelia.cms.interactors.ROUploadDocumentInteractor;
import com.vallelia.cms.presenter.CEAuthorizationTrxPresenter;
import com.vallelia.cms.presenter.DownloadSignPresenter;
import com.vallelia.cms.presenter.ROTransactionSummaryPresenter;
import com.vallelia.cms.presenter.ROUploadDocumentPresenter;
import com.vallelia.cms.utils.BitmapUtils;
import com.vallelia.cms.utils.DataVaultHelper;
import com.vallelia.cms.utils.Utils;

import java.io.File;
import java.util.ArrayList;

/**
 * One instance receives the summary, signature download, upload and authorisation callbacks. The
 * request code SIGNATURE_ACTIVITY ties the capture result back in onActivityResult.
 */
public class CESignFragment extends BaseFragment implements View.OnClickListener, CEAuthoriseTrxInteractor, ROTransactionSummaryInteractor, DownloadSignatureInteractor, ROUploadDocumentInteractor {
    private static final int SIGNATURE_ACTIVITY = 1;
    private View view;
    private AppCompatActivity mActivity;
    private EditText etPlasticSealNo;
    private EditText etTransactionPwd;
    private TextView tvTitle;
    private Button btnCancel;
    private Button btnProceed;
    private LinearLayout linearLayout2;
    private LinearLayout layout_signature;
    private String selectedTrasnMode;
    private EditText et_remarks;
    private TextView tv_selectRejectReason;
    private ArrayList<RejectionReasonResponse> listRejection = new ArrayList<>();
    private String selectedSecurityId;
    /**
     * Index into listRejection of the reason picked in showReasonList. -1 means none has been
     * picked yet, which proceed treats as a blocking error in rejection mode.
     */
    private int selectedItem = -1;
    private boolean isFromRejectionList;
    /**
     * Local path of the last captured signature, set in onActivityResult and read by
     * initUploadDocRequest. It stays null until a capture succeeds.
     */
    private String filePath;
    /**
     * Server id of the CE_SIGN document, set from the summary's document list or from an upload
     * reply. A non-blank value is what lets sign-off proceed.
     */
    private String documentId;

    /**
     * onPause sets IsRefresh and IsRefreshForImage and onResume reads them. ClickImage is set just
     * before the capture activity starts.
     */
    private Boolean IsRefresh=false;
    private Boolean IsRefreshForImage=false;
    private Boolean ClickImage=false;
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The cast assumes the host is an AppCompatActivity. mActivity is the context for dialogs,
        // presenters and permission requests throughout.
        mActivity = (AppCompatActivity) activity;
    }

    /**
     * Marks the screen for a rebuild on the next resume, unless the pause came from opening the
     * signature capture. openSignatureActivity sets ClickImage first, so the capture result can
     * land in this instance. ClickImage counts for this one pause only.
     */
    @Override
    public void onPause() {
        super.onPause();

        if(!ClickImage) {
            IsRefresh=true;
            IsRefreshForImage=true;
        }
        else
            IsRefreshForImage=false;
        ClickImage=false;
    }

    /**
     * Both flags true means the last pause was not for signature capture. The fragment is then
     * replaced by a fresh copy with the same arguments, which re-runs the summary request and the
     * signature download. The first resume sees both flags false and does nothing. ClickImage set
     * while paused (the storage permission was just granted) means the capture is opening, and
     * its result must land in this instance.
     */
    @Override
    public void onResume() {
        super.onResume();
        // Reload the screen when coming back from anywhere other than the signature capture
        if(IsRefreshForImage && IsRefresh && !ClickImage)
        {
            IsRefresh=false;
            // A new instance starts with every field reset, including filePath and documentId,
            // before the data is fetched again.
            CESignFragment ceSignFragment=new CESignFragment();
            ceSignFragment.setArguments(getArguments());
            inflateFragmentToContainer(ceSignFragment);

        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_ce_sign, null);
        if (getArguments() != null) {
            // Only the presence of the key matters, not its value. In sign-off mode the summary
            // response may later overwrite Security and TransMode.
            isFromRejectionList = getArguments().containsKey("IS_REJECT_TRANSACTION");
            selectedSecurityId = getArguments().getString("Security");
            selectedTrasnMode = getArguments().getString("TransMode");
        }
        // Loaded before init so showReasonList has the CE rejection reasons ready. The list is
        // replaced, not appended to.
        listRejection = RejectionReasonResponse.getRejectionList(UserType.CE, false, getActivity());
        setHasOptionsMenu(true);
        init();
        return view;
    }

    private void init() {
        initView();
        initListener();
    }

    private void initData() {
        // Either summary callback closes this dialog.
        Utils.showDialog(mActivity, getResources().getString(R.string.loading));
        DataVaultHelper dataVaultHelper = new DataVaultHelper(mActivity);
        String userType = dataVaultHelper.getUserType();
        String userCode = dataVaultHelper.getUserCode();
        String password = dataVaultHelper.getPassword();
        String imei = Utils.getImeiNo(mActivity);
        ROTransactionSummaryPresenter prensenter = new ROTransactionSummaryPresenter(0, mActivity, this);
        AppController appController = ((AppController) mActivity.getApplicationContext());
        // The detail id and transaction number come from application-wide state in AppController,
        // not from the fragment arguments.
        prensenter.executeTransactionDetailRequest(userCode, password, imei, userType, appController.getDetailId(), appController.getTransNo(), null);

    }


    @Override
    public void onTransactionSummaryFail(String errorMsg) {
        Utils.dismissDialog();
    }

    @Override
    public void onTransactionSummarySuccess(int requestCode, ROTransactionSummaryResponse transactionSummaryResponse) {
        Utils.dismissDialog();
        // The response replaces the Security and TransMode values taken from the arguments, so
        // authorisation uses the server's values.
        selectedTrasnMode = transactionSummaryResponse.getModeOfTransportId();
        selectedSecurityId = transactionSummaryResponse.getSecurityId();
        ArrayList<DocumentResponse> listDocs = transactionSummaryResponse.getListDocs();
        if (listDocs.size() > 0) {
            DocumentResponse document = listDocs.get(0);
            // The whole list is searched for the CE_SIGN entry. The first element is only
            // null-checked.
            documentId = ROUploadDocumentPresenter.getDocumentId(listDocs, DocumentType.CE_SIGN);
            if (document != null) {
                // A blank id means no signature is on record yet. Nothing is downloaded, and the
                // placeholder stays until the user captures one.
                if (documentId != null && documentId.trim().length() > 0) {
                    /*******Download Doc***********/
                    DataVaultHelper dataVaultHelper = new DataVaultHelper(mActivity);
                    String userCode = dataVaultHelper.getUserCode();
                    String password = dataVaultHelper.getPassword();
                    String imei = Utils.getImeiNo(mActivity);
                    AppController appController = ((AppController) mActivity.getApplicationContext());
                    String detailId = appController.getDetailId();
                    DownloadSignPresenter presenter = new DownloadSignPresenter(mActivity, this);
                    // The reply arrives in onDownloadSignSuccess, which shows the stored image the
                    // same way a fresh capture is shown.
                    presenter.executeDoownloadSignRequest(userCode, password, imei, detailId, documentId);
                }
            }
        }
    }


    private void initListener() {
        btnCancel.setOnClickListener(this);
        btnProceed.setOnClickListener(this);
    }

    private void initView() {
        etPlasticSealNo = (EditText) view.findViewById(R.id.et_plastic_seal_number);
        etTransactionPwd = (EditText) view.findViewById(R.id.et_transaction_pwd);
        tvTitle = (TextView) view.findViewById(R.id.tv_sign_title);
        btnCancel = (Button) view.findViewById(R.id.btn_cancel);
        btnProceed = (Button) view.findViewById(R.id.btn_proceed);
        linearLayout2 = (LinearLayout) view.findViewById(R.id.linearLayout2);
        layout_signature = (LinearLayout) view.findViewById(R.id.layout_signature);
        layout_signature.setOnClickListener(this);

        Button btn_edit = (Button) view.findViewById(R.id.btn_edit);
        btn_edit.setOnClickListener(this);
        Button btn_upload = (Button) view.findViewById(R.id.btn_upload);
        btn_upload.setOnClickListener(this);

        // Rejection mode hides the signature area, the seal field and linearLayout2, and skips the
        // summary request altogether. documentId therefore stays null, and the arguments supply
        // the security and transport mode.
        if (isFromRejectionList) {
            layout_signature.setVisibility(View.GONE);
            etPlasticSealNo.setVisibility(View.GONE);
            linearLayout2.setVisibility(View.GONE);

            LinearLayout remarksContainer = (LinearLayout) view.findViewById(R.id.remarksContainer);
            remarksContainer.setVisibility(View.VISIBLE);
            et_remarks = (EditText) view.findViewById(R.id.et_remarks);

            LinearLayout layout_rejectionContainer = (LinearLayout) view.findViewById(R.id.layout_rejectionContainer);
            layout_rejectionContainer.setVisibility(View.VISIBLE);
            tv_selectRejectReason = (TextView) view.findViewById(R.id.tv_selectRejectionReason);
            tv_selectRejectReason.setOnClickListener(this);
        } else {
            initData();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case SIGNATURE_ACTIVITY:
                if (resultCode == Activity.RESULT_OK) {
                    // A "done" status, compared without regard to case, is the only path that
                    // shows a signature. Any other status gets the toast.
                    String status = data.getExtras().getString("status");
                    if (status != null && status.equalsIgnoreCase("done")) {
                        // SIGNATURE_PATH holds a media Uri, which is resolved to a file path and
                        // kept in filePath for a later upload.
                        Uri uri = Uri.parse(data.getStringExtra("SIGNATURE_PATH"));
                        filePath = BitmapUtils.convertMediaUriToPath(mActivity, uri);
                        Bitmap bitmap = BitmapFactory.decodeFile(filePath);
                        displayCapturedSignature(bitmap);
                        // The file named by the FILE_PATH extra is deleted only after the bitmap
                        // has been decoded.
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
     * Shared by the capture result and the download. It swaps the placeholder text for the image
     * and reveals linearLayout2.
     */
    private void displayCapturedSignature(Bitmap bitmap) {
        ImageView iv_capturedSignature = (ImageView) view.findViewById(R.id.iv_capturedSignature);
        iv_capturedSignature.setImageBitmap(bitmap);
        iv_capturedSignature.setVisibility(View.VISIBLE);

        TextView tv_signature = (TextView) view.findViewById(R.id.tv_signature);
        tv_signature.setVisibility(View.GONE);

        linearLayout2.setVisibility(View.VISIBLE);
        // Once a signature is shown, tapping the area no longer reopens capture. btn_edit is then
        // the only way to capture again.
        layout_signature.setOnClickListener(null);
    }

    private void delteFileFromMedia(String filePath) {
        File file = new File(filePath);
        // The boolean result of delete is ignored, so a failed delete goes unnoticed.
        file.delete();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The signature area and btn_edit both pass through the permission check before
            // capture opens.
            case R.id.layout_signature:
                checkPermissionsForSDCard();
                break;
            case R.id.btn_proceed:
                proceed();
                break;
            case R.id.tv_selectRejectionReason:
                showReasonList();
                break;
            case R.id.btn_edit:
                checkPermissionsForSDCard();
                break;
            case R.id.btn_upload:
                initUploadDocRequest();
                break;
            case R.id.btn_cancel:
                // Back to the screen that opened this one.
                getFragmentManager().popBackStack();
                break;
        }
    }

    private static final int STORAGE_PERMISSION_CODE = 3;

    private void checkPermissionsForSDCard() {
        // Capture opens at once only if WRITE_EXTERNAL_STORAGE is already granted. Otherwise the
        // request goes through the activity with STORAGE_PERMISSION_CODE.
        int storagepermissionCheck = ContextCompat.checkSelfPermission(mActivity, Manifest.permission.WRITE_EXTERNAL_STORAGE);

        if (storagepermissionCheck != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(mActivity, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, STORAGE_PERMISSION_CODE);
        } else {
            openSignatureActivity();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        switch (requestCode) {
            case STORAGE_PERMISSION_CODE: {

                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // A grant in the first result slot opens capture. A denial only shows a toast,
                    // and tapping again asks again.
                    openSignatureActivity();
                } else {
                    Toast.makeText(mActivity, getResources().getString(R.string.ce_sign_alert_msg_3), Toast.LENGTH_SHORT).show();
                }
                return;
            }
        }
    }

    private void openSignatureActivity() {
        // Set before startActivityForResult so the pause that follows is not treated as leaving
        // the screen.
        ClickImage=true;
        Intent signatureIntent = new Intent(mActivity, CaptureSignature.class);
        startActivityForResult(signatureIntent, SIGNATURE_ACTIVITY);

    }

    private void showReasonList() {
        // items matches listRejection index for index, so the picked position can index
        // listRejection in proceed. An empty list gives a dialog with only a title.
        final CharSequence[] items = new CharSequence[listRejection.size()];
        for (int i = 0; i < listRejection.size(); i++) {
            items[i] = listRejection.get(i).getRejectionReason();
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
        builder.setTitle(getResources().getString(R.string.reason_reject));
        builder.setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int item) {
                selectedItem = item;
                tv_selectRejectReason.setText(items[item]);
            }
        });

        AlertDialog alert = builder.create();
        alert.show();
    }

    private void initUploadDocRequest() {
        try {
            Utils.showDialog(mActivity, getResources().getString(R.string.please_wait));
            DataVaultHelper dataVaultHelper = new DataVaultHelper(mActivity);
            String loginId = dataVaultHelper.getLoginId();
            String password = dataVaultHelper.getPassword();
            String imei = Utils.getImeiNo(mActivity);
            String strImageName = BitmapUtils.getFileName(filePath);
            // The whole file is read into memory and Base64-encoded with NO_WRAP, which gives one
            // string with no line breaks.
            String strImgByte = Base64.encodeToString(BitmapUtils.convertFileToByteArray(filePath), Base64.NO_WRAP);
            AppController appController = ((AppController) mActivity.getApplicationContext());
            ROUploadDocumentPresenter uploadDocument = new ROUploadDocumentPresenter(mActivity, this);
            // The current documentId is sent with the CE_SIGN type. Before any download or upload
            // it is null.
            uploadDocument.executeUploadDocumentRequest(loginId, password, imei, appController.getDetailId(), strImageName, strImgByte, DocumentType.CE_SIGN.toString(), documentId);
        } catch (Exception e) {
            // E.g. a signature shown from the download has no file here to read.
            e.printStackTrace();
            Utils.dismissDialog();
            Utils.showAlert(mActivity, getResources().getString(R.string.something_went_wrong_alert));
        }
    }

    @Override
    public void onDocumentUpload(String successMsg, String documentId, String documentName) {
        Utils.dismissDialog();
        // Storing the returned id is what unlocks sign-off in proceed.
        this.documentId = documentId;
        // Message, id and name are joined into one line, e.g. "Uploaded --42  -sign.png".
        Utils.showAlert(mActivity, successMsg + " --" + documentId + "  -" + documentName);
    }

    @Override
    public void onErrorUploadingDocument(String errorMsg) {
        Utils.dismissDialog();
        Utils.showAlert(mActivity, errorMsg);
    }


    private void proceed() {
        DataVaultHelper dataVaultHelper = new DataVaultHelper(mActivity);
        String userCode = dataVaultHelper.getUserCode();
        String password = dataVaultHelper.getPassword();
        String imei = Utils.getImeiNo(mActivity);
        String detailID = ((AppController) mActivity.getApplicationContext()).getDetailId();
        CEAuthorizationTrxPresenter presenter = new CEAuthorizationTrxPresenter(mActivity, this);

        // Rejection sends the remarks, "CE", "D" and the picked reason code. Sign-off sends an
        // empty remark, the seal number, "A" and "NA" in those same argument slots.
        if (isFromRejectionList) {
            String remarks = et_remarks.getText().toString();
            // Checks run in order and stop at the first failure: the password first, then the
            // reason.
            if (etTransactionPwd.getText().toString().trim().length() == 0)
                Utils.showAlert(mActivity, getResources().getString(R.string.blank_transaction_password_alert));
            else if (selectedItem == -1)
                Utils.showAlert(mActivity, getString(R.string.blank_reason_rejection_alert));

            else {
                Utils.showDialog(mActivity, getResources().getString(R.string.please_wait));
                presenter.initAuthRequest(userCode, password, imei, detailID,
                        etTransactionPwd.getText().toString(), remarks, "CE", "D",
                        listRejection.get(selectedItem).getRejectionCode(), selectedSecurityId, selectedTrasnMode);
            }
        } else {
            // Sign-off needs a documentId, which only a downloaded or uploaded signature provides.
            // A signature that was captured but never uploaded is not enough.
            if (documentId != null && documentId.trim().length() > 0) {
                String plasticSeal = etPlasticSealNo.getText().toString();
                // Checks run in order: the password, then a blank seal, then a seal shorter than
                // eight characters after trimming. "1234567" or " 1234567 " (7 characters) is
                // refused and "12345678" passes. The untrimmed text is what gets sent.
                if (etTransactionPwd.getText().toString().trim().length() == 0)
                    Utils.showAlert(mActivity, getResources().getString(R.string.blank_transaction_password_alert));
                else if (plasticSeal.trim().length() == 0)
                    Utils.showAlert(mActivity, getString(R.string.blank_plastic_seal_alert));

                else if (plasticSeal.trim().length() < 8)
                    Utils.showAlert(mActivity, getString(R.string.invalid_plastic_seal_alert));
                else {
                    Utils.showDialog(mActivity, getResources().getString(R.string.please_wait));
                    presenter.initAuthRequest(userCode, password, imei, detailID, etTransactionPwd.getText().toString(),
                            "", etPlasticSealNo.getText().toString(), "A", "NA", selectedSecurityId, selectedTrasnMode);
                }
            } else {
                Utils.showAlert(mActivity, getString(R.string.blank_signature_validation_alert));
            }

        }
    }

    @Override
    public void onAuthTrxSuccess(BaseResponse data) {
        Utils.dismissDialog();
        // The class's own showAlert is used here, not Utils.showAlert, so that pressing OK leaves
        // the screen.
        showAlert(data.getMessage());
    }

    @Override
    public void onAuthTrxError(String error) {
        Utils.dismissDialog();
        // On error the user stays on this screen with the inputs kept, and can try again.
        Utils.showAlert(mActivity, error);
    }

    @Override
    public void onDownloadSignSuccess(ViewSignatureResponse data) {
        Utils.dismissDialog();

        if (data != null && data.getImageByte() != null) {
            // The image arrives as Base64 text and is decoded with DEFAULT flags. filePath is not
            // set on this path.
            byte[] decodedString = android.util.Base64.decode(data.getImageByte(), Base64.DEFAULT);
            Bitmap decodedByte = BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length);

            displayCapturedSignature(decodedByte);
        }
    }

    @Override
    public void onDownloadSignError(String msg) {
        // A failed download leaves the placeholder in place, and the user can capture a new
        // signature.
        Utils.dismissDialog();
    }

    /**
     * Used only after a successful authorisation. Pressing OK pops the back stack back to the CE's
     * root screen: CECollectionListFragment, or CEHomeFragment on the route through Check
     * Transaction.
     */
    private void showAlert(String msg) {
        AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);

        // The button is attached after create so its listener can refer to alert in order to
        // dismiss it.
        final AlertDialog alert = builder.create();
        alert.setMessage(msg);
        alert.setTitle("Alert");
        alert.setButton(DialogInterface.BUTTON_POSITIVE, getResources().getString(R.string.dialog_ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                alert.dismiss();
                removeFragmentsFromBackStack(MainActivity.ceRootFragment(getFragmentManager()));

            }
        });

        alert.show();
    }

    @Override
    public void onSessionExpired(String error) {
        // Calls the inherited logout without dismissing any open progress dialog.
        logout();
    }
}
