/*
 * Runs DAUSplashController and DAUHotSplashController on the zones the manager read from the test
 * assets, with ads and reports going through the local server that StandInSetup starts. Each test
 * checks the listener's event order or the reports the server received. waitFor is used where
 * answers come from other threads, and advance where only looper time matters. The tests that
 * clear StandInAds.URL_PROPERTY expect the slot to fail.
 */
package com.jh.controllers;

import static com.jh.controllers.Waits.advance;
import static com.jh.controllers.Waits.waitFor;
import static org.junit.Assert.assertEquals;


import com.jh.config.DAUSplashConfig;
import com.jh.configmanager.DAULocalConfig;
import com.jh.listenser.DAUSplashListener;
import com.jh.sdk.DAUAdzManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import standin.StandInAds;

/**
 * The splash and hot-splash slots from the zone config in the test assets, through the Baidu and
 * Meishu stand-ins and the local server.
 */
@RunWith(RobolectricTestRunner.class)
public class SplashSlotTest extends StandInSetup {
    final List<String> events = new ArrayList<>();

    DAUSplashListener listener() {
        return new DAUSplashListener() {
            public void onReceiveAdSuccess() { events.add("received"); }
            public void onReceiveAdFailed(String error) { events.add("failed"); }
            public void onShowAd() { events.add("shown"); }
            public void onClickAd() { events.add("clicked"); }
            public void onCloseAd() { events.add("closed"); }
        };
    }

    /**
     * A report matches only if it names the zone, has the platform id followed by "&" so that 11
     * does not match 112, and ends with the upType; reported("test_splash", 112, 10) is one such
     * check.
     */
    boolean reported(String zone, int platformId, int upType) {
        return server.reports().stream().anyMatch(report -> report.contains("adzId=" + zone)
                && report.contains("platformId=" + platformId + "&") && report.endsWith("upType=" + upType));
    }

    private void clickAndClose() {
        // Clicks the first view the ad put into the container, then runs 6000 ms of looper time,
        // after which the tests expect "closed".
        container.getChildAt(0).performClick();
        advance(6000);
    }

    private DAUSplashConfig splashZone(int position) {
        // The position picks the zone of that type; position 1 is test_hot_splash, as StartTest
        // checks.
        return (DAUSplashConfig) DAUAdzManager.getInstance().getSplashConfig(DAULocalConfig.ADS_TYPE_SPLASH, position);
    }

    @Test
    public void splashShowsItsFirstGroupAndClosesAfterAClick() throws Exception {
        new DAUSplashController(container, splashZone(0), activity, listener()).show();
        waitFor(() -> events.contains("shown"));
        clickAndClose();
        assertEquals(List.of("received", "shown", "clicked", "closed"), events);
    }

    @Test
    public void splashWithoutAdsTriesEachGroupThenFails() throws Exception {
        System.clearProperty(StandInAds.URL_PROPERTY);
        new DAUSplashController(container, splashZone(0), activity, listener()).show();
        waitFor(() -> events.contains("failed"));
        assertEquals(List.of("failed"), events);
        // Both platforms of the zone, 112 and 856, are expected to be reported with upType 10.
        waitFor(() -> reported("test_splash", 112, 10) && reported("test_splash", 856, 10));
    }

    @Test
    public void meishuSplashShowsItselfOnceLoaded() throws Exception {
        DAUSplashConfig zone = splashZone(0);
        // Keeps only the zone's second platform, copied into its own ArrayList rather than kept as
        // a view of the old list.
        zone.adPlatDistribConfigs = new ArrayList<>(zone.adPlatDistribConfigs.subList(1, 2));
        new DAUSplashController(container, zone, activity, listener()).show();
        waitFor(() -> events.contains("shown"));
        clickAndClose();
        assertEquals(List.of("received", "shown", "clicked", "closed"), events);
    }

    @Test
    public void hotSplashLoadsAheadShowsAndReloadsAfterClose() throws Exception {
        DAUHotSplashController hotSplash = new DAUHotSplashController(container, splashZone(1), activity, listener());
        hotSplash.load();
        waitFor(() -> events.contains("received"));
        hotSplash.show(container, null);
        waitFor(() -> events.contains("shown"));
        clickAndClose();
        // A fifth event is awaited because after the close the hot splash loads again and reports
        // a second "received".
        waitFor(() -> events.size() == 5);
        assertEquals(List.of("received", "shown", "clicked", "closed", "received"), events);
    }

    @Test
    public void hotSplashShowWithNothingLoadedFailsAndStartsALoad() throws Exception {
        System.clearProperty(StandInAds.URL_PROPERTY);
        DAUHotSplashController hotSplash = new DAUHotSplashController(container, splashZone(1), activity, listener());
        hotSplash.load();
        // Waits for the load to be reported with platform 0 and upType 9, then serves ads again,
        // so the show that follows finds nothing loaded.
        waitFor(() -> reported("test_hot_splash", 0, 9));
        System.setProperty(StandInAds.URL_PROPERTY, server.imageUrl());
        hotSplash.show(container, null);
        waitFor(() -> events.contains("received"));
        // The show fails first and then starts a load that now succeeds.
        assertEquals(List.of("failed", "received"), events);
    }
}
