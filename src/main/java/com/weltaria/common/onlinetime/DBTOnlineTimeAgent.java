package com.weltaria.common.onlinetime;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.SystemClock;

import com.weltaria.common.UserApp;
import com.weltaria.common.utils.AppLuncherDayUtil;

/**
 * Counts the seconds the game is played, that is while one of its activities is resumed: in all
 * (live time) and today. Both are kept in SharedPreferences; today's starts again each day.
 */
public class DBTOnlineTimeAgent implements Application.ActivityLifecycleCallbacks {
    private static final String SP_NAME = "dbt_online_time";
    private static DBTOnlineTimeAgent instance;
    /** When the counted stretch began (elapsed realtime), 0 while no activity is resumed. */
    private long countFrom = 0;

    public static synchronized DBTOnlineTimeAgent instance() {
        if (instance == null) {
            instance = new DBTOnlineTimeAgent();
        }
        return instance;
    }

    /**
     * Adds the whole seconds played since the last count; the part of a second carries over.
     */
    private synchronized SharedPreferences count() {
        SharedPreferences sp = UserApp.curApp().getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
        String today = AppLuncherDayUtil.today();
        long dayTime = today.equals(sp.getString("day", "")) ? sp.getLong("day_time", 0) : 0;
        long seconds = 0;
        if (countFrom > 0) {
            seconds = (SystemClock.elapsedRealtime() - countFrom) / 1000;
            countFrom += seconds * 1000;
        }
        sp.edit().putString("day", today).putLong("day_time", dayTime + seconds)
                .putLong("live_time", sp.getLong("live_time", 0) + seconds).apply();
        return sp;
    }

    public String getLiveTimeSp() {
        return String.valueOf(count().getLong("live_time", 0));
    }

    public int getDayPlayTime() {
        return (int) count().getLong("day_time", 0);
    }

    @Override
    public synchronized void onActivityResumed(Activity activity) {
        count();
        countFrom = SystemClock.elapsedRealtime();
    }

    @Override
    public synchronized void onActivityPaused(Activity activity) {
        count();
        countFrom = 0;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
