/*
 * Base activity that gives its subclasses shared navigation helpers, a screen-size lookup, a
 * logout routine and screen tracking on resume. Each navigation overload builds an explicit Intent
 * to the target class and starts it. logout dismisses the progress dialog, deletes the vault data
 * and then uses the flagged overload to open LoginActivity as a fresh task.
 */
package com.vallelia.cms.activity;

import android.content.Intent;
import android.graphics.Point;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Display;

import com.vallelia.cms.AppController;
import com.vallelia.cms.utils.DataVaultHelper;
import com.vallelia.cms.utils.Utils;

public class BaseActivity extends AppCompatActivity {

    protected void navigateToActivity(Class destClass) {
        Intent intent = new Intent(this, destClass);
        startActivity(intent);
    }

    protected void navigateToActivity(Class destClass, Bundle data) {
        Intent intent = new Intent(this, destClass);
        if (data != null) {
            // The Bundle is stored under the "bundle" key, which FeedbackActivity reads back with
            // getBundleExtra.
            intent.putExtra("bundle", data);
        }
        startActivity(intent);
    }

    /**
     * Each flag is added to the Intent; with no flags the varargs array is empty and this behaves
     * like the two-argument overload.
     */
    protected void navigateToActivity(Class destClass, Bundle data, int... flags) {
        Intent intent = new Intent(this, destClass);
        if (data != null) {
            intent.putExtra("bundle", data);
        }
        for (int i = 0; i < flags.length; i++) {
            intent.addFlags(flags[i]);
        }
        startActivity(intent);
    }

    /**
     * @return Point class instance
     */
    protected Point getScreenPoints() {
        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        return size;
    }


    /**
     * log out the user and naviagte to login page after clearing all the sensitive data
     */
    protected void logout() {
        //dismiss the progress dialog
        Utils.dismissDialog();
        //delete the vault data
        DataVaultHelper vaultHelper = new DataVaultHelper(BaseActivity.this);
        vaultHelper.deleteVault();
        //navigate to login screen
        navigateToActivity(LoginActivity.class, null, Intent.FLAG_ACTIVITY_NEW_TASK, Intent.FLAG_ACTIVITY_CLEAR_TASK, Intent.FLAG_ACTIVITY_CLEAR_TOP);
    }

    @Override
    protected void onResume() {
        super.onResume();
        ((AppController)getApplicationContext()).trackScreenView("SplashScreen");
    }
}
