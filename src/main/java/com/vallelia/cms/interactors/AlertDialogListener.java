package com.vallelia.cms.interactors;

/**
 * Listener for Alert Dialog
 */
public interface AlertDialogListener {

    /**
     * Called after the OK button has closed the dialog, with the request code given at
     * registration.
     */
    void onOKPress(int requestcode);

    void onCancelPress(int requestcode);

}
