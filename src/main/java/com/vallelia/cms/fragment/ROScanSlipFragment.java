/*
 * Lets the user attach a photo of a deposit slip to the current transaction, from the camera or
 * the gallery, and upload it as a PIS document. On first view creation it requests the transaction
 * summary. On success it stores the cash type and deposited amount on the AppController and looks
 * up the PIS document id; if one exists, it downloads that image and shows it. Choosing a new
 * image runs a chooser dialog, then runtime permission checks, then startActivityForResult;
 * onActivityResult decodes the file into the preview and prepares bytes for upload. The upload
 * sends the bytes as base64 and keeps the returned document id, which the proceed button requires.
 * The ClickImage, IsRefresh and IsRefreshForImage flags decide in onPause and onResume whether a
 * fresh instance replaces this one.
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
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AlertDialog;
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
import com.vallelia.cms.beans.DocumentResponse;
import com.vallelia.cms.beans.ROTransactionSummaryResponse;
import com.vallelia.cms.beans.ViewSignatureResponse;
import com.vallelia.cms.enums.CashType;
import com.vallelia.cms.enums.DocumentType;
import com.vallelia.cms.interactors.DownloadSignatureInteractor;
import com.vallelia.cms.interactors.ROTransactionSummaryInteractor;
import com.vallelia.cms.interactors.ROUploadDocumentInteractor;
import com.vallelia.cms.presenter.DownloadSignPresenter;
import com.vallelia.cms.presenter.ROTransactionSummaryPresenter;
import com.vallelia.cms.presenter.ROUploadDocumentPresenter;
import com.vallelia.cms.utils.BitmapUtils;
import com.vallelia.cms.utils.DataVaultHelper;
import com.vallelia.cms.utils.Utils;

import java.io.File;
import java.util.ArrayList;

/**
 * Serves as its own click listener and as the callback target for the upload, summary and
 * image-download presenters.
 */
public class ROScanSlipFragment extends BaseFragment implements View.OnClickListener, ROUploadDocumentInteractor, ROTransactionSummaryInteractor, DownloadSignatureInteractor {

    /**
     * 00 and 01 are octal literals with the values 0 and 1. Both are activity-result request
     * codes, and TAKE_PHOTO_CODE is also the camera permission request code.
     */
    public static final int GALLERY_PICTURE = 00;
    public static final int TAKE_PHOTO_CODE = 01;
    /**
     * Goes to the summary presenter and is matched in onTransactionSummarySuccess. It shares the
     * value 0 with GALLERY_PICTURE, but the two arrive through different callbacks.
     */
    private static final int RC_GET_TRANSACTION = 0;

    private AppCompatActivity mActivity;
    private AppController appController;
    private LinearLayout layout_scanSlip, linearLayout2;
    private Bitmap bitmap, compressBmp;
    /**
     * Bytes to upload. They come from a downloaded image or from the file at imagePath, and
     * initUploadDocRequest reads the file only while this is null.
     */
    private byte[] imgByte;
    private View view;
    private File cameraImageFile;
    /**
     * Path of the image being shown or uploaded. It is empty until a download, a capture or a
     * gallery pick sets it.
     */
    private String imagePath = "";
    private ArrayList<DocumentResponse> listDocs = new ArrayList<>();
    /**
     * documentId stays null until the summary finds a PIS document or an upload returns an id.
     */
    private String detailId, documentId;


    private Boolean IsRefresh = false, IsRefreshForImage = false, ClickImage = false;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host must be an AppCompatActivity, or this cast throws ClassCastException.
        mActivity = (AppCompatActivity) activity;
        appController = (AppController) mActivity.getApplicationContext();
        // Read once at attach, so this instance keeps the detail id it had when attached.
        detailId = appController.getDetailId();
    }

    @Override
    public void onPause() {
        super.onPause();
        // A pause not caused by image selection marks both flags so onResume rebuilds. A pause for
        // the picker or camera only clears IsRefreshForImage, so this instance survives to receive
        // the result.
        if (!ClickImage) {
            IsRefresh = true;
            IsRefreshForImage = true;
        } else {
            IsRefreshForImage = false;
        }
        // ClickImage counts for this one pause only.
        ClickImage = false;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Example: the user switches apps, both flags become true, and a new instance with the
        // same arguments replaces this one and reloads the summary. If the user picks the gallery
        // instead, the pause sees ClickImage true, so there is no rebuild. ClickImage set while
        // paused (a permission was just granted) means the picker is opening, and its result must
        // land in this instance.
        if (IsRefreshForImage && IsRefresh && !ClickImage) {
            IsRefresh = false;
            ROScanSlipFragment roScanSlipFragment = new ROScanSlipFragment();
            // Passing the same arguments gives the new instance the same inputs; it re-reads
            // detailId and requests the summary again in its own onCreateView.
            roScanSlipFragment.setArguments(getArguments());
            inflateFragmentToContainer(roScanSlipFragment);
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is cached in a field, so when the fragment's view is recreated the same view
        // comes back and the summary request is not repeated.
        if (view == null) {
            view = inflater.inflate(R.layout.fragment_ro_scanslip, null);
            intiViews();
            // pisNo is passed as null for this request.
            initTransactionSummaryRequest(detailId, appController.getTransNo(), null, RC_GET_TRANSACTION);
        }
        setHasOptionsMenu(true);
        return view;
    }

    private void intiViews() {
        final Button btn_proceed = (Button) view.findViewById(R.id.btn_proceed);
        btn_proceed.setOnClickListener(this);
        linearLayout2 = (LinearLayout) view.findViewById(R.id.linearLayout2);
        layout_scanSlip = (LinearLayout) view.findViewById(R.id.layout_scanSlip);
        layout_scanSlip.setOnClickListener(this);
        Button btn_edit = (Button) view.findViewById(R.id.btn_edit);
        btn_edit.setOnClickListener(this);
        Button btn_upload = (Button) view.findViewById(R.id.btn_upload);
        btn_upload.setOnClickListener(this);
    }

    private void initTransactionSummaryRequest(String detailId, String transNo, String pisNo, int requestCode) {
        // Each success or failure callback dismisses this progress dialog.
        Utils.showDialog(mActivity, getResources().getString(R.string.please_wait));
        DataVaultHelper dataVaultHelper = new DataVaultHelper(mActivity);
        String loginId = dataVaultHelper.getLoginId();
        String password = dataVaultHelper.getPassword();
        String imei = Utils.getImeiNo(mActivity);
        String userCode = dataVaultHelper.getUserCode();
        ROTransactionSummaryPresenter transSummary = new ROTransactionSummaryPresenter(requestCode, mActivity, this);
        transSummary.executeTransactionDetailRequest(loginId, password, imei, userCode, detailId, transNo, pisNo);
    }

    @Override
    public void onTransactionSummarySuccess(int requestCode, ROTransactionSummaryResponse transactionSummaryResponse) {
        Utils.dismissDialog();
        switch (requestCode) {
            case RC_GET_TRANSACTION:
                // The transaction type string is mapped to a CashType generic name and kept on the
                // AppController, along with the deposited amount.
                appController.setCashType(CashType.getGenericNameFromString(transactionSummaryResponse.getTransType()));
                appController.setTotalAmountDeposited(transactionSummaryResponse.getDepositedAmount());
                listDocs = transactionSummaryResponse.getListDocs();
                // Yields the PIS document's id, or null if the list has none. Only a non-null id
                // triggers the image download.
                documentId = ROUploadDocumentPresenter.getDocumentId(transactionSummaryResponse.getListDocs(), DocumentType.PIS);
                if (documentId != null) {
                    initDownloadSignRequest();
                }
                break;

            default:
                break;
        }
    }

    private void initDownloadSignRequest() {
        // A second progress dialog, dismissed by onDownloadSignSuccess or onDownloadSignError.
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
        // A null response or one without image bytes only dismisses the dialog, and the
        // placeholder stays visible.
        if (data != null && data.getImageByte() != null) {
            // Keeping the server file name and the decoded bytes means a later upload without a
            // new pick sends these same bytes under that name, instead of reading a file.
            imagePath = data.getFileName();
            imgByte = Base64.decode(data.getImageByte(), Base64.DEFAULT);
            Bitmap decodedByte = BitmapFactory.decodeByteArray(imgByte, 0, imgByte.length);
            displayCapturedSignature(decodedByte);
        }
    }

    @Override
    public void onDownloadSignError(String msg) {
        Utils.dismissDialog();
        Utils.showAlert(mActivity, msg);
    }

    @Override
    public void onTransactionSummaryFail(String errorMsg) {
        Utils.dismissDialog();
        Utils.showAlert(mActivity, errorMsg);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_edit:
                showImageSelectDialog();
                break;
            case R.id.btn_proceed:
                // Proceeding needs a PIS document id, from either the summary or a successful
                // upload. The next fragment receives IS_FROM_SCAN_SLIP set to true.
                if (documentId != null) {
                    ROTransactionSummaryFragment transactionSummaryFragment = new ROTransactionSummaryFragment();
                    Bundle bundle = new Bundle();
                    bundle.putBoolean("IS_FROM_SCAN_SLIP", true);
                    transactionSummaryFragment.setArguments(bundle);
                    inflateFragmentToContainer(transactionSummaryFragment);
                } else {
                    Utils.showAlert(mActivity, getString(R.string.blank_scan_slip_validation_alert));
                }
                break;
            case R.id.btn_upload:
                initUploadDocRequest();
                break;
            // displayCapturedSignature removes this listener once an image is shown. From then on,
            // only btn_edit opens the chooser.
            case R.id.layout_scanSlip:
                showImageSelectDialog();
                break;
        }
    }

    private void showImageSelectDialog() {
        // Index 0 is the camera and index 1 the gallery, which the item check below relies on.
        final CharSequence[] items = {getActivity().getResources().getString(R.string.camera), getActivity().getResources().getString(R.string.gallery)};
        final AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
        builder.setTitle(getActivity().getResources().getString(R.string.selct_pic_from));
        builder.setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int item) {
                if (item == 0) {
                    // ClickImage is set before the permission checks, so a permission dialog that
                    // pauses the fragment does not trigger a rebuild.
                    ClickImage = true;
                    checkPermissionsForCamera();
                } else {
                    ClickImage = true;
                    checkPermissionsForSDCard();
                }
            }
        });
        AlertDialog alert = builder.create();
        alert.show();
    }

    private void checkPermissionsForCamera() {

        // From API 23, camera permission is checked first, under TAKE_PHOTO_CODE. Once it is
        // granted, storage is requested under code 2. onRequestPermissionsResult continues the
        // same chain. Below API 23 the camera opens directly.
        if (Build.VERSION.SDK_INT >= 23) {
            int storagepermissionCheck = ContextCompat.checkSelfPermission(mActivity,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE);

            int camerapermissionCheck = ContextCompat.checkSelfPermission(mActivity,
                    Manifest.permission.CAMERA);

            if (camerapermissionCheck != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(mActivity,
                        new String[]{Manifest.permission.CAMERA},
                        TAKE_PHOTO_CODE);
            } else {
                if (storagepermissionCheck != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(mActivity,
                            new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                            2);
                } else {
                    captureImage();
                }
            }
        } else {
            captureImage();
        }
    }

    private void checkPermissionsForSDCard() {
        int storagepermissionCheck = ContextCompat.checkSelfPermission(mActivity,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The gallery path checks only the storage permission, using request code 3.
        if (storagepermissionCheck != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(mActivity,
                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    3);
        } else {
            showGalleryIntent();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Example: camera granted under code 1 leads to a storage check, and then to a code 2
        // request or a capture. Code 2 granted leads to a capture, and code 3 granted opens the
        // gallery. An empty grantResults, as from a cancelled request, is treated like a denial
        // and shows a toast.
        switch (requestCode) {
            case TAKE_PHOTO_CODE:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    int storagepermissionCheck = ContextCompat.checkSelfPermission(mActivity,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE);
                    if (storagepermissionCheck != PackageManager.PERMISSION_GRANTED) {
                        ActivityCompat.requestPermissions(mActivity,
                                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                2);
                    } else {
                        captureImage();
                    }
                } else {
                    Toast.makeText(mActivity, getResources().getString(R.string.ce_sign_alert_msg_3), Toast.LENGTH_SHORT).show();
                }
                break;
            case 2:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    captureImage();
                } else {
                    Toast.makeText(mActivity, getResources().getString(R.string.ce_sign_alert_msg_3), Toast.LENGTH_SHORT).show();
                }
                break;
            case 3:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    showGalleryIntent();
                } else {
                    Toast.makeText(mActivity, getResources().getString(R.string.ce_sign_alert_msg_3), Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }

    private void captureImage() {
        // A new path for each capture. The camera writes the full image there through the
        // FileProvider URI given as EXTRA_OUTPUT, and onActivityResult decodes from imagePath, not
        // from the result intent.
        imagePath = BitmapUtils.createFilePath();
        cameraImageFile = BitmapUtils.getFile(imagePath);

        if (cameraImageFile != null) {
            // Set again here because the permission-dialog pause may already have used up the
            // earlier value, and the camera activity pauses this fragment again.
            ClickImage = true;
            Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            // The authority string must match a FileProvider declared in the app manifest, or
            // getUriForFile throws.
            Uri uri = FileProvider.getUriForFile(getActivity(),
                    "com.vallelia.cms.provider", new File(imagePath));
            cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
            startActivityForResult(cameraIntent, TAKE_PHOTO_CODE);
        } else {
            Toast.makeText(mActivity, "Unable to start Camera", Toast.LENGTH_SHORT).show();
        }
    }

    private void showGalleryIntent() {
        // Set so that the pause caused by the chooser keeps this instance alive for the result.
        ClickImage = true;
        Intent pictureActionIntent = new Intent(Intent.ACTION_PICK, null);
        pictureActionIntent.setType("image/*");
        pictureActionIntent.putExtra("return-data", true);
        startActivityForResult(Intent.createChooser(pictureActionIntent, "Selected Picture"), GALLERY_PICTURE);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case GALLERY_PICTURE:
                // Any result other than RESULT_CANCELED is handled, not only RESULT_OK.
                if (resultCode != Activity.RESULT_CANCELED) {
                    Uri selectedImageUri;
                    if (data.getDataString().contains("file:///")) {
                        selectedImageUri = FileProvider.getUriForFile(getActivity(),
                                "com.vallelia.cms.provider", new File(data.getData().getPath()));
                    } else {
                        selectedImageUri = data.getData();
                    }
                    imagePath = BitmapUtils.convertMediaUriToPath(mActivity, selectedImageUri);
                    cameraImageFile = new File(imagePath);
                    // The image is decoded at a sample size based on the slip area's current width
                    // and height.
                    bitmap = BitmapUtils.decodeSampledBitmapFromPath(mActivity, imagePath, layout_scanSlip.getWidth(), layout_scanSlip.getHeight());
                    displayCapturedSignature(bitmap);
                    compressBitmap();
                }
                break;
            case TAKE_PHOTO_CODE:
                if (resultCode != Activity.RESULT_CANCELED) {
                    bitmap = BitmapUtils.decodeSampledBitmapFromPath(mActivity, imagePath, layout_scanSlip.getWidth(), layout_scanSlip.getHeight());
                    displayCapturedSignature(bitmap);
                    // compressBitmap needs cameraImageFile to be set. captureImage sets it on the
                    // camera path, and the branch above sets it on the gallery path.
                    compressBitmap();
                }
                break;
            default:
                break;
        }
    }

    private void compressBitmap() {
        // Example: an 800,000-byte file is over 525390, so compressImage runs; a 300,000-byte file
        // keeps the decoded bitmap. Either way, imgByte is then read from the file at imagePath.
        if (cameraImageFile.length() > 525390) {
            compressBmp = BitmapUtils.compressImage(imagePath, bitmap);
        } else {
            compressBmp = bitmap;
        }
        imgByte = BitmapUtils.convertFileToByteArray(imagePath);
    }


    /**
     * Shows the image, hides the placeholder label, stops taps on the slip area and reveals
     * linearLayout2.
     */
    private void displayCapturedSignature(Bitmap bitmap) {
        ImageView iv_scanSlip = (ImageView) view.findViewById(R.id.iv_scanSlip);
        iv_scanSlip.setImageBitmap(bitmap);
        iv_scanSlip.setVisibility(View.VISIBLE);
        TextView tv_scanSlipLbl = (TextView) view.findViewById(R.id.tv_scanSlipLbl);
        tv_scanSlipLbl.setVisibility(View.GONE);
        layout_scanSlip.setOnClickListener(null);
        linearLayout2.setVisibility(View.VISIBLE);
    }


    private void initUploadDocRequest() {
        try {
            Utils.showDialog(mActivity, getResources().getString(R.string.please_wait));
            DataVaultHelper dataVaultHelper = new DataVaultHelper(mActivity);
            String loginId = dataVaultHelper.getLoginId();
            String password = dataVaultHelper.getPassword();
            String imei = Utils.getImeiNo(mActivity);
            String fileName = BitmapUtils.getFileName(imagePath);
            // imgByte is still null only when neither a download nor a pick or capture has set it.
            // In that case the file at imagePath is read directly.
            if (imgByte == null) {
                imgByte = BitmapUtils.convertFileToByteArray(imagePath);
            }
            // NO_WRAP keeps the base64 string free of line breaks.
            String strImgByte = Base64.encodeToString(imgByte, Base64.NO_WRAP);
            ROUploadDocumentPresenter uploadDocument = new ROUploadDocumentPresenter(mActivity, this);
            uploadDocument.executeUploadDocumentRequest(loginId, password, imei, detailId, fileName,
                    strImgByte, DocumentType.PIS.toString(), documentId);
        } catch (Exception e) {
            // E.g. the file at imagePath cannot be read.
            e.printStackTrace();
            Utils.dismissDialog();
            Utils.showAlert(mActivity, getResources().getString(R.string.something_went_wrong_alert));
        }
    }


    @Override
    public void onDocumentUpload(String successMsg, String documentId, String documentName) {
        Utils.dismissDialog();
        // Storing the returned id lets proceed move on and sends it with later uploads.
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
        // Logs out through BaseFragment.
        logout();
    }
}
