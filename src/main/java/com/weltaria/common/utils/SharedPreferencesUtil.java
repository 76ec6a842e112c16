/*
 * Reads and writes one common preference file through a shared instance. Each call fetches the
 * file again from the current app, so no handle is held between calls.
 */
package com.weltaria.common.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.weltaria.common.UserApp;

/**
 * The game's common preferences.
 */
public class SharedPreferencesUtil {
    private static final String SP_NAME = "dbt_common_sp";
    private static SharedPreferencesUtil instance;

    public static synchronized SharedPreferencesUtil getInstance() {
        if (instance == null) {
            instance = new SharedPreferencesUtil();
        }
        return instance;
    }

    /**
     * Needs UserApp.curApp() to be set before the first call.
     */
    private SharedPreferences sp() {
        return UserApp.curApp().getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
    }

    public String getString(String key, String def) {
        return sp().getString(key, def);
    }

    public int getInt(String key, int def) {
        return sp().getInt(key, def);
    }

    public void setInt(String key, int value) {
        // apply() writes to disk in the background, so a read right after setInt already sees the
        // new value in memory before the file is written.
        sp().edit().putInt(key, value).apply();
    }
}
