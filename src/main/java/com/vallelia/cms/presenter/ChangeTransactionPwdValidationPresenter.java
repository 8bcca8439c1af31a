package com.vallelia.cms.presenter;

import android.content.Context;

import com.vallelia.cms.R;
import com.vallelia.cms.interactors.ChangeTransactionPwdInteractor;
import com.vallelia.cms.utils.Utils;

/**
 * This is a presenter class which validates the new transaction password and reports the result to handlers.
 */
public class ChangeTransactionPwdValidationPresenter {

    private final Context context;
    private final ChangeTransactionPwdInteractor listener;

    public ChangeTransactionPwdValidationPresenter(Context context, ChangeTransactionPwdInteractor listener) {
        this.context = context;
        this.listener = listener;
    }


    /**
     * This method is responsible for validating confirm and new password
     *
     * @param newPwd
     * @param confirmPwd
     */
    public void changePwd(String newPwd, String confirmPwd) {
        // Checks run in order and only the first failing one sets msg.
        String msg = null;
        if (Utils.isNullOrBlank(newPwd)) {
            msg = context.getResources().getString(R.string.all_field_mandatory_alert);
        } else if (Utils.isNullOrBlank(confirmPwd)) {
            msg = context.getResources().getString(R.string.all_field_mandatory_alert);
        } else if (newPwd.length() < 8) {
            // Only a minimum of 8 characters is required here; there is no maximum and no
            // character rule.
            msg = context.getResources().getString(R.string.length_of_pwd_info);
        } else if (!confirmPwd.equals(newPwd)) {
            // Compared case-sensitively.
            msg = context.getResources().getString(R.string.pwd_not_match_alert);
        }
        if (msg != null) {
            listener.onValidationFailed(msg);
        } else {
            // No server call is made here; the listener goes on once all checks pass.
            listener.onFinishingValidation();
        }
    }
}
