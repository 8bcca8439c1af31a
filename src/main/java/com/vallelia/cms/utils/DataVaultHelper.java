package com.vallelia.cms.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.vallelia.cms.beans.LoginResponse;

/**
 * Keeps the logged-in user and the chosen language in the private SharedPreferences file
 * "DataVault", so they survive a restart of the app. deleteVault wipes the whole file.
 */
public class DataVaultHelper {

    private static final String VAULT_NAME = "DataVault";
    private static final String KEY_USER_NAME = "UserName";
    private static final String KEY_USER_CODE = "UserCode";
    private static final String KEY_PASSWORD = "Password";
    private static final String KEY_USER_TYPE = "UserType";
    private static final String KEY_LANG_VALUE = "LangValue";

    private SharedPreferences preferences;

    public DataVaultHelper(Context context) {
        preferences = context.getSharedPreferences(VAULT_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Saves the user of a successful login: display name, user code, password and user type
     * ("CE" or "RO").
     */
    public void saveDataValue(LoginResponse user) {
        preferences.edit()
                .putString(KEY_USER_NAME, user.getUserName())
                .putString(KEY_USER_CODE, user.getUserCode())
                .putString(KEY_PASSWORD, user.getPassword())
                .putString(KEY_USER_TYPE, user.getUserType().toString())
                .apply();
    }

    /**
     * Saves the language code of the app: "en", "hi" or "te".
     */
    public void saveLangSelectionValue(String langValue) {
        preferences.edit().putString(KEY_LANG_VALUE, langValue).apply();
    }

    /**
     * @return the saved language code, or null when none is saved
     */
    public String getLangValue() {
        return preferences.getString(KEY_LANG_VALUE, null);
    }

    /**
     * @return the display name of the logged-in user, or null
     */
    public String getUsername() {
        return preferences.getString(KEY_USER_NAME, null);
    }

    /**
     * @return the code of the logged-in user, or null
     */
    public String getUserCode() {
        return preferences.getString(KEY_USER_CODE, null);
    }

    /**
     * The user logs in with the user code, so the login id is the saved user code.
     *
     * @return the login id of the logged-in user, or null
     */
    public String getLoginId() {
        return preferences.getString(KEY_USER_CODE, null);
    }

    /**
     * @return the password typed at the last successful login, or null
     */
    public String getPassword() {
        return preferences.getString(KEY_PASSWORD, null);
    }

    /**
     * @return "CE" or "RO", or null
     */
    public String getUserType() {
        return preferences.getString(KEY_USER_TYPE, null);
    }

    /**
     * Removes everything saved, the language included.
     */
    public void deleteVault() {
        preferences.edit().clear().apply();
    }
}
