package com.vallelia.cms.activity;

import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.Button;
import android.widget.RadioGroup;

import com.vallelia.cms.AppController;
import com.vallelia.cms.R;
import com.vallelia.cms.utils.DataVaultHelper;

import java.util.Locale;

/**
 * Lets the user pick English, Hindi or Telugu. Confirm saves the language code ("en", "hi" or
 * "te") and opens the screen given by the extra "From", which then loads in the new language:
 * "Login" opens the login screen, "Home" restarts MainActivity in a new task, and "FeedBack" opens
 * the list of transactions awaiting feedback.
 */
public class LanguageSelectionActivity extends BaseActivity implements View.OnClickListener {

    private RadioGroup rgLanguage;
    private String from;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Applied before setContentView so the screen shows in the stored language.
        LanguageSelection();
        setContentView(R.layout.activity_language_selection);
        from = getIntent().getStringExtra("From");
        init();
    }

    private void LanguageSelection() {
        DataVaultHelper dataVaultHelper = new DataVaultHelper(this);
        Resources res = getResources();
        Locale myLocale = new Locale(dataVaultHelper.getLangValue());
        DisplayMetrics dm = res.getDisplayMetrics();
        Configuration conf = res.getConfiguration();
        conf.locale = myLocale;
        res.updateConfiguration(conf, dm);
    }

    private void init() {
        rgLanguage = (RadioGroup) findViewById(R.id.rg_language);
        Button btnConfirm = (Button) findViewById(R.id.btn_confirm);
        btnConfirm.setOnClickListener(this);

        // The stored language starts checked.
        String langValue = new DataVaultHelper(this).getLangValue();
        if ("hi".equals(langValue)) {
            rgLanguage.check(R.id.rb_hindi);
        } else if ("te".equals(langValue)) {
            rgLanguage.check(R.id.rb_telugu);
        } else {
            rgLanguage.check(R.id.rb_english);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_confirm:
                saveLanguage();
                openNextScreen();
                break;
            default:
                break;
        }
    }

    private void saveLanguage() {
        String langValue;
        switch (rgLanguage.getCheckedRadioButtonId()) {
            case R.id.rb_hindi:
                langValue = "hi";
                break;
            case R.id.rb_telugu:
                langValue = "te";
                break;
            default:
                langValue = "en";
                break;
        }
        new DataVaultHelper(this).saveLangSelectionValue(langValue);
    }

    /**
     * Every caller's screen reads the language only in onCreate, so a new instance of it is
     * started.
     */
    private void openNextScreen() {
        if ("Login".equals(from)) {
            // The login screen finished itself before opening this one.
            navigateToActivity(LoginActivity.class);
        } else if ("Home".equals(from)) {
            // The old MainActivity and its fragments go with the old task.
            navigateToActivity(MainActivity.class, null, Intent.FLAG_ACTIVITY_NEW_TASK,
                    Intent.FLAG_ACTIVITY_CLEAR_TASK);
        } else if ("FeedBack".equals(from)) {
            // The feedback screen finished itself without handing on its transaction number, so
            // the list to pick the transaction from opens. An open list below is recreated.
            navigateToActivity(TransactionListActivity.class, null, Intent.FLAG_ACTIVITY_CLEAR_TOP);
        }
        finish();
    }

    @Override
    protected void onResume() {
        ((AppController) getApplicationContext()).trackScreenView("LanguageSelectionActivity");
        super.onResume();
    }
}
