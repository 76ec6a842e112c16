/*
 * Keeps the update prompt's persistent state in a dedicated MMKV store: the latest update
 * description as JSON, display count and time, a skip-for-today stamp, silent download count,
 * Wi-Fi auto-download flag and the version name saved before installing. The display count is per
 * day: getDisplayCount clears it once the last display time is no longer today, and
 * increaseTodayDisplayCount builds on that read. The check methods compare stored values with
 * limits passed in by the caller. A detected version change clears everything through
 * resetAllData.
 */
package com.tallara.appupdate.utils;

import android.content.SharedPreferences;
import android.text.TextUtils;
import android.text.format.DateUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.weltaria.common.UserAppHelper;
import com.weltaria.common.utils.DBTLogger;
import com.weltaria.common.utils.VersionUtils;
import com.tencent.mmkv.MMKV;
import com.tallara.appupdate.data.UpdateApp;
import com.tallara.appupdate.data.UpdateAppBean;

public class UpdateSpUtil {

    private static final String TAG = "Update-UpdateSpUtil";

    public static final String UPDATE_APP_BEAN = "update_app_bean";
    public static final String ALERT_DISPLAY_COUNT = "alert_display_count";
    public static final String ALERT_LAST_DISPLAY_TIME = "alert_last_display_time";
    public static final String ALERT_WIFI_DOWNLOAD_STATE = "alert_wifi_download_state";
    public static final String ALERT_SILENT_DOWNLOAD_COUNT = "alert_silent_download_count";
    public static final String TODAY_IS_NOT_NEED_SHOW = "today_is_not_need_show";

    private static final String PREFS_FILE = "com_update_app_config";
    private static final String OLD_VERSION_NAME = "old_version_name";

    public static final String IGNORE_VERSION = "ignore_version";

    /**
     * Opens the store by its ID on each call instead of caching it, so every method reads and
     * writes the same named store.
     */
    private static MMKV getSP() {
        return MMKV.mmkvWithID(PREFS_FILE, 0);
    }

    /**
     * 保存检查到的最新版本APP对应的Json对象
     *
     * @param updateBean 检测更新后的实体类
     */
    public static void saveUpdateAppJsonBean(UpdateApp updateBean) {
        // A null bean is ignored, leaving any previously saved JSON in place.
        if (updateBean != null) {
            getSP().encode(UPDATE_APP_BEAN, new Gson().toJson(updateBean));
        }
    }

    /**
     * 获得检查到的最新版本APP对应的Json对象
     */
    @SuppressWarnings("unchecked")
    public static UpdateApp getUserAppJsonBean() {
        // Both a missing key and the empty string written by resetAllData yield null. The JSON is
        // parsed as UpdateAppBean, not as the declared UpdateApp type.
        String userAppJson = getSP().decodeString(UPDATE_APP_BEAN, null);
        if (TextUtils.isEmpty(userAppJson)) {
            return null;
        }
        return new Gson().fromJson(userAppJson, new TypeToken<UpdateAppBean>() {
        }.getType());
    }

    /**
     * 保存当前累计弹窗展示次数
     */
    public static void saveDisplayCount(int count) {
        DBTLogger.LogI(TAG, "保存弹窗展示次数：" + count);
        getSP().encode(ALERT_DISPLAY_COUNT, count);
    }

    /**
     * 保存当前累计静默下载次数
     */
    public static void saveCurSilentDownloadCount(int count) {
        getSP().encode(ALERT_SILENT_DOWNLOAD_COUNT, count);
    }

    /**
     * 获取当前静默下载次数
     */
    public static int getCurSilentDownloadCount() {
        return getSP().decodeInt(ALERT_SILENT_DOWNLOAD_COUNT, 0);
    }

    /**
     * 获取当前累计弹窗展示次数
     */
    public static int getDisplayCount() {
        // A prompt never shown has time 0, which is not today, so it reads as 0 too; a count of 5
        // saved yesterday reads as 0 today and is overwritten.
        if (!DateUtils.isToday(getLastDisplayTime())) {
            saveDisplayCount(0);
            return 0;
        } else {
            return getSP().decodeInt(ALERT_DISPLAY_COUNT, 0);
        }
    }

    /**
     * 记录当前弹窗展示时间
     */
    private static void saveLastDisplayTime() {
        DBTLogger.LogI(TAG, "保存当前弹出时间");
        getSP().encode(ALERT_LAST_DISPLAY_TIME, System.currentTimeMillis());
    }

    /**
     * 获取当前弹窗展示时间
     */
    public static long getLastDisplayTime() {
        return getSP().decodeLong(ALERT_LAST_DISPLAY_TIME, 0);
    }

    /**
     * 增加累计弹窗展示的次数
     */
    public static void increaseTodayDisplayCount(int count) {
        // Negative counts record nothing. The new total comes from the stored daily count, not the
        // argument: two displays today give 3, while a last display yesterday restarts at 1.
        // Saving the time keeps the next getDisplayCount from resetting the count.
        if (count >= 0) {
            int curCount = getDisplayCount() + 1;
            saveDisplayCount(curCount);
            saveLastDisplayTime();
        }
    }

    /**
     * Wifi环境下是否自动下载
     */
    public static void saveIsWhenWifiToDownload(boolean isWhenWifiToDownload) {
        getSP().encode(ALERT_WIFI_DOWNLOAD_STATE, isWhenWifiToDownload);
    }

    /**
     * 获取Wifi环境下是否自动下载
     */
    public static boolean getIsWhenWifiToDownload() {
        return getSP().decodeBool(ALERT_WIFI_DOWNLOAD_STATE, false);
    }

    /**
     * 保存用户当日不需要显示
     */
    public static void saveTodayIsNotNeedShow() {
        DBTLogger.LogD(TAG, "saveTodayIsNotNeedShow");
        getSP().encode(TODAY_IS_NOT_NEED_SHOW, System.currentTimeMillis());
    }

    /**
     * 检查是否需要再次弹出更新窗口（次日检查更新会显示）
     */
    public static boolean todayIsNotNeedShow() {
        DBTLogger.LogD(TAG, "todayIsNotNeedShow");
        long time = getSP().decodeLong(TODAY_IS_NOT_NEED_SHOW, 0L);
        // Zero means the stamp was never saved or was cleared; otherwise the prompt stays
        // suppressed only for the rest of the calendar day on which saveTodayIsNotNeedShow ran.
        if (time == 0) {
            return false;
        }

        return DateUtils.isToday(time);
    }

    /**
     * 检查弹出窗口是否超过每天弹出的最大次数限制
     */
    public static boolean isDisplayCountLimit(int pMaxNumOfDaily) {
        int count = getDisplayCount();
        // A limit of zero or less disables the check; with a limit of 3, a daily count of 3 or
        // more returns true.
        return pMaxNumOfDaily > 0 && pMaxNumOfDaily <= count;
    }

    /**
     * 保存更新前的版本号
     */
    public static void saveAppOldVersion() {
        String oldVersionName = VersionUtils.getInstance().getVersionName(UserAppHelper.curApp());
        DBTLogger.LogD(TAG, "saveAppOldVersion>" + oldVersionName);

        // Written through the SharedPreferences editor interface that MMKV implements, into the
        // same store as the other keys.
        SharedPreferences.Editor editor = getSP().edit();
        editor.putString(OLD_VERSION_NAME, oldVersionName);
        editor.apply();
    }

    /**
     * 检查新版本的版本号是否更新了
     */
    public static void checkIsNewVersionInstallSuccess() {
        String oldVersionName = getSP().getString(OLD_VERSION_NAME, "");
        String newVersionName = VersionUtils.getInstance().getVersionName(UserAppHelper.curApp());
        DBTLogger.LogD(TAG, "checkIsNewVersionInstallSuccess>" + oldVersionName + "<.newVersionName.>" + newVersionName);

        // An empty stored name means no install was pending, so nothing is reported.
        boolean isSuccess = !TextUtils.isEmpty(oldVersionName) && (!oldVersionName.equals(newVersionName));
        if (isSuccess) {
            DBTLogger.LogD(TAG, "新版本安装成功.newVersionName>" + newVersionName);

            UpdateStatisticUtil.reportInstallPackageSuccess();
            resetAllData();
        }
    }


    /**
     * 额外限制：
     *  --每次弹窗展示间隔大于等于某个时间间隔（可选）
     * @param interval 时间间隔（以分钟为单位）
     * @return true 距上次展示未超过间隔，false 反之
     */
    public static boolean isDisplayFrequencyLimit(int interval) {
        boolean isLimt = false;

        // A zero or negative interval, or no recorded display, means no limit.
        if (interval > 0) {
            long nowTimestamp = System.currentTimeMillis();
            long lastShowTimestamp = UpdateSpUtil.getLastDisplayTime();
            if (lastShowTimestamp == 0) {
                isLimt = false;
            } else {
                // 计算每次间隔是否大于所设定的时间（毫秒转成分钟）
                long elapsedMinutes = (nowTimestamp - lastShowTimestamp) / DateUtils.MINUTE_IN_MILLIS;

                isLimt = elapsedMinutes < interval;
            }
        }

        return isLimt;
    }

    // 提供一个外部调用的接口，清除到达当日的次数限制
    public static void resetUpdateShowCount() {
        // Clears the counters and flags but keeps the saved update JSON and the recorded old
        // version name.
        getSP().encode(ALERT_DISPLAY_COUNT, 0);
        getSP().encode(ALERT_LAST_DISPLAY_TIME, 0L);
        getSP().encode(TODAY_IS_NOT_NEED_SHOW, 0L);
        getSP().encode(ALERT_SILENT_DOWNLOAD_COUNT, 0);
        getSP().encode(ALERT_WIFI_DOWNLOAD_STATE, false);
    }

    /**
     * 重新设置所有相关update的私有数据
     */
    public static void resetAllData() {
        // An empty string is enough here, since getUserAppJsonBean treats empty as absent.
        getSP().encode(UPDATE_APP_BEAN, "");
        getSP().encode(ALERT_DISPLAY_COUNT, 0);
        getSP().encode(ALERT_LAST_DISPLAY_TIME, 0L);
        getSP().encode(TODAY_IS_NOT_NEED_SHOW, 0L);
        getSP().encode(ALERT_SILENT_DOWNLOAD_COUNT, 0);
        getSP().encode(ALERT_WIFI_DOWNLOAD_STATE, false);

        // Clearing the old version stops checkIsNewVersionInstallSuccess from reporting the same
        // install again.
        getSP().encode(OLD_VERSION_NAME, "");
    }
}
