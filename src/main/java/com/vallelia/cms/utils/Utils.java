package com.vallelia.cms.utils;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.os.Build;
import android.provider.Settings;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.telephony.TelephonyManager;
import android.widget.TextView;
import android.widget.Toast;

import com.vallelia.cms.R;
import com.vallelia.cms.dialogs.CustomProgressDialog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.UUID;

/**
 * Shared helpers: the progress dialog, alerts, toasts, text checks and conversions, the device id.
 */
public class Utils {

    /**
     * The one progress dialog on screen, or null.
     */
    private static CustomProgressDialog progressDialog;

    /**
     * Shows a progress dialog with the given text. The user cannot cancel it; dismissDialog closes
     * it. A progress dialog still showing is closed first, so only one is on screen.
     */
    public static void showDialog(AppCompatActivity activity, String message) {
        dismissDialog();
        progressDialog = new CustomProgressDialog(activity);
        progressDialog.setTitle(message);
        progressDialog.show();
    }

    /**
     * Closes the progress dialog if it is showing.
     */
    public static void dismissDialog() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.quitDialog();
        }
        progressDialog = null;
    }

    /**
     * Shows the message in an alert with an OK button only.
     */
    public static void showAlert(AppCompatActivity activity, String message) {
        AlertDialog alert = new AlertDialog.Builder(activity).create();
        alert.setMessage(message);
        alert.setCancelable(false);
        alert.setButton(DialogInterface.BUTTON_POSITIVE, activity.getResources().getString(R.string.dialog_ok),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        alert.show();
    }

    /**
     * Shows the title and message in an alert with an OK button only.
     */
    public static void showAlert(Context context, String title, String message) {
        AlertDialog alert = new AlertDialog.Builder(context).create();
        alert.setTitle(title);
        alert.setMessage(message);
        alert.setCancelable(false);
        alert.setButton(DialogInterface.BUTTON_POSITIVE, context.getResources().getString(R.string.dialog_ok),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        alert.show();
    }

    public static void showToast(AppCompatActivity activity, String message) {
        Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
    }

    /**
     * @return true for null, "" and text made of white space only
     */
    public static boolean isNullOrBlank(String text) {
        return text == null || text.trim().length() == 0;
    }

    /**
     * @return true for a null or empty list
     */
    public static boolean isNullOrEmptyList(ArrayList<?> list) {
        return list == null || list.isEmpty();
    }

    /**
     * @return true if the text is a whole number that fits an int, e.g. "12" or "-3"
     */
    public static boolean isValidInt(String text) {
        try {
            Integer.parseInt(text.trim());
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * @return the int value of the text, or 0 if it is not a whole number
     */
    public static int convertStrToInt(String text) {
        try {
            return Integer.parseInt(text.trim());
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * @return the double value of the text, or 0 if it is not a number
     */
    public static double convertStrToDouble(String text) {
        try {
            return Double.parseDouble(text.trim());
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * @return today's date as dd-MM-yyyy, the date format of the collection lists
     */
    public static String getCurrentDate() {
        return new SimpleDateFormat("dd-MM-yyyy").format(new Date());
    }

    /**
     * Gets the id the requests send as the IMEI. Below Android 10, with READ_PHONE_STATE granted,
     * it is the phone's IMEI. From Android 10 on, or when there is no IMEI, it is
     * Settings.Secure.ANDROID_ID. A device that has neither gets a random id made once and kept
     * in the "cms_device" preferences, so the value is never blank.
     */
    @SuppressLint({"MissingPermission", "HardwareIds"})
    public static String getImeiNo(Activity activity) {
        String deviceId = null;
        if (Build.VERSION.SDK_INT < 29
                && ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
            TelephonyManager telephonyManager = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
            deviceId = Build.VERSION.SDK_INT >= 26 ? telephonyManager.getImei() : telephonyManager.getDeviceId();
        }
        if (isNullOrBlank(deviceId)) {
            deviceId = Settings.Secure.getString(activity.getContentResolver(), Settings.Secure.ANDROID_ID);
        }
        if (isNullOrBlank(deviceId)) {
            SharedPreferences preferences = activity.getSharedPreferences("cms_device", Context.MODE_PRIVATE);
            deviceId = preferences.getString("installation_id", null);
            if (deviceId == null) {
                deviceId = UUID.randomUUID().toString().replace("-", "").substring(0, 16);
                preferences.edit().putString("installation_id", deviceId).apply();
            }
        }
        return deviceId;
    }

    /**
     * Tints the view's background with the colour. A view without a background gets the plain
     * colour as its background.
     */
    public static void getBackgroundDrawable(TextView view, int colour) {
        if (view.getBackground() == null) {
            view.setBackgroundColor(colour);
        } else {
            ViewCompat.setBackgroundTintList(view, ColorStateList.valueOf(colour));
        }
    }
}
