/*
 * Shows a modal alert and sends its OK and optional Cancel presses back to a listener, tagged with
 * a request code. setAlertDialogListener must be called before showAlert, which refuses to build a
 * dialog otherwise. Only one listener and code are held. The click handlers read those fields when
 * a button is pressed, so a later setAlertDialogListener call also changes where presses on a
 * dialog that is already open are reported.
 */
package com.vallelia.cms.presenter;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;

import com.vallelia.cms.R;
import com.vallelia.cms.interactors.AlertDialogListener;

public class AlertDialogPresenter {
    private Context mContext;
    private AlertDialogListener mListener;
    private int requestCode;


    public AlertDialogPresenter(Context context) {
        this.mContext = context;
    }

    public void setAlertDialogListener(int requestCode, AlertDialogListener listener) {
        this.mListener = listener;
        this.requestCode = requestCode;
    }


    /**
     * Throws rather than show a dialog whose buttons would have no one to notify; otherwise the
     * title, message and Cancel choice pass straight through.
     */
    public void showAlert(String tittle, String msg, boolean cancelBtnAlso) throws Exception {
        if (mListener == null) {
            throw new Exception("Listener not set");
        }
        showDialog(tittle, msg, cancelBtnAlso);

    }

    private void showDialog(String title, String msg, boolean iscancelBtnRequired) {
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        final AlertDialog alert = builder.create();
        alert.setMessage(msg);
        // Not cancelable, so back presses and outside taps cannot close it without a callback; the
        // user has to press a button.
        alert.setCancelable(false);
        alert.setTitle(title);
        alert.setButton(DialogInterface.BUTTON_POSITIVE, mContext.getResources().getString(R.string.dialog_ok), new DialogInterface.OnClickListener() {
            public void onClick(final DialogInterface dialog, int which) {
                dialog.dismiss();
                mListener.onOKPress(requestCode);
            }
        });
        // When false, only OK is added, so onCancelPress is never called for this dialog.
        if (iscancelBtnRequired) {
            alert.setButton(DialogInterface.BUTTON_NEGATIVE, mContext.getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                public void onClick(final DialogInterface dialog, int which) {
                    dialog.dismiss();
                    mListener.onCancelPress(requestCode);

                }
            });
        }
        alert.show();
    }


}
