package com.weltaria.common;

import android.content.Context;

import com.weltaria.common.utils.CommonUtil;

/**
 * The online parameters. No online fetch is made here: they are the key/value file that the game
 * ships in its assets (online_params.properties); a missing key gives null.
 */
public class BaseActivityHelper {
    public static final String ONLINE_PARAMS_FILE = "online_params.properties";

    public static String getOnlineConfigParams(Context context, String key) {
        return ContantReader.readAssetProperties(context, ONLINE_PARAMS_FILE).getProperty(key);
    }

    public static int getScreenWidth(Context context) {
        return CommonUtil.getScreenWidth(context);
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    public static String getOnlineConfigParams(String key) {
        return getOnlineConfigParams(UserApp.curApp(), key);
    }
}
