/*
 * Compares two amount strings, the computed cash total and the grand total the user typed, and
 * reports through a ROCashEntryValidateInteractor. validateCashCollectedAmount rejects blanks,
 * then compares the amounts as doubles after dropping a trailing "/-". On a mismatch it uses
 * checkCashDifference to build the error message.
 */
package com.vallelia.cms.presenter;

import android.content.Context;

import com.vallelia.cms.R;
import com.vallelia.cms.interactors.ROCashEntryValidateInteractor;
import com.vallelia.cms.utils.Utils;

public class ROValidateCashEntryPresenter {

	private Context mContext;
	ROCashEntryValidateInteractor roCashEntryValidateInteractor;

	/**
	 * Leaves context and listener null, so an instance built this way can use checkCashDifference
	 * but not validateCashCollectedAmount.
	 */
	public ROValidateCashEntryPresenter() {
	}

	public ROValidateCashEntryPresenter(Context mContext, ROCashEntryValidateInteractor roCashEntryValidateInteractor) {
		this.mContext = mContext;
		this.roCashEntryValidateInteractor = roCashEntryValidateInteractor;
	}

	

	/**
	 * The difference shown is absolute. "1500/-" against "1400" gives 100.0, and the message ends
	 * "Difference =100.0"; the reverse order gives -100.0, also shown as 100.0. Non-numeric text
	 * makes Double.valueOf throw NumberFormatException out of this method.
	 */
	public void validateCashCollectedAmount(String cashCollectedAmount, String cashEnteredByUser) {

		if(Utils.isNullOrBlank(cashCollectedAmount))
		{
			roCashEntryValidateInteractor.onErrorValidatingCashCollected(mContext.getString(R.string.blank_cash_collected_validation_alert));
		}
		else if(Utils.isNullOrBlank(cashEnteredByUser))
		{
			roCashEntryValidateInteractor.onErrorValidatingCashCollected(mContext.getString(R.string.blank_cash_collected_validation_alert));
		}
		else if (!isMatched(cashCollectedAmount, cashEnteredByUser))
		{
			double cashDifference = checkCashDifference(cashCollectedAmount, cashEnteredByUser);
			
			String errorMsg = "Denomination does not match with Grand Total entered. \n Difference ="+(cashDifference<0.0?-cashDifference:cashDifference);
			
			roCashEntryValidateInteractor.onErrorValidatingCashCollected(errorMsg);
		}
		else
		{
			roCashEntryValidateInteractor.onValidatingCashCollected();
		}
	}

	
	
	/**
	 * split("/")[0] keeps the text before the first slash, so "1500/-" becomes "1500". The doubles
	 * are compared exactly, so "1500" and "1500.00" match.
	 */
	private boolean isMatched(String cashSalesAmount, String cashEnteredByUser) {
		boolean isMatched = false;
		// Removing characters after / and triming string
		cashSalesAmount = cashSalesAmount.endsWith("/-")?cashSalesAmount.split("/")[0]:cashSalesAmount;
		cashEnteredByUser = cashEnteredByUser.endsWith("/-")?cashEnteredByUser.split("/")[0]:cashEnteredByUser;
		
		double dCashCollected = Double.valueOf(cashSalesAmount);
		double dCashEntered = Double.valueOf(cashEnteredByUser);
		isMatched = dCashCollected == dCashEntered;
		return isMatched;
	}

	
	
	@SuppressWarnings("unused")
	private String getTrimmedString(String cashDeposited) {
		
		String trimmedString = cashDeposited;

					
		trimmedString = cashDeposited.contains("/-")? cashDeposited.replace("/-", "").trim():cashDeposited; 
			
		
		return trimmedString;
	}
	
	
	
	/**
	 * Returns the first amount minus the second, so the sign shows which one is larger.
	 */
	public double checkCashDifference(String cashSaleAmount, String cashCollectedAmount) {
		
		double deficitAmount;
		
		cashSaleAmount = cashSaleAmount.endsWith("/-")?cashSaleAmount.split("/")[0]:cashSaleAmount;
		cashCollectedAmount = cashCollectedAmount.endsWith("/-")?cashCollectedAmount.split("/")[0]:cashCollectedAmount;
		
		deficitAmount = Double.valueOf(cashSaleAmount)-Double.valueOf(cashCollectedAmount);
		
		return deficitAmount;
	}
}
