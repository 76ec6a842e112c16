package com.jh.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.jh.config.DAUAdPlatDistribConfig;
import com.jh.config.DAUAdzBaseConfig;
import com.weltaria.common.UserApp;
import com.weltaria.common.onlinetime.DBTOnlineTimeAgent;
import com.weltaria.common.utils.AppLuncherDayUtil;
import com.weltaria.common.utils.TypeUtil;

/**
 * Today's request (0), fill (1), show (2) and click (3) counts of the platforms and zones, kept in
 * SharedPreferences and started again each day, and the limits that a timesLimit of
 * "request,fill,show,click" sets on them (0 = no limit).
 */
public class NumUtil {
    private static final String SP_NAME = "dau_num_count";
    private static final String KEY_DAY = "num_day";
    private static NumUtil instance;

    public static synchronized NumUtil getInstance() {
        if (instance == null) {
            instance = new NumUtil();
        }
        return instance;
    }

    private SharedPreferences todayCounts() {
        SharedPreferences sp = UserApp.curApp().getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
        String today = AppLuncherDayUtil.today();
        if (!today.equals(sp.getString(KEY_DAY, ""))) {
            sp.edit().clear().putString(KEY_DAY, today).apply();
        }
        return sp;
    }

    public synchronized void setNumCount(String key) {
        SharedPreferences sp = todayCounts();
        sp.edit().putInt(key, sp.getInt(key, 0) + 1).apply();
    }

    public synchronized int getNumCount(String key) {
        return todayCounts().getInt(key, 0);
    }

    /**
     * Whether the platform's count of numType is still under its limit today.
     */
    public boolean canReqMaxNum(DAUAdPlatDistribConfig platConfig, int numType) {
        int limit = getLimit(platConfig.timesLimit, numType);
        return limit <= 0 || getNumCount(platConfig.adzId + "_" + platConfig.platId + "_" + numType) < limit;
    }

    /**
     * Whether every count of the zone is still under its limit today; no config sets no limit.
     */
    public boolean canBaseConfigReqMaxNum(DAUAdzBaseConfig baseConfig) {
        if (baseConfig == null) {
            return true;
        }
        for (int numType = 0; numType < 4; numType++) {
            int limit = getLimit(baseConfig.timesLimit, numType);
            if (limit > 0 && getNumCount(1 + "_" + baseConfig.adzId + "_all_" + numType) >= limit) {
                return false;
            }
        }
        return true;
    }

    private int getLimit(String timesLimit, int numType) {
        if (TextUtils.isEmpty(timesLimit)) {
            return 0;
        }
        String[] limits = timesLimit.split(",");
        return numType < limits.length ? TypeUtil.ObjectToIntDef(limits[numType].trim(), 0) : 0;
    }

    /**
     * Seconds played today.
     */
    public int getSavePlayTime() {
        return DBTOnlineTimeAgent.instance().getDayPlayTime();
    }
}
