package com.weltaria.common.utils;

import android.app.ActivityManager;
import android.content.Context;

public class DevicesUtils {
    /**
     * The device's memory in bytes.
     */
    public static long getTotalMemory(Context context) {
        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
        ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).getMemoryInfo(info);
        return info.totalMem;
    }
}
