/*
 * Wraps the private SharedPreferences file "measure" in a lazily created singleton with typed
 * getters and chainable setters.
 */
package com.elmemex.base.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.elmemex.base.BaseConstant;

/** The app's saved settings and user data. */
public class SPUtil {
    private static SPUtil instance;

    private SharedPreferences sp() {
        // The file is looked up on every call through BaseConstant.application, so no call works
        // before BaseApplication.onCreate has set it.
        return BaseConstant.application.getSharedPreferences("measure", Context.MODE_PRIVATE);
    }

    public static synchronized SPUtil getInstance() {
        if (instance == null) instance = new SPUtil();
        return instance;
    }

    public boolean getBoolean(String key) {
        return getBoolean(key, false);
    }

    public boolean getBoolean(String key, boolean def) {
        return sp().getBoolean(key, def);
    }

    public String getString(String key) {
        // A missing string reads as empty, not null; a missing boolean reads as false.
        return getString(key, "");
    }

    public String getString(String key, String def) {
        return sp().getString(key, def);
    }

    public SPUtil putBoolean(String key, boolean value) {
        // apply writes to disk in the background, and returning this lets puts be chained.
        sp().edit().putBoolean(key, value).apply();
        return this;
    }

    public SPUtil putString(String key, String value) {
        sp().edit().putString(key, value).apply();
        return this;
    }

    public SPUtil putLong(String key, long value) {
        sp().edit().putLong(key, value).apply();
        return this;
    }
}
