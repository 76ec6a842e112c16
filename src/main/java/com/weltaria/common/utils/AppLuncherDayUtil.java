package com.weltaria.common.utils;

import android.content.Context;
import android.content.SharedPreferences;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Counts the days on which the game was started: 1 on the first day.
 */
public class AppLuncherDayUtil {
    private static final String SP_NAME = "dbt_launcher_day";
    private static AppLuncherDayUtil instance;

    public static synchronized AppLuncherDayUtil getInstance() {
        if (instance == null) {
            instance = new AppLuncherDayUtil();
        }
        return instance;
    }

    public synchronized int getLauncherDays(Context context) {
        SharedPreferences sp = context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
        String today = today();
        int days = sp.getInt("days", 0);
        if (!today.equals(sp.getString("last_day", ""))) {
            days++;
            sp.edit().putInt("days", days).putString("last_day", today).apply();
        }
        return days;
    }

    /**
     * Today's date as yyyyMMdd, the stamp of the counts that start again each day.
     */
    public static String today() {
        return new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date());
    }
}
