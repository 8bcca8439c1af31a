/*
 * Runs the sign-in screen, gated by a chain of asynchronous checks. onCreate applies the stored
 * language before inflating the layout, pre-fills saved credentials and starts a signed-APK
 * verification through VerifySignedApkPresenter. Only when that verification reports success does
 * the activity keep the returned device ID and token, query the version service, request the
 * phone-state permission and attach click listeners, so the buttons do nothing until then. A login
 * press shows a loading dialog and hands the trimmed fields to LoginPresenter, whose callbacks
 * each dismiss that dialog and then alert, open the change-password dialog or open MainActivity.
 */
package com.vallelia.cms.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.vallelia.cms.ApiInterface;
import com.vallelia.cms.AppController;
import com.vallelia.cms.R;
import com.vallelia.cms.beans.LoginResponse;
import com.vallelia.cms.dialogs.ChangePasswordDialogFragment;
import com.vallelia.cms.dialogs.CustomProgressDialog;
import com.vallelia.cms.dialogs.ForgetPasswordDialogFragment;
import com.vallelia.cms.interactors.LoginInteractor;
import com.vallelia.cms.interactors.PwdChangedListener;
import com.vallelia.cms.interactors.VerifySignedApkInteractor;
import com.vallelia.cms.presenter.LoginPresenter;
import com.vallelia.cms.presenter.VerifySignedApkPresenter;
import com.vallelia.cms.utils.AppConstants;
import com.vallelia.cms.utils.DataVaultHelper;
import com.vallelia.cms.utils.Utils;

import java.util.Locale;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.converter.scalars.ScalarsConverterFactory;

public class LoginActivity extends BaseActivity implements View.OnClickListener,
        LoginInteractor, PwdChangedListener, VerifySignedApkInteractor {

    private Button btnLogin;
    private EditText etUserName,etPassword;
    private TextView tvForgetPwd;
    private TextView select_lang;
    /**
     * Empty until onSuccess stores the verification result; login sends whatever these hold at
     * that moment.
     */
    private String DeviceID="";
    private String Token="";


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LanguageSelection();
        setContentView(R.layout.activity_login);
        init();
    }

    /**
     * Must run before setContentView in onCreate, because the layout's strings are resolved with
     * the configuration in force when it is inflated.
     */
    private void LanguageSelection() {
        DataVaultHelper dataVaultHelper= new DataVaultHelper(this);
        // A missing or empty stored language is replaced by "en", so the Locale below is built
        // from a stored code.
        if(dataVaultHelper.getLangValue()==null || dataVaultHelper.getLangValue().equals("")){
            dataVaultHelper.saveLangSelectionValue("en");
        }


        Resources res = getResources();

        Locale myLocale;
        myLocale = new Locale(dataVaultHelper.getLangValue());


        DisplayMetrics dm = res.getDisplayMetrics();
        Configuration conf = res.getConfiguration();
        conf.locale = myLocale;

        // Changes the app Resources configuration directly, which affects every later string
        // lookup through these Resources.
        res.updateConfiguration(conf, dm);

    }


    private void init() {

        initViews();
        // Listeners are not attached here; initListener runs only from onSuccess after
        // verification passes.
        VerifyApkProcess();

    }


    @Override
    protected void onResume() {
        super.onResume();

        ((AppController)getApplicationContext()).trackScreenView("LoginActivity");


    }

    private void initListener() {
        btnLogin.setOnClickListener(this);
        tvForgetPwd.setOnClickListener(this);
        select_lang.setOnClickListener(this);

    }

    /**
     * The request code 20 must match the case handled in onRequestPermissionsResult.
     */
    private void initData() {
        if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) &&
                (ContextCompat.checkSelfPermission(this, "android.permission.READ_PHONE_STATE")
                        != PackageManager.PERMISSION_GRANTED)) {
            ActivityCompat.requestPermissions(this,
                    new String[]{"android.permission.READ_PHONE_STATE"}, 20);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        // Only request 20 is handled: an empty result array, as when the request is interrupted,
        // or a denial closes the activity; a grant leaves it open.
        switch (requestCode) {
            default:
                break;
            case 20:
                if ((grantResults.length > 0) && (grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
                    break;
                }
                finish();
                break;
        }
    }

    private void initViews() {
        btnLogin = (Button) findViewById(R.id.btn_login);
        etUserName = (EditText) findViewById(R.id.et_login);
        etPassword = (EditText) findViewById(R.id.et_password);
        tvForgetPwd = (TextView) findViewById(R.id.tv_forgot_password);
        select_lang = (TextView) findViewById(R.id.select_lang);

        // The check is on the stored username, but the fields are filled from the stored user code
        // and password.
        if (isUserAlreadyLoggedIn()) {
            etUserName.setText(getUserCode());
            etPassword.setText(getPassword());
        }

    }




    private boolean isUserAlreadyLoggedIn() {
        DataVaultHelper dataVaultHelper= new DataVaultHelper(this);
        String userName=dataVaultHelper.getUsername();
        return !Utils.isNullOrBlank(userName);
    }

    private String getUserCode() {
        DataVaultHelper dataVaultHelper= new DataVaultHelper(this);
        return dataVaultHelper.getUserCode();
    }

    private String getPassword() {
        DataVaultHelper dataVaultHelper= new DataVaultHelper(this);
        return dataVaultHelper.getPassword();
    }


    @Override
    public void onClick(View v) {

        switch (v.getId()) {

            // This listener is attached only by initListener, so these cases fire only after
            // verification has succeeded.
            case R.id.btn_login:
                login();
                break;
            case R.id.select_lang:
                SelectLangActivity();
                break;
            case R.id.tv_forgot_password:
                openForgetPasswordFragment();
                break;
            default:
                break;

        }

    }

    private void SelectLangActivity() {
        Intent refresh = new Intent(this, LanguageSelectionActivity.class);
        refresh.putExtra("From","Login");
        startActivity(refresh);
        // The login screen closes; the language screen receives "Login" under the "From" extra.
        finish();
    }

    private void openChangePasswordDialog() {
        ChangePasswordDialogFragment customDialog = new ChangePasswordDialogFragment();
        // Registers this activity as PwdChangedListener, so the dialog can call clearPassword
        // here.
        customDialog.setListener(this);
        customDialog.show(getSupportFragmentManager(), ChangePasswordDialogFragment.class.getSimpleName());
        customDialog.setUserName(etUserName.getText().toString());

    }

    private void openForgetPasswordFragment() {
        ForgetPasswordDialogFragment customDialog = new ForgetPasswordDialogFragment();
        customDialog.show(getSupportFragmentManager(), ForgetPasswordDialogFragment.class.getSimpleName());
        customDialog.setUserName(etUserName.getText().toString());
    }

    private void login() {
        DataVaultHelper dataVaultHelper = new DataVaultHelper(this);

        Utils.showDialog(this,getResources().getString(R.string.loading));
        LoginPresenter loginPresenter = new LoginPresenter(this, this);
        String LanguageName;
        // A null stored value would throw here; onCreate stores "en" when none is set. Only "en"
        // and "hi" are matched, so any other code, including one in other letter case, is sent as
        // "Telugu".
        if(dataVaultHelper.getLangValue().equals("en")){
            LanguageName="English";
        }else if(dataVaultHelper.getLangValue().equals("hi")){
            LanguageName="Hindi";
        }else {
            LanguageName="Telugu";
        }
        // Both fields are trimmed before validation; the loading dialog shown above is dismissed
        // by whichever LoginInteractor callback the presenter invokes.
        loginPresenter.validateCredentials(etUserName.getText().toString().trim(), etPassword.getText().toString().trim(),LanguageName,DeviceID,Token);


    }

    @Override
    public void onUsernameError() {
        Utils.dismissDialog();
        Utils.showAlert(this, getString(R.string.blank_user_name_validation_alert));

    }

    @Override
    public void onPasswordError() {
        Utils.dismissDialog();
        Utils.showAlert(this, getString(R.string.blank_password_validation_alert));

    }

    @Override
    public void onLoginfailed(String errorMsg, String flag) {
        Utils.dismissDialog();
        // Flags compare case-insensitively: "F" shows the server message, "C" opens the
        // change-password dialog, any other non-blank flag shows the generic unknown-flag string,
        // and a null or blank flag shows the message.
        if(!Utils.isNullOrBlank(flag)) {
            if (flag.equalsIgnoreCase("F")) {
                Utils.showAlert(this,errorMsg);
            } else if(flag.equalsIgnoreCase("C")){
                openChangePasswordDialog();
            } else {
                Utils.showAlert(this, getResources().getString(R.string.unkn_flag));
            }
        } else {
            Utils.showAlert(this, errorMsg);
        }


    }

    @Override
    public void onLoginSuccess(LoginResponse user) {
        Utils.dismissDialog();
        if (user != null) {
            // The untrimmed field text is stored with the response, although login sent the
            // trimmed text.
            user.setPassword(etPassword.getText().toString());
            // Saved before the flag is checked, so a response with a non-"s" flag is still
            // persisted.
            saveDataToPrefs(user);
            if (user.getFlag().equalsIgnoreCase("s")) {
                // The new-task and clear-task flags remove this activity from the back stack, so
                // Back from MainActivity does not return here.
                navigateToActivity(MainActivity.class, null, Intent.FLAG_ACTIVITY_NEW_TASK,
                        Intent.FLAG_ACTIVITY_CLEAR_TASK, Intent.FLAG_ACTIVITY_CLEAR_TOP);
            } else {
                Utils.showAlert(this, user.getMessage());
            }
        }

    }

    private void saveDataToPrefs(LoginResponse user) {
        DataVaultHelper dataVaultHelper= new DataVaultHelper(this);
        dataVaultHelper.saveDataValue(user);

    }

    @Override
    public void onNoNetwork() {
        Utils.dismissDialog();
        Utils.showAlert(this, getString(R.string.no_network_alert));

    }

    @Override
    public void clearPassword() {
        etPassword.setText("");
    }

    @Override
    public void onSuccess(boolean successMsg, String DeviceIds, String Tokens) {
        // A false result is ignored here; the denial path is handled by onError.
        if(successMsg){
            DeviceID=DeviceIds;
            Token=Tokens;
            checkAppVersion(this,"RCash");
            // Runs right after the version request is queued, without waiting for its answer, so
            // the permission prompt may appear while the progress dialog is still showing.
            initData();
            initListener();

        }
    }

    @Override
    public void onError(boolean errorMsg)
    {
        // Only false shows the blocking alert; true does nothing.
        if(!errorMsg) {

           showAlert(this, "Alert", "You are not authorized to access this application !!!");

        }
    }

    @Override
    public void onSessionExpired(String error) {
        Utils.showAlert(this, error);
    }

    public void showAlert(Context context, String tittle, String msg)
    {
        AlertDialog.Builder builder=new AlertDialog.Builder(context);
        AlertDialog alert=builder.create();
        alert.setMessage(msg);
        // Not cancelable and OK finishes the activity, so the user cannot get back to the login
        // form from this alert.
        alert.setCancelable(false);
        alert.setTitle(tittle);
        alert.setButton(AlertDialog.BUTTON_POSITIVE, "OK",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        finish();

                    }
                });

        alert.show();

    }
    private void showUpdateAvailableALert(final String newverCode) {
        AlertDialog.Builder builder=new AlertDialog.Builder(this);
        AlertDialog alert=builder.create();
        alert.setMessage("A new Version v"+newverCode+" for the application is available. Please update the application for getting the latest features.");
        alert.setTitle("Update Available");
        alert.setButton(AlertDialog.BUTTON_POSITIVE, "I will Update Later",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                        // Choosing to update later repeats initData, so the permission check runs
                        // again.
                        LoginActivity.this.initData();
                    }
                });

        alert.setButton(AlertDialog.BUTTON_NEGATIVE, "Exit Application",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        finish();

                    }
                });

        // With cancel disabled, the two buttons are the only ways out of the dialog.
        alert.setCancelable(false);
        alert.show();

    }

    private void showMendatoryUpdateAlert(final String newverCode) {
        AlertDialog.Builder builder=new AlertDialog.Builder(this);
        AlertDialog alert=builder.create();

        alert.setMessage("A new Version v" + "\"" + newverCode + " \"" +" for the application is available and it contains a critical fix. Please update to continue using the application.");
        alert.setTitle("Mandatory Update Available");
        // Both buttons close the activity; the negative one first opens the store page.
        alert.setButton(AlertDialog.BUTTON_POSITIVE, "Exit Application",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        LoginActivity.this.finish();

                    }
                });

        alert.setButton(AlertDialog.BUTTON_NEGATIVE, "Update Application",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        rateUs();
                        // Closed as by Exit: coming back without the update asks again.
                        LoginActivity.this.finish();
                    }
                });

        alert.setCancelable(false);
        alert.show();
    }

    // 1.Compare two version names
    // 2.For example if oldVersionName is 1.0.0 and newVersionName is 1.0.0.0, this method will return -1, because the newer version has greater levels
    // 3.It return 0 if they are same
    // 4.It also will return 0 if the difference is because of the leading 0 only
    // 5.You can add . as many as you want


    public int compareVersionNames(String oldVersionName, String newVersionName) {
        int res = 0;

        String[] oldNumbers = oldVersionName.split("\\.");
        String[] newNumbers = newVersionName.split("\\.");

        // To avoid IndexOutOfBounds
        int maxIndex = Math.min(oldNumbers.length, newNumbers.length);

        for (int i = 0; i < maxIndex; i ++) {
            // Integer.valueOf throws NumberFormatException on a part such as "1-beta"; in
            // validateVersionControl that is caught and no dialog is shown. Example: "1.2.10"
            // against "1.10" compares 1 with 1, then 2 with 10, and returns -1.
            int oldVersionPart = Integer.valueOf(oldNumbers[i]);
            int newVersionPart = Integer.valueOf(newNumbers[i]);

            if (oldVersionPart < newVersionPart) {
                res = -1;
                break;
            } else if (oldVersionPart > newVersionPart) {
                res = 1;
                break;
            }
        }

        // If versions are the same so far, but they have different length...
        if (res == 0 && oldNumbers.length != newNumbers.length) {
            res = (oldNumbers.length > newNumbers.length)?1:-1;
        }

        return res;
    }
    protected void validateVersionControl(String result) {
        PackageInfo info = null;
        try {
            // If the package info cannot be read, info stays null and the whole version check is
            // skipped.
            info = getPackageManager().getPackageInfo(getPackageName(), 0);
        } catch (Exception e) {

        }

        if (info != null) {
            try {
                JSONObject jsonObject= new JSONObject(result);
                // The "success" check runs on the parsed JSON; input that fails to parse throws
                // before this and ends in the catch below.
                if(jsonObject.getString("messageType").equals("success") && !result.isEmpty()){
                    JSONObject secondJsonObject = jsonObject.getJSONObject("data");
                    String verCode = info.versionName;
                    final String newverCode = secondJsonObject.getString("version");

                    // Only -1, meaning the server version is newer, shows a dialog; equal or older
                    // installs proceed silently. "flag1" true selects the mandatory dialog.
                    if (compareVersionNames(verCode, newverCode) == -1) {
                        if(secondJsonObject.getBoolean("flag1"))
                        {
                            showMendatoryUpdateAlert(newverCode);
                        }else{
                            showUpdateAvailableALert(newverCode);
                        }
                    }
                }
            }catch (Exception exception){exception.printStackTrace();}
        }
    }

    public void checkAppVersion(Context context,final String appName)
    {

        final CustomProgressDialog mDialog = new CustomProgressDialog(this);
        mDialog.setCancelable(false);
        // Non-cancelable, so it blocks input until the callback dismisses it on response or
        // failure.
        mDialog.show();
        mDialog.setTitle("Checking for App update...");

        String authorization="USERNAME_PLACEHOLDER:PASSWORD_PLACEHOLDER";
        // NO_WRAP keeps the Base64 text on one line with no trailing newline, which a single HTTP
        // header value needs.
        authorization = "Basic " + Base64.encodeToString(authorization.getBytes(), Base64.NO_WRAP);

        final String M_URL = AppConstants.APP_VERSION_URL;

        OkHttpClient client = new OkHttpClient.Builder().connectTimeout(120, TimeUnit.SECONDS).readTimeout(120, TimeUnit.SECONDS).writeTimeout(120, TimeUnit.SECONDS).build();
        // The scalars converter is added first, so the Call<String> body comes back as raw text
        // rather than being parsed by Gson.
        Retrofit retrofit= new Retrofit.Builder().baseUrl(M_URL).addConverterFactory(ScalarsConverterFactory.create()).addConverterFactory(GsonConverterFactory.create()).client(client).build();
        ApiInterface api=retrofit.create(ApiInterface.class);

        Call<String> objectCall=api.getVersion(authorization,appName,"A");
        // Retrofit delivers these callbacks on the Android main thread, so they can dismiss the
        // dialog and show alerts directly.
        objectCall.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                mDialog.dismiss();
                // A missing body, as with a non-2xx response, ends the check silently with no
                // dialog.
                if (response.body() == null) {
                    return;
                }
                String versionResponse=response.body();
                Log.e("dkd","dkd version response=" + versionResponse);
                validateVersionControl(versionResponse);

            }
            @Override
            public void onFailure(Call<String> call, Throwable t) {
                t.printStackTrace();
                mDialog.dismiss();
                Log.e("dkd","dkd version onFailure-" + t.toString());
            }
        });
    }

    private void rateUs() {
        // Opens the store listing for this package through the market: scheme.
        Intent rateIntent = new Intent(Intent.ACTION_VIEW,
                Uri.parse("market://details?id=" + getPackageName()));
        startActivity(rateIntent);

    }

    private void VerifyApkProcess() {
        VerifySignedApkPresenter verifySignedApkPresenter= new VerifySignedApkPresenter(this,this);
        // The result returns asynchronously through onSuccess or onError; the third argument is
        // passed as null.
        verifySignedApkPresenter.initVerifySignedApkRequest(AppConstants.VERIFY_APK_URL,getDeviceId(this),null);

    }


    public String getDeviceId(Context context) {
        // Reads the Settings.Secure ANDROID_ID string, so no phone-state permission is needed for
        // it.
        return Settings.Secure.getString(context.getContentResolver(),
                Settings.Secure.ANDROID_ID);
    }

    public static String byte2HexFormatted(byte[] arr) {
        StringBuilder str = new StringBuilder(arr.length * 2);
        for (int i = 0; i < arr.length; i++) {
            // Integer.toHexString sign-extends negative bytes, so -85 gives "ffffffab"; the last
            // two digits are kept, giving "AB". A byte of 5 gives "5", padded to "05".
            String h = Integer.toHexString(arr[i]);
            int l = h.length();
            if (l == 1) h = "0" + h;
            if (l > 2) h = h.substring(l - 2, l);
            str.append(h.toUpperCase());
            // Colons go only between bytes, so {5, -85} becomes "05:AB" and an empty array gives
            // "".
            if (i < (arr.length - 1)) str.append(':');
        }
        return str.toString();
    }


}
