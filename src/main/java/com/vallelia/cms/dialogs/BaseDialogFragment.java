/*
 * Shared base for the app's dialog fragments. onCreate sets a title-less Holo light dialog style,
 * and onCreateView makes the window fullscreen, stops outside touches from cancelling, caches the
 * hosting BaseActivity and its fragment manager, creates a DataVaultHelper and applies the stored
 * language as the locale. Subclasses inflate their own layout, call super.onCreateView and return
 * their own view, because this method returns null. Helpers size the dialog_layout against
 * ScreenDimensions, and logout clears the vault and restarts at LoginActivity in a fresh task.
 */
package com.vallelia.cms.dialogs;

import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;

import com.vallelia.cms.R;
import com.vallelia.cms.activity.BaseActivity;
import com.vallelia.cms.activity.LoginActivity;
import com.vallelia.cms.utils.DataVaultHelper;
import com.vallelia.cms.utils.ScreenDimensions;
import com.vallelia.cms.utils.Utils;

import java.util.Locale;

public class BaseDialogFragment extends DialogFragment { 

	protected View view;

	protected BaseActivity mActivity;

    protected FragmentManager mFragmentManager;

    protected AsyncTask<Void, Void, ?> asyncTask;

    protected DataVaultHelper mDataVaultHelper;

    protected String TAG;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // STYLE_NO_TITLE removes the dialog title bar, and the MinWidth theme variant gives the
        // window a minimum width.
        int style = DialogFragment.STYLE_NO_TITLE, theme = android.R.style.Theme_Holo_Light_Dialog_NoActionBar_MinWidth;
        setStyle(style, theme);        
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

    	getDialog().getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
    	// With outside-touch cancel turned off, a tap beside the dialog does not close a form
    	// while it is being filled in.
    	getDialog().setCanceledOnTouchOutside(false);
    	
    	// TAG will more helpful in debugging. TAG stores the running fragment name
    	TAG = this.getClass().getSimpleName();

        // Must run before mDataVaultHelper is built and before subclasses use mActivity; the cast
        // throws ClassCastException if the host is not a BaseActivity.
        initSuperViews();
        
        mDataVaultHelper = new DataVaultHelper(mActivity);
        
        LanguageSelection();
        
        return null;
    }
    
    /**
     * Reads the stored language code and writes it as the locale into the shared Resources
     * configuration, so strings fetched afterwards, such as the hints and alerts set in subclass
     * init methods, resolve in that language.
     */
    private void LanguageSelection(){
        DataVaultHelper helper = new DataVaultHelper(getActivity());
    	Resources res = getResources();
    	
	    String languageToLoad  = helper.getLangValue();
		Locale locale = new Locale(languageToLoad); 
		DisplayMetrics dm = res.getDisplayMetrics();
		Configuration conf = res.getConfiguration();
		conf.locale = locale;
		res.updateConfiguration(conf, dm);
    }

    /**
     * Cache main activity & fragment manager references
     */
    private void initSuperViews() {
        mActivity = (BaseActivity) getActivity();
        mFragmentManager = mActivity.getSupportFragmentManager();
    }
    
	/**
	 * height is a fraction of screen height, e.g. 0.5 on a 1920 px screen gives a minimum of 960;
	 * the view must contain a LinearLayout with id dialog_layout.
	 */
	protected void setDialogMinimumHeight(View dialogView, double height) {
		LinearLayout dialogMainlayout = (LinearLayout) dialogView.findViewById(R.id.dialog_layout);
		dialogMainlayout.setMinimumHeight((int) (ScreenDimensions.SCREEN_HEIGHT * height));
	}
	
	/**
	 * width is a fraction of screen width. The cast drops any fraction, e.g. 0.4 * 1000.9 gives
	 * 400.
	 */
	protected void setDialogMinimumWidth(View dialogView, double width) {
		LinearLayout dialogMainlayout = (LinearLayout) dialogView.findViewById(R.id.dialog_layout);
		dialogMainlayout.setMinimumWidth((int) (ScreenDimensions.SCREEN_WIDTH * width));
	}
	
    /**
     * Dismisses the progress dialog and deletes the stored vault data before starting
     * LoginActivity; NEW_TASK with CLEAR_TASK removes every existing activity, so back cannot
     * return to a logged-in screen.
     */
    protected void logout(){
    	Utils.dismissDialog();
		DataVaultHelper vaultHelper = new DataVaultHelper(getActivity());
		vaultHelper.deleteVault();		
        Intent mIntent = new Intent(getActivity(), LoginActivity.class);
        mIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        mIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(mIntent);
    }
}
