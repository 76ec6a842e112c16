/*
 * Static helpers for the current process name, a Monday-first weekday number, a first-launch-day
 * check and total device memory.
 */
package com.jh.utils;

import android.app.ActivityManager;
import android.content.Context;

import com.weltaria.common.UserApp;
import com.weltaria.common.utils.AppLuncherDayUtil;
import com.weltaria.common.utils.DevicesUtils;

import java.util.Calendar;

public class AppUtil {

    /**
     * Finds this process among the running ones by pid. Returns an empty string when none matches
     * or on any exception.
     */
    public static String getCurProcessName(Context context) {
        try {
            int pid = android.os.Process.myPid();
            ActivityManager mActivityManager = (ActivityManager) context
                    .getSystemService(Context.ACTIVITY_SERVICE);
            for (ActivityManager.RunningAppProcessInfo appProcess : mActivityManager
                    .getRunningAppProcesses()) {
                if (appProcess.pid == pid) {
                    return appProcess.processName;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    public static int getDayOfWeek() {
        int dayOfWeek = Calendar.getInstance().get(Calendar.DAY_OF_WEEK);
        // Maps Calendar's Sunday-first numbering to Monday 1 through Sunday 7; for example,
        // Monday's 2 becomes 1.
        return dayOfWeek != Calendar.SUNDAY ? dayOfWeek - 1 : 7;  //由于week 值，星期天为1，这里修改为星期天 7
    }

    /**
     *  判断是否是新用户
     */
    public static boolean isNewUser() {

        // True only when the launcher day count is exactly 1.
        int  days = AppLuncherDayUtil.getInstance().getLauncherDays(UserApp.curApp());

        if (days == 1 ) {  // 第一天
          return true;
        }
        return false;
    }

    /**
     *
     * 获取手机内存
     */
    public static long getDevMemory() {
        // Divides the reported total by 1024×1024.
        return DevicesUtils.getTotalMemory(UserApp.curApp()) / (1024 * 1024);
    }

}
