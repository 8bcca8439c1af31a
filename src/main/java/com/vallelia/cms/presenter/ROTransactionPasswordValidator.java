/*
 * Checks the transaction-password form: a blank password triggers onTransactionPasswordError,
 * otherwise the password and remarks go together to onValidateViews.
 */
package com.vallelia.cms.presenter;

import android.content.Context;

import com.vallelia.cms.interactors.ROTransactionSummaryValidationInteractor;
import com.vallelia.cms.utils.Utils;

public class ROTransactionPasswordValidator {
	private Context mContext;
	private ROTransactionSummaryValidationInteractor mListener;
	
	public ROTransactionPasswordValidator(Context mContext,
			ROTransactionSummaryValidationInteractor mListener) {
		super();
		this.mContext = mContext;
		this.mListener = mListener;
	}

	public void validateViews(String transactionPassword, String remarks){
		// Remarks are not checked here and are passed on exactly as given.
		if (Utils.isNullOrBlank(transactionPassword)) {
			mListener.onTransactionPasswordError();
		} else {
				mListener.onValidateViews(transactionPassword, remarks);
		}
	}
}
