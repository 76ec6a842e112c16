/*
 * Reads facts about the device for the game: its total memory, an id from the Android secure
 * settings, and whether its screen counts as large.
 */
package com.weltaria.common.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.content.res.Configuration;
import android.provider.Settings;

import com.weltaria.common.UserApp;

public class DevicesUtils {
    /**
     * The device's memory in bytes.
     */
    public static long getTotalMemory(Context context) {
        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
        ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).getMemoryInfo(info);
        return info.totalMem;
    }

    /**
     * The device's anonymous id; without an OAID provider on the device, its Android id.
     */
    public static String getOAID() {
        // Takes the application context from UserApp instead of a parameter. A null setting
        // becomes an empty string, so callers never get null.
        String id = Settings.Secure.getString(UserApp.curApp().getContentResolver(), Settings.Secure.ANDROID_ID);
        return id == null ? "" : id;
    }

    public static boolean isTabletDevice(Context context) {
        // Keeps only the size bits of screenLayout and treats large and extra-large screens as
        // tablets, because the size constants rise with screen size.
        return (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK)
                >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }
}
