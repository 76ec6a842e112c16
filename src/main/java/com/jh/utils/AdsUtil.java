/*
 * Decides, per ad kind and placement, whether an ad may show now, and records when ads close. Each
 * can* check first runs canConfigLimit on the placement's DAUAdzManager config (play-time delays
 * and request caps). It then compares the seconds since stored close timestamps with spacing taken
 * from that config, falling back to ContantReader values and online parameters. Closes must be
 * reported through the set*Close methods, and pause called on backgrounding, or the gaps are
 * measured from 0 and pass. All state lives in the one shared instance from getInstance.
 */
package com.jh.utils;

import android.content.Context;
import android.text.TextUtils;

import com.jh.config.DAUAdzBaseConfig;
import com.jh.config.DAUInterstitialConfig;
import com.jh.configmanager.DAULocalConfig;
import com.jh.sdk.DAUAdzManager;
import com.weltaria.common.BaseActivityHelper;
import com.weltaria.common.ContantReader;
import com.weltaria.common.UserApp;
import com.weltaria.common.UserAppHelper;
import com.weltaria.common.onlinetime.DBTOnlineTimeAgent;
import com.weltaria.common.utils.ChannelUtil;
import com.weltaria.common.utils.SharedPreferencesUtil;
import com.weltaria.common.utils.StatisticUtils;
import com.weltaria.common.utils.TypeUtil;

import java.util.HashMap;
import java.util.Locale;

public class AdsUtil {
    private static final String TAG = "AdsUtil  ";
    /**
     * Shared instance, created on the first getInstance call.
     */
    static AdsUtil instance = null;
    /**
     * Close timestamps are epoch milliseconds. A value of 0 means never closed, which makes the
     * elapsed gap huge, so first shows are not spaced out. mInterCloseTime is set for ordinary and
     * home interstitials, mTimeInterCloseTime for the "time" position, and mTimeInter5CloseTime
     * for type "1". mHomeInterPauseTime is set by pause.
     */
    private long mInterCloseTime = 0;
    private long mTimeInterCloseTime = 0;
    private long mTimeInter5CloseTime = 0;
    private long mHomeInterPauseTime = 0;
    private long mVideoCloseTime = 0;
    private long mInsertVideoCloseTime = 0;
    private long mNativeCloseTime = 0;


    /**
     * showPosition values compared in canShowIntertitial, setIntersClose and canShowSplash.
     * GAME_TIME_INTER_TYPE is compared with the type argument and takes precedence over
     * showPosition.
     */
    private static final String TIME_SHOW_INTERSTITIAL = "time";
    private static final String HOME_SHOW_INTERSTITIAL = "home";
    private static final String GAME_TIME_INTER_TYPE = "1";

    /**
     * Cache for getOpenPersonalized. Once the flag is set, later calls return isOpenPersonList
     * without rereading settings or sending the statistics event again.
     */
    private volatile boolean isGetOpenPersonList = false;
    private volatile boolean isOpenPersonList = true;

    public static AdsUtil getInstance() {
        if (instance == null) {
            synchronized (AdsUtil.class) {
                if (instance == null) {
                    instance = new AdsUtil();
                }
            }
        }
        return instance;
    }

    /**
     * Channel id 1 yields false; any other id yields true.
     */
    private boolean checkConfigAZPackage() {
        int channelId = ChannelUtil.instance().getAdChannelId();
        DAULogger.LogDByDebug(" AdsUtils checkConfigAZPackage : " + channelId);
        if (channelId == 1) {
            DAULogger.LogDByDebug("AdsUtils checkConfigAZPackage Z 包");
            return false;
        } else {
            DAULogger.LogDByDebug("AdsUtils checkConfigAZPackage A 包");
            return true;
        }
    }

    //true 使用个性化广告图
    //false 不使用个性化广告
    public boolean getOpenPersonalized() {
        if (isGetOpenPersonList) {
            return isOpenPersonList;
        }
        // Fallbacks of 1 for the list switch and 0 for the SDK switch are passed to
        // ObjectToLongDef.
        long needAZ = TypeUtil.ObjectToLongDef(BaseActivityHelper.getOnlineConfigParams(UserAppHelper.curApp(), "show_personalizedad_list"), 1); // 在线参数，列表开关
        long sdk = TypeUtil.ObjectToLongDef(BaseActivityHelper.getOnlineConfigParams(UserAppHelper.curApp(), "show_personalizedad_sdk"), 0);       // SDK 开关
        // The stored preference defaults to "1" when the list switch is 1 and "0" otherwise, so
        // with nothing stored and the list switch on, the result stays personalized.
        long showPerson = needAZ == 1 ? 1 : 0;
        String showPersonalized = SharedPreferencesUtil.getInstance().getString("show_personalizedad", String.valueOf(showPerson));
        long onlySP = TypeUtil.ObjectToLongDef(showPersonalized, showPerson);     // SP 缓存标识,不为 0，就是展示个性化广告

        // Personalized unless all three agree otherwise: list switch nonzero, SDK switch exactly 1
        // and stored flag 0. Example: list 1, sdk 1, stored "0" gives false; list 1, sdk 1,
        // nothing stored gives true; sdk 0 gives true regardless.
        isOpenPersonList = needAZ == 0 || sdk != 1 || onlySP != 0;
        isGetOpenPersonList = true;

        // Reports the decided value as 1 or 0, once per cache fill.
        HashMap<String, Object> hashMap = new HashMap<>();
        hashMap.put("show_personalizedad", (isOpenPersonList ? 1 : 0));
        StatisticUtils.onNewEvent("personalized_settings", hashMap, new int[]{1});

        DAULogger.LogDByDebug("AdsUtils " + "\nshow_personalizedad_list：" + needAZ + "\n show_personalizedad_sdk：" + sdk + "\n show_personalizedad ：" + onlySP + "\n 最终结果：isOpenPersonList ：" + isOpenPersonList);
        DAULogger.LogDByDebug("AdsUtils isOpenPersonList：" + isOpenPersonList);
        return isOpenPersonList;
    }

    /**
     * Each space helper returns the config's spaceTime, or 0 when the manager has no config for
     * that type and position. Callers treat 0 as no spacing or as the cue to use a fallback.
     */
    private double getConfigSpace(int adType) {
        DAUAdzBaseConfig baseConfig = DAUAdzManager.getInstance().getConfig(adType);
        if (baseConfig == null) {
            return 0;
        }
        return baseConfig.spaceTime;
    }

    private double getInterConfigSpace(int adType, int position) {
        DAUAdzBaseConfig config = DAUAdzManager.getInstance().getIntersConfig(adType, position);
        if (config == null) {
            return 0;
        }
        return config.spaceTime;
    }

    private double getSplashConfigSpace(int adType, int position) {
        DAUAdzBaseConfig config = DAUAdzManager.getInstance().getSplashConfig(adType, position);
        if (config == null) {
            return 0;
        }

        return config.spaceTime;
    }

    private double getVideoConfigSpace(int adType, int position) {
        DAUAdzBaseConfig config = DAUAdzManager.getInstance().getVideoConfig(adType, position);
        if (config == null) {
            return 0;
        }
        return config.spaceTime;
    }


    /**
     * Returns true while live play time is below delayTime minutes, meaning the ad is still held
     * back. A parse failure leaves playTime at 0, which holds ads back for any positive delay.
     * Example: delayTime 2 gives 120; playTime 90 returns true, 120 returns false.
     */
    private boolean isShowDelay(float delayTime) {
        int playTime = 0;
        try {
            playTime = Integer.parseInt(DBTOnlineTimeAgent.instance().getLiveTimeSp());
        } catch (Exception e) {
            DAULogger.LogDByDebug(" e : " + e.getMessage());
        }
        DAULogger.LogDByDebug(" playtime : " + playTime + "  delaytime分钟 : " + delayTime);

        float delayTimes = delayTime * 60;
        if (playTime < delayTimes) {
            return true;
        }
        return false;
    }

    /**
     * Same minutes-to-seconds test, run against NumUtil's saved play time for the daily delay.
     */
    private boolean isShowDayDelay(float delayTime) {
        int playTime = NumUtil.getInstance().getSavePlayTime();
        DAULogger.LogDByDebug(" day playtime : " + playTime + "  day delaytime分钟 : " + delayTime);

        float delayTimes = delayTime * 60;
        if (playTime < delayTimes) {
            return true;
        }
        return false;
    }

    /**
     * Gates every interstitial kind. A video closed fewer than video_inter_space_time seconds ago
     * blocks all of them first. After that, type "1" selects the game-time check (config position
     * 3), "home" position 1, "time" position 2, and any other position the ordinary check at
     * position 0.
     */
    public boolean canShowIntertitial(Context context, String showPosition, String type) {
        int videoIntval = (int) ((System.currentTimeMillis() - mVideoCloseTime) / 1000);
        int videoInterSpaceTime = TypeUtil.ObjectToIntDef(BaseActivityHelper.getOnlineConfigParams(UserAppHelper.curApp(), "video_inter_space_time"), 0);
        DAULogger.LogDByDebug("canShowIntertitial 视频关闭间隔：" + videoIntval + " 在线配置时间：" + videoInterSpaceTime);
        if (videoIntval < videoInterSpaceTime) {
            return false;
        }
        if (GAME_TIME_INTER_TYPE.equals(type)) {
            return canGameTimeInterShow();
        }
        if (HOME_SHOW_INTERSTITIAL.equals(showPosition)) {
            if (canHomeInterShow()) {
                return true;
            }
        } else if (TIME_SHOW_INTERSTITIAL.equals(showPosition)) {
            if (canTimeInterShow()) {
                return true;
            }
        } else {
            if (canInterShow()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Position 2: both the ordinary close and the type-"1" close must be at least the position's
     * other-time seconds old. This position's own mTimeInterCloseTime is not checked here.
     */
    private boolean canTimeInterShow() {
        DAUAdzBaseConfig baseConfig = DAUAdzManager.getInstance().getIntersConfig(DAULocalConfig.ADS_TYPE_INTERS, 2);
        boolean isActInter = canConfigLimit(baseConfig);
        if (!isActInter) {
            return false;
        }
        int curInterval = (int) ((System.currentTimeMillis() - mInterCloseTime) / 1000);
        int curInter5Interval = (int) ((System.currentTimeMillis() - mTimeInter5CloseTime) / 1000);
        int inter5Lvl = getTimeInterOtherTime(2);

        DAULogger.LogDByDebug(String.format(Locale.ENGLISH, "canTimeInterShow 插屏1、2展示间隔：%d", curInterval));
        DAULogger.LogDByDebug(String.format(Locale.ENGLISH, "canTimeInterShow 插屏5展示间隔：%d，插屏展示间隔配置时间:%d", curInter5Interval, inter5Lvl));

        return curInterval >= inter5Lvl && curInter5Interval >= inter5Lvl;
    }

    /**
     * Position 3: the ordinary and "time" closes are spaced by the position's other time, and its
     * own last close by its spaceTime. Example: spaceTime 60, other 30; gaps of 40, 50 and 70
     * seconds pass, but an own gap of 50 fails.
     */
    private boolean canGameTimeInterShow() {
        DAUAdzBaseConfig baseConfig = DAUAdzManager.getInstance().getIntersConfig(DAULocalConfig.ADS_TYPE_INTERS, 3);
        boolean isActInter = canConfigLimit(baseConfig);
        if (!isActInter) {
            return false;
        }
        int curInterval = (int) ((System.currentTimeMillis() - mInterCloseTime) / 1000);
        int curInter4Interval = (int) ((System.currentTimeMillis() - mTimeInterCloseTime) / 1000);
        int curInter5Interval = (int) ((System.currentTimeMillis() - mTimeInter5CloseTime) / 1000);

        int inter5Lvl = (int) getInterConfigSpace(DAULocalConfig.ADS_TYPE_INTERS, 3);
        int inter4Lvl = getTimeInterOtherTime(3);

        DAULogger.LogDByDebug(String.format(Locale.ENGLISH, "canGameTimeInterShow 插屏1、2关闭间隔时间：%d，插屏4关闭间隔时间：%d，插屏5关闭间隔时间：%d", curInterval, curInter4Interval, curInter5Interval));
        DAULogger.LogDByDebug(String.format(Locale.ENGLISH, "canGameTimeInterShow 展示间隔配置时间：%d，插屏间隔配置时间：%d", inter5Lvl, inter4Lvl));

        return curInterval >= inter4Lvl && curInter4Interval >= inter4Lvl && curInter5Interval >= inter5Lvl;
    }

    /**
     * Position 1: the ordinary close is spaced by getInterSpaceTime (position 0 spacing) and the
     * other two closes by position 1's other time. Background time is checked only after these
     * pass.
     */
    private boolean canHomeInterShow() {
        DAUAdzBaseConfig baseConfig = DAUAdzManager.getInstance().getIntersConfig(DAULocalConfig.ADS_TYPE_INTERS, 1);
        boolean isActInter = canConfigLimit(baseConfig);
        if (!isActInter) {
            return false;
        }

        int curInterval = (int) ((System.currentTimeMillis() - mInterCloseTime) / 1000);
        int curInter4Interval = (int) ((System.currentTimeMillis() - mTimeInterCloseTime) / 1000);
        int curInter5Interval = (int) ((System.currentTimeMillis() - mTimeInter5CloseTime) / 1000);

        int interLvl = getInterSpaceTime();
        int inter4Lvl = getTimeInterOtherTime(1);

        DAULogger.LogDByDebug(String.format(Locale.ENGLISH, "canHomeInterShow 插屏1、2关闭间隔时间：%d，插屏4关闭间隔时间：%d，插屏5关闭间隔时间：%d", curInterval, curInter4Interval, curInter5Interval));
        DAULogger.LogDByDebug(String.format(Locale.ENGLISH, "canHomeInterShow 展示间隔配置时间：%d，插屏间隔配置时间：%d", interLvl, inter4Lvl));

        if (curInterval >= interLvl && curInter4Interval >= inter4Lvl && curInter5Interval >= inter4Lvl) {
            //间隔达到后，再看游戏在后台静默停留的时间
            int spaceTime = getHomeInterSpaceTime();
            DAULogger.LogDByDebug(TAG + "canHomeInterShow spacetime : " + spaceTime);
            // spaceTime is position 1's spaceTime or the online fallback, so 0 here means no
            // background wait is required.
            if (spaceTime == 0) {
                return true;
            }
            // Seconds since the last pause. Before any pause the stamp is 0, so this check passes.
            int homeInterval = (int) ((System.currentTimeMillis() - mHomeInterPauseTime) / 1000);
            DAULogger.LogDByDebug(String.format(Locale.ENGLISH, "home插屏的后台静默时间：%d,服务器配置时间:%d", homeInterval, spaceTime));
            return homeInterval >= spaceTime;
        }
        return false;
    }

    private boolean canInterShow() {
        DAUAdzBaseConfig baseConfig = DAUAdzManager.getInstance().getIntersConfig(DAULocalConfig.ADS_TYPE_INTERS, 0);
        boolean isActInter = canConfigLimit(baseConfig);
        if (!isActInter) {
            return false;
        }
        // The play-time gate runs after the config limits and before the spacing checks.
        if (!canShowDelayInter()) {
            DAULogger.LogDByDebug(" 打包规则控制，延迟展示");
            return false;
        }

        int curInterval = (int) ((System.currentTimeMillis() - mInterCloseTime) / 1000);
        int curInter4Interval = (int) ((System.currentTimeMillis() - mTimeInterCloseTime) / 1000);
        int curInter5Interval = (int) ((System.currentTimeMillis() - mTimeInter5CloseTime) / 1000);

        int interLvl = getInterSpaceTime();
        int inter4Lvl = getTimeInterOtherTime(0);

        DAULogger.LogDByDebug(String.format(Locale.ENGLISH, "canInterShow 插屏1、2关闭间隔时间：%d，插屏4关闭间隔时间：%d，插屏5关闭间隔时间：%d", curInterval, curInter4Interval, curInter5Interval));
        DAULogger.LogDByDebug(String.format(Locale.ENGLISH, "canInterShow 展示间隔配置时间：%d，插屏间隔配置时间：%d", interLvl, inter4Lvl));

        return curInterval >= interLvl && curInter4Interval >= inter4Lvl && curInter5Interval >= inter4Lvl;
    }

    /**
     * Requires saved play time strictly above InterstititalDelayTime. With the default 0, a play
     * time of 0 still blocks.
     */
    private boolean canShowDelayInter() {
        int configTime = ContantReader.getAdsContantValueInt("InterstititalDelayTime", 0);
        int playTime = NumUtil.getInstance().getSavePlayTime();
        DAULogger.LogDByDebug(" day playtime : " + playTime + "  InterstititalDelayTime : " + configTime);
        return playTime > configTime;
    }


    /**
     * Type "1" wins over showPosition. "home" and any unrecognised position share mInterCloseTime,
     * so a home close also spaces ordinary interstitials and the hot splash.
     */
    public void setIntersClose(String showPosition, String type) {
        DAULogger.LogDByDebug("setIntersClose game: " + showPosition + "type: " + type);
        if (GAME_TIME_INTER_TYPE.equals(type)) {
            mTimeInter5CloseTime = System.currentTimeMillis();
        } else if (TIME_SHOW_INTERSTITIAL.equals(showPosition)) {
            mTimeInterCloseTime = System.currentTimeMillis();
        } else {
            mInterCloseTime = System.currentTimeMillis();
        }
    }

    /**
     * Position 0's config spaceTime wins when nonzero; otherwise the online interval is used.
     */
    private int getInterSpaceTime() {
        int configTime = (int) getInterConfigSpace(DAULocalConfig.ADS_TYPE_INTERS, 0);
        if (configTime != 0) {
            return configTime;
        }
        return getOnlineInterTime();
    }

    /**
     * The local InterstititalIntervalTime value (default 30) is passed as the fallback for the
     * online chapin_time_v2.
     */
    private int getOnlineInterTime() {
        int interlvl = ContantReader.getAdsContantValueInt("InterstititalIntervalTime", 30);
        return TypeUtil.ObjectToIntDef(BaseActivityHelper.getOnlineConfigParams(UserApp.curApp(), "chapin_time_v2"), interlvl);
    }

    /**
     * Home background wait: position 1's spaceTime, else the same online interval as ordinary
     * interstitials.
     */
    private int getHomeInterSpaceTime() {
        int configTime = (int) getInterConfigSpace(DAULocalConfig.ADS_TYPE_INTERS, 1);
        if (configTime != 0) {
            return configTime;
        }
        return getOnlineInterTime();
    }

    /**
     * Hot splash background wait: splash position 1's spaceTime, else the ordinary online
     * interstitial interval.
     */
    private int getHotSplashSpaceTime() {
        int configTime = (int) getSplashConfigSpace(DAULocalConfig.ADS_TYPE_SPLASH, 1);
        if (configTime != 0) {
            return configTime;
        }

        return getOnlineInterTime();
    }

    /**
     * Cross-placement spacing for an interstitial position: the config's interOtherItst when
     * nonzero, else OtherShowIntersTime, defaulting to 30. The config is cast to
     * DAUInterstitialConfig.
     */
    private int getTimeInterOtherTime(int position) {
        int otherTime = 0;
        DAUInterstitialConfig config = (DAUInterstitialConfig) DAUAdzManager.getInstance().getIntersConfig(DAULocalConfig.ADS_TYPE_INTERS, position);
        if (config != null) {
            otherTime = (int) config.interOtherItst;
        }

        if (otherTime != 0) {
            return otherTime;
        }

        return ContantReader.getAdsContantValueInt("OtherShowIntersTime", 30);
    }

    /**
     * Position 2 spacing for callers, defaulting to TimeShowIntersTime 100 when the config gives
     * 0. Neither argument is read.
     */
    public int getTimeInterSpaceTime(Context context, String showPosition) {
        int configTime = (int) getInterConfigSpace(DAULocalConfig.ADS_TYPE_INTERS, 2);
        if (configTime != 0) {
            return configTime;
        }

        return ContantReader.getAdsContantValueInt("TimeShowIntersTime", 100);
    }

    /**
     * Video position 0 is spaced from mVideoCloseTime, the same stamp that holds back
     * interstitials in canShowIntertitial. Without a config the spacing is 0.
     */
    public boolean canShowVideo(Context context) {
        DAUAdzBaseConfig baseConfig = DAUAdzManager.getInstance().getVideoConfig(DAULocalConfig.ADS_TYPE_VIDEO, 0);
        if (!canConfigLimit(baseConfig)) {
            return false;
        }
        int curInterval = (int) ((System.currentTimeMillis() - mVideoCloseTime) / 1000);
        int spaceTime = (int) getVideoConfigSpace(DAULocalConfig.ADS_TYPE_VIDEO, 0);
        DAULogger.LogDByDebug(String.format(Locale.ENGLISH, "视频的间隔时间：%d,服务器配置时间:%d", curInterval, spaceTime));
        return curInterval >= spaceTime;
    }

    /**
     * "home" selects the hot splash (position 1). Any other value selects the first splash, which
     * passes on the config limits alone.
     */
    public boolean canShowSplash(String showPosition) {
        //首开屏是否展示看配置
        boolean isHome = TextUtils.equals(showPosition, HOME_SHOW_INTERSTITIAL);
        int position = isHome ? 1 : 0;

        DAUAdzBaseConfig baseConfig = DAUAdzManager.getInstance().getSplashConfig(DAULocalConfig.ADS_TYPE_SPLASH, position);
        //活跃规则是否通过看配置
        boolean canShow = canConfigLimit(baseConfig);
        if (!canShow) {
            return false;
        }

        if(!isHome){
            //首开屏不受间隔限制
            return true;
        }

        // The hot splash is spaced from the last ordinary or home interstitial close using the
        // ordinary interval, then needs the background time from getHotSplashSpaceTime.
        int curInterval = (int) ((System.currentTimeMillis() - mInterCloseTime) / 1000);
        int interval = getInterSpaceTime();
        DAULogger.LogDByDebug(String.format(Locale.ENGLISH, "热开屏的间隔时间：%d,服务器配置时间:%d", curInterval, interval));
        if (curInterval < interval) {
            return false;
        }
        int spaceTime = getHotSplashSpaceTime();
        DAULogger.LogDByDebug(TAG + "canShowSplash spacetime : " + spaceTime);
        if (spaceTime == 0) {
            return true;
        }
        int homeInterval = (int) ((System.currentTimeMillis() - mHomeInterPauseTime) / 1000);
        //只考虑后台停留时间
        DAULogger.LogDByDebug(TAG + "canShowSplash homeInterval : " + homeInterval);
        return homeInterval >= spaceTime;
    }

    public void setVideoClose() {
        mVideoCloseTime = System.currentTimeMillis();
    }

    /**
     * Video position 1 is spaced from its own mInsertVideoCloseTime.
     */
    public boolean canShowInsertVideo(Context context) {
        DAUAdzBaseConfig baseConfig = DAUAdzManager.getInstance().getVideoConfig(DAULocalConfig.ADS_TYPE_VIDEO, 1);
        if (!canConfigLimit(baseConfig)) {
            return false;
        }
        int curInterval = (int) ((System.currentTimeMillis() - mInsertVideoCloseTime) / 1000);
        int spaceTime = (int) getVideoConfigSpace(DAULocalConfig.ADS_TYPE_VIDEO, 1);
        DAULogger.LogDByDebug(String.format(Locale.ENGLISH, "插页式视频的间隔时间：%d,服务器配置时间:%d", curInterval, spaceTime));
        return curInterval >= spaceTime;
    }

    public void setInsertVideoClose() {
        mInsertVideoCloseTime = System.currentTimeMillis();
    }


    /**
     * Banners have no spacing, only the config limits.
     */
    public boolean canShowBanner() {
        DAUAdzBaseConfig baseConfig = DAUAdzManager.getInstance().getConfig(DAULocalConfig.ADS_TYPE_BANNER);
        return canConfigLimit(baseConfig);
    }

    public boolean canShowNative(Context context) {
        DAUAdzBaseConfig baseConfig = DAUAdzManager.getInstance().getConfig(DAULocalConfig.ADS_TYPE_NATIVE);
        if (!canConfigLimit(baseConfig)) {
            return false;
        }

        int curInterval = (int) ((System.currentTimeMillis() - mNativeCloseTime) / 1000);
        int spaceTime = getNativeSpaceTime();
        DAULogger.LogDByDebug(String.format(Locale.ENGLISH, "信息流的间隔时间：%d,服务器配置时间:%d", curInterval, spaceTime));
        return curInterval >= spaceTime;
    }

    public void setNativeClose() {
        mNativeCloseTime = System.currentTimeMillis();
    }

    /**
     * The native config's spaceTime wins when nonzero. Otherwise online native_time is used, with
     * NativeIntervalTime (default 0) as fallback, so natives may have no spacing at all.
     */
    private int getNativeSpaceTime() {
        int configTime = (int) getConfigSpace(DAULocalConfig.ADS_TYPE_NATIVE);
        if (configTime != 0) {
            return configTime;
        }

        int nativeTime = ContantReader.getAdsContantValueInt("NativeIntervalTime", 0);
        return TypeUtil.ObjectToIntDef(BaseActivityHelper.getOnlineConfigParams(UserApp.curApp(), "native_time"), nativeTime);
    }

    /**
     * Shared gate used by every can* check, in this order: live-time delay, daily play-time delay,
     * then NumUtil's request cap. A null config leaves both delays at 0 and is still passed to
     * canBaseConfigReqMaxNum.
     */
    private boolean canConfigLimit(DAUAdzBaseConfig baseConfig) {
        float delayTime = 0,dayDelayTime = 0;
        if(baseConfig != null){
            delayTime = (float) baseConfig.delayTime;
            dayDelayTime = (float) baseConfig.dayDelayTime;
        }
        if (isShowDelay(delayTime)) {
            return false;
        }
        
        if (isShowDayDelay(dayDelayTime)) {
            return false;
        }
        
        if (!NumUtil.getInstance().canBaseConfigReqMaxNum(baseConfig)) {
            DAULogger.LogDByDebug(TAG + baseConfig.adzCode + " 受限不展示 ");
            return false;
        }
        return true;
    }

    /**
     * Only logs; background time is measured from pause alone.
     */
    public void resume() {
        DAULogger.LogDByDebug(TAG + " resume ");
    }

    /**
     * Stamps when the app went to the background; canHomeInterShow and canShowSplash read this
     * stamp.
     */
    public void pause() {
        DAULogger.LogDByDebug(TAG + " pause ");
        mHomeInterPauseTime = System.currentTimeMillis();
    }

}
