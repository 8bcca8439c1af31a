/*
 * Checks that the HCN number, security and mode of transport are all filled in, calling
 * onErrorValidatingHCNNo if any is null or blank and onVerifyingHCNNo otherwise, with no network
 * call.
 */
package com.vallelia.cms.presenter;

import com.vallelia.cms.interactors.ROHomeValidateInteractor;
import com.vallelia.cms.utils.Utils;

public class ROValidateHCNPresenter {

	ROHomeValidateInteractor roHomeValidateInteractor;

	public ROValidateHCNPresenter(ROHomeValidateInteractor roHomeValidateInteractor) {
		this.roHomeValidateInteractor = roHomeValidateInteractor;
	}
	
	public void validateHCNNo(String hcnNo, String security, String modeOfTransport) {

		if(Utils.isNullOrBlank(hcnNo)||Utils.isNullOrBlank(security)||Utils.isNullOrBlank(modeOfTransport))
		{
			roHomeValidateInteractor.onErrorValidatingHCNNo();
		}
		else
		{
			roHomeValidateInteractor.onVerifyingHCNNo();
		}
	}

}
