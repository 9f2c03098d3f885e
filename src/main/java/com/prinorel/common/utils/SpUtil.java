/*
 * One shared helper over the app's private preferences file; each call looks the file up again
 * through the application instance.
 */
package com.prinorel.common.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.prinorel.common.myapplication.MyApp;

/**
 * The app's saved values (web address, push token) in the preferences file "SharedPreferences".
 */
public class SpUtil {

    private static final SpUtil instance = new SpUtil();

    public static SpUtil getInstance() {
        return instance;
    }

    private SharedPreferences preferences() {
        // Needs MyApp.onCreate to have run first, since MyApp.instance is null until then.
        return MyApp.instance.getSharedPreferences("SharedPreferences", Context.MODE_PRIVATE);
    }

    public void setStringValue(String key, String value) {
        // apply writes to disk in the background, but the new value can be read at once.
        preferences().edit().putString(key, value).apply();
    }

    public String getStringValue(String key, String defValue) {
        return preferences().getString(key, defValue);
    }

    public String getStringValue(String key) {
        return getStringValue(key, null);
    }
}
