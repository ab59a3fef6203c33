package com.arcsoft.closeli.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The SDK's key-value store: one SharedPreferences file whose keys and values are both stored
 * encrypted through EncryptUtils. Numbers are kept as their decimal text.
 */
public class PreferenceUtils {
    private static PreferenceUtils instance;
    private final SharedPreferences preferences;

    private PreferenceUtils(Context context) {
        preferences = context.getSharedPreferences("closeli_sdk", Context.MODE_PRIVATE);
    }

    public static void init(Context context) {
        instance = new PreferenceUtils(context.getApplicationContext());
    }

    /**
     * Null until init runs.
     */
    public static PreferenceUtils getInstance() {
        return instance;
    }

    public String getString(String key, String defValue) {
        String value = preferences.getString(EncryptUtils.encrypt(key), null);
        return value == null ? defValue : EncryptUtils.decrypt(value);
    }

    public void putString(String key, String value) {
        preferences.edit().putString(EncryptUtils.encrypt(key), EncryptUtils.encrypt(value)).apply();
    }

    public int getInt(String key, int defValue) {
        String value = getString(key, null);
        return value == null ? defValue : Integer.parseInt(value);
    }

    public void putInt(String key, int value) {
        putString(key, String.valueOf(value));
    }

    public long getLong(String key, long defValue) {
        String value = getString(key, null);
        return value == null ? defValue : Long.parseLong(value);
    }

    public void putLong(String key, long value) {
        putString(key, String.valueOf(value));
    }
}
