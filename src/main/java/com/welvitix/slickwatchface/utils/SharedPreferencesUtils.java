/*
 * Wraps one private SharedPreferences file, named by DEFAULT, behind a lazily created singleton
 * and stores every value as a string. Each read and write opens the file through the application
 * context from WatchfaceApplication. getInt builds on getInfo by turning its default into text and
 * parsing the stored string back.
 */
package com.welvitix.slickwatchface.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.welvitix.slickwatchface.WatchfaceApplication;

public class SharedPreferencesUtils {
    private final static String DEFAULT = "shared_ref";
    static SharedPreferencesUtils sharedPrefs;
    /**
     * get Shared preference util.
     *
     * @return SharedPreference.
     */
    public static SharedPreferencesUtils sharedInstance() {
        if (sharedPrefs == null) {
            synchronized (SharedPreferencesUtils.class) {
                if (sharedPrefs == null) {
                    sharedPrefs = new SharedPreferencesUtils();
                }
            }
        }
        return sharedPrefs;
    }

    /**
     * save string data to shared preferences.
     *
     * @param key   string key.
     * @param value string value.
     */
    public void saveInfo(String key, String value) {
        saveInfo(DEFAULT, key, value);
    }

    private void saveInfo(String spName, String key, String value) {

        // An empty key or file name makes the write a no-op rather than an error.
        if (TextUtils.isEmpty(key) || TextUtils.isEmpty(spName)) {
            return;
        }

        SharedPreferences sharedPreferences = WatchfaceApplication.getContext().getSharedPreferences(spName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(key, value);
        // apply updates the in-memory preferences at once and writes to disk asynchronously, so a
        // following getInfo already sees the value.
        editor.apply();
    }

    /**
     * get string value from key.
     *
     * @param key          string key.
     * @param defaultValue string default.
     * @return string value of key
     */
    public String getInfo(String key, String defaultValue) {
        return getInfo(DEFAULT, key, defaultValue);
    }

    private String getInfo(String spName, String key, String defaultValue) {
        // For an empty key the caller's default is returned without reading the file.
        if (!TextUtils.isEmpty(key)) {
            SharedPreferences sharedPreferences = WatchfaceApplication.getContext().getSharedPreferences(spName, Context.MODE_PRIVATE);
            defaultValue = sharedPreferences.getString(key, defaultValue);
        }
        return defaultValue;
    }

    public void reset() {
        reset(DEFAULT);
    }


    public void reset(String spName) {
        SharedPreferences sharedPreferences = WatchfaceApplication.getContext().getSharedPreferences(spName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        // clear removes every key in the named file, not only those written through saveInfo.
        editor.clear();
        editor.apply();
    }

    public int getInt(String key, int defaultValue) {
        String string = getInfo(key, String.valueOf(defaultValue));
        // Example: a default of Integer.MIN_VALUE becomes "-2147483648" and parses back; a stored
        // value that is not an integer makes parseInt throw NumberFormatException.
        return Integer.parseInt(string);
    }
}
