/*
 * Checks when AdsUtil lets each ad kind show, against the zones the manager read from the test
 * assets. setUp resets the play-time agent and the AdsUtil singleton, and sets the Robolectric
 * clock to real time so each test starts fresh. advance then moves looper time, which in
 * Robolectric's paused looper also moves SystemClock. This lets tests cross each wait exactly at
 * the second. Each close setter starts a wait that the matching can-show check then enforces.
 */
package com.jh.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;

import com.jh.config.DAUAdzBaseConfig;
import com.jh.configmanager.DAULocalConfig;
import com.jh.sdk.DAUAdzManager;
import com.weltaria.common.BaseActivityHelper;
import com.weltaria.common.ContantReader;
import com.weltaria.common.UserApp;
import com.weltaria.common.onlinetime.DBTOnlineTimeAgent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.time.Duration;
import java.util.Properties;

/**
 * The show gates of AdsUtil against the zones of the test assets. AdsUtil is instrumented so that
 * its clock is the one the test advances, set to now before the game starts.
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = {"com.jh.utils"})
public class GatesTest {
    private AdsUtil gates;
    private Activity activity;

    @Before
    public void setUp() throws Exception {
        // As in a new process, the play-time agent holds no counted stretch; the clock is at now.
        Field countFrom = DBTOnlineTimeAgent.class.getDeclaredField("countFrom");
        // countFrom is set to 0 through reflection so no counted stretch of play carries over from
        // an earlier test.
        countFrom.setAccessible(true);
        countFrom.set(DBTOnlineTimeAgent.instance(), 0L);
        // The clock starts at the real current time instead of Robolectric's default.
        SystemClock.setCurrentTimeMillis(System.currentTimeMillis());
        // Dropping the singleton makes getInstance build a new AdsUtil against the reset clock.
        AdsUtil.instance = null;
        gates = AdsUtil.getInstance();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    private static void advance(int seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    private static DAUAdzBaseConfig zone(int adType, int position) {
        return DAUAdzManager.getInstance().getSplashConfig(adType, position);
    }

    private boolean inters(String position, String type) {
        return gates.canShowIntertitial(activity, position, type);
    }

    @Test
    public void theInterstitialClosesAfterItsCloseUntilItsSpaceTimeHasPassed() {
        // With no play time counted, the interstitial is refused; one second of play opens it.
        assertFalse("no play time yet", inters("level", "0"));
        advance(1);
        assertTrue(inters("level", "0"));
        gates.setIntersClose("level", "0");
        // The asset's spaceTime is 30 s: the interstitial is still shut 29 s after the close and
        // opens at 30.
        advance(29);
        assertFalse(inters("level", "0"));
        advance(1);
        assertTrue(inters("level", "0"));
    }

    @Test
    public void theVideoAndTheInsertVideoCloseForTheirOwnSpaceTimes() {
        assertTrue(gates.canShowVideo(activity) && gates.canShowInsertVideo(activity));
        gates.setVideoClose();
        gates.setInsertVideoClose();
        assertFalse(gates.canShowVideo(activity) || gates.canShowInsertVideo(activity));
        // At 20 s the insert video is open but the video is not; the video opens at 30 s.
        advance(20);
        assertFalse(gates.canShowVideo(activity));
        assertTrue(gates.canShowInsertVideo(activity));
        advance(10);
        assertTrue(gates.canShowVideo(activity));
    }

    @Test
    public void theHotSplashWaitsForItsBackgroundTimeAfterPauseAndTheColdOneDoesNot() {
        assertTrue(gates.canShowSplash("home"));
        // After pause, the "home" position is refused for 60 s while "launch" stays open.
        gates.pause();
        assertFalse(gates.canShowSplash("home"));
        assertTrue(gates.canShowSplash("launch"));
        advance(59);
        assertFalse(gates.canShowSplash("home"));
        advance(1);
        assertTrue(gates.canShowSplash("home"));
    }

    @Test
    public void theNativeClosesForTheConstantWhenNeitherConfigNorOnlineParameterSetsATime() {
        assertTrue(gates.canShowNative(activity));
        gates.setNativeClose();
        // With no time from config or online parameter, the wait is 45 s: shut at 44, open at 45.
        advance(44);
        assertFalse(gates.canShowNative(activity));
        advance(1);
        assertTrue(gates.canShowNative(activity));
    }

    @Test
    public void theBannerWaitsForItsDelayInMinutesOfPlayAndStopsAtTheZonesRequestLimit() {
        DAUAdzBaseConfig banner = DAUAdzManager.getInstance().getConfig(DAULocalConfig.ADS_TYPE_BANNER);
        // delayTime 0.5 counts minutes of play, so the banner is shut at 29 s and opens at 30 s.
        banner.delayTime = 0.5;
        banner.dayDelayTime = 0.25;
        assertFalse(gates.canShowBanner());
        advance(29);
        assertFalse(gates.canShowBanner());
        advance(1);
        assertTrue(gates.canShowBanner());

        // The first number limits the count under 1_test_banner_all_0: one count still allows the
        // banner, and a second reaches the limit of 2.
        banner.timesLimit = "2,0,0,0";
        NumUtil.getInstance().setNumCount("1_test_banner_all_0");
        assertTrue(gates.canShowBanner());
        NumUtil.getInstance().setNumCount("1_test_banner_all_0");
        assertFalse(gates.canShowBanner());
    }

    @Test
    public void eachInterstitialPositionIsRoutedToItsOwnTimes() {
        advance(1);
        // The "time" position ignores its own close but holds "level" back for 20 s.
        gates.setIntersClose("time", "0");
        assertTrue("the time position does not wait for its own close", inters("time", "0"));
        assertFalse("the others wait for its interOtherItst", inters("level", "0"));
        advance(20);
        assertTrue(inters("level", "0"));

        gates.setIntersClose("home", "1");
        // After closing "home" with type "1", that pair stays shut for 50 s, while "time" is open
        // again after 25 s.
        assertFalse("type 1 goes before the position", inters("home", "1"));
        advance(25);
        assertTrue(inters("time", "0"));
        assertFalse(inters("home", "1"));
        advance(25);
        assertTrue(inters("home", "1"));

        gates.setIntersClose("home", "0");
        // Closing "home" with type "0" shuts "level" and also the "home" splash.
        assertFalse("home shares the normal close time", inters("level", "0"));
        assertFalse("the hot splash waits for it too", gates.canShowSplash("home"));
    }

    @Test
    public void anInterstitialWithoutSpaceTimeFallsBackToTheOnlineParameter() {
        // With the zone's spaceTime at 0, the wait after the close is 35 s: shut at 34, open at
        // 35.
        zone(DAULocalConfig.ADS_TYPE_INTERS, 0).spaceTime = 0;
        advance(1);
        gates.setIntersClose("level", "0");
        advance(34);
        assertFalse(inters("level", "0"));
        advance(1);
        assertTrue(inters("level", "0"));
    }

    private boolean personalized(String list, String sdk, String saved) throws Exception {
        // Calls the private asset reader for the online parameters and sets the two switches on
        // the Properties object it returns.
        Method read = ContantReader.class.getDeclaredMethod("readAssetProperties", android.content.Context.class, String.class);
        read.setAccessible(true);
        Properties online = (Properties) read.invoke(null, UserApp.curApp(), BaseActivityHelper.ONLINE_PARAMS_FILE);
        online.setProperty("show_personalizedad_list", list);
        online.setProperty("show_personalizedad_sdk", sdk);
        // The saved user answer is stored under show_personalizedad in dbt_common_sp.
        UserApp.curApp().getSharedPreferences("dbt_common_sp", android.content.Context.MODE_PRIVATE).edit().putString("show_personalizedad", saved).commit();
        // A new AdsUtil reads the changed values; of the four cases, only lists "1", sdk "1" and
        // saved "0" return false.
        AdsUtil.instance = null;
        return AdsUtil.getInstance().getOpenPersonalized();
    }

    @Test
    public void personalisedAdsAreOffOnlyWhenBothSwitchesAreOnAndTheUserSaidNo() throws Exception {
        assertFalse(personalized("1", "1", "0"));
        assertTrue(personalized("1", "1", "2"));
        assertTrue(personalized("0", "1", "0"));
        assertTrue(personalized("1", "0", "0"));
        // Clears the log so only what follows is counted: repeated calls on one instance log
        // nothing to DBT-Statistic, and rebuilding with personalised ads off logs once.
        ShadowLog.clear();
        AdsUtil once = AdsUtil.getInstance();
        once.getOpenPersonalized();
        once.getOpenPersonalized();
        assertEquals(0, ShadowLog.getLogsForTag("DBT-Statistic").size());
        personalized("1", "1", "0");
        assertEquals(1, ShadowLog.getLogsForTag("DBT-Statistic").size());
    }
}
