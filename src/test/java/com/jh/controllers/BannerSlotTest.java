/*
 * Runs DAUBannerController over copies of the banner zone from the test assets, each cut down to
 * one waterfall platform or given a C2S bidder. It checks what shows in the container and which
 * reports reach the local server. Shows are counted through NumUtil, and reports by platform and
 * upType. waitFor, advance and idle from Waits drive the asynchronous loads and the timed close,
 * refresh and retry steps. Several tests read ShadowLog under the DAU-SDK tag for bid results and
 * adapter logs, and read adapter fields by reflection.
 */
package com.jh.controllers;

import static com.jh.controllers.Waits.advance;
import static com.jh.controllers.Waits.idle;
import static com.jh.controllers.Waits.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTFeedAd;
import com.google.gson.Gson;
import com.jh.config.DAUAdPlatDistribConfig;
import com.jh.config.DAUBannerConfig;
import com.jh.adapters.TTJHBannerAdapter;
import com.jh.adapters.TTJHNativeBannerAdapter;
import com.jh.configmanager.DAULocalConfig;
import com.jh.sdk.DAUAdzManager;
import com.jh.utils.NumUtil;
import com.jh.view.NativeBannerView;
import com.kwad.sdk.api.model.AdExposureFailedReason;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

import standin.StandInAds;

/**
 * The banner slot from the zone config in the test assets, through the network stand-ins and the
 * local server.
 */
@RunWith(RobolectricTestRunner.class)
public class BannerSlotTest extends StandInSetup {

    private static DAUBannerConfig zone() {
        // Returns the shared config object held by DAUAdzManager, so tests copy it before editing
        // it.
        return (DAUBannerConfig) DAUAdzManager.getInstance().getConfig(DAULocalConfig.ADS_TYPE_BANNER);
    }

    /** The test zone with one waterfall platform and no bidder. */
    private static DAUBannerConfig zoneOf(int platId, String adIdVals) {
        // A Gson round trip makes a deep copy, so changing platId, adIdVals or the bidders leaves
        // the shared zone untouched for other tests.
        DAUBannerConfig zone = new Gson().fromJson(new Gson().toJson(zone()), DAUBannerConfig.class);
        // The first waterfall entry takes the given platform id and ids.
        DAUAdPlatDistribConfig platform = zone.adPlatDistribConfigs.get(0);
        platform.platId = platId;
        platform.adIdVals = adIdVals;
        // An empty bidder list keeps C2S bidding out, so only the waterfall platform can fill the
        // slot.
        zone.bidPlatConfigs = new ArrayList<>();
        return zone;
    }

    private DAUBannerController show(DAUBannerConfig zone) {
        // The controller fills the fixture's container. show() only starts the request, so callers
        // wait for the result.
        DAUBannerController banner = new DAUBannerController(container, zone, activity);
        banner.show();
        return banner;
    }

    private static int shows(int platId) {
        // For platform 667 the key is test_banner_667_2.
        return NumUtil.getInstance().getNumCount("test_banner_" + platId + "_2");
    }

    private int reports(int platId, int upType) {
        // The trailing & after the platform id stops 729 from matching 72901. endsWith pins the
        // upType, so counting upType=1 does not pick up upType=10 reports.
        return (int) server.reports().stream().filter(report -> report.startsWith("report") && report.contains("test_banner")
                && report.contains("platformId=" + platId + "&") && report.endsWith("upType=" + upType)).count();
    }

    private static <T extends View> List<T> find(View view, Class<T> type) {
        // Walks the tree depth first, including the root, and returns matches in child order.
        List<T> found = new ArrayList<>();
        if (type.isInstance(view)) {
            found.add(type.cast(view));
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            found.addAll(find(((ViewGroup) view).getChildAt(i), type));
        }
        return found;
    }

    @Test
    public void aShownBannerIsClickedClosedAfterItsButtonShowsAndRefreshed() throws Exception {
        show(zoneOf(667, "gdt_app,gdt_banner"));
        waitFor(() -> shows(667) == 1);
        find(container, NativeBannerView.class).get(0).performClick();
        // A click on the banner view sends exactly one upType 4 report for 667.
        waitFor(() -> reports(667, 4) == 1);

        Button close = find(container, Button.class).get(0);
        // The close button is hidden at first and becomes visible once 3000 ms have been advanced.
        assertEquals(View.GONE, close.getVisibility());
        advance(3000);
        assertEquals(View.VISIBLE, close.getVisibility());
        close.performClick();
        waitFor(() -> container.getChildCount() == 0);

        // 16 s after closing there is still only the first show. By 17 s a second one arrives, so
        // the refresh falls in that last second.
        advance(16_000);
        assertEquals("not before the refresh time", 1, shows(667));
        advance(1000);
        waitFor(() -> shows(667) == 2);
    }

    private void assertLoadsAndShows(int platId, String adIdVals) throws Exception {
        DAUBannerController banner = show(zoneOf(platId, adIdVals));
        // Each network test waits for the first show, then checks that the controller's showing
        // adapter carries the configured platform id.
        waitFor(() -> shows(platId) == 1);
        assertEquals(platId, banner.getShowAdapter().getAdPlatId());
        String title = find(container, NativeBannerView.class).get(0).getBuilder().getTitle();
        // The title ends with the last comma-separated id: "mtg_app,mtg_key,mtg_unit" gives
        // mtg_unit, and "ks_app,7200001" gives 7200001.
        assertTrue(title, title.endsWith(adIdVals.substring(adIdVals.lastIndexOf(',') + 1)));
    }

    @Test
    public void baiduLoadsAndShows() throws Exception {
        assertLoadsAndShows(666, "baidu_app,baidu_banner");
    }

    @Test
    public void gdtLoadsAndShows() throws Exception {
        assertLoadsAndShows(667, "gdt_app,gdt_banner");
    }

    @Test
    public void jdLoadsAndShows() throws Exception {
        assertLoadsAndShows(727, "jd_app,jd_banner");
    }

    @Test
    public void ksLoadsAndShows() throws Exception {
        assertLoadsAndShows(720, "ks_app,7200001");
    }

    @Test
    public void mintegralLoadsAndShows() throws Exception {
        assertLoadsAndShows(821, "mtg_app,mtg_key,mtg_unit");
    }

    @Test
    public void ttNativeWithBannerLoadsAndShows() throws Exception {
        assertLoadsAndShows(682, "tt_app,tt_feed");
    }

    @Test
    public void ttjhBannerLoadsAndShows() throws Exception {
        assertLoadsAndShows(729, "tt_app,tt_banner");
    }

    @Test
    public void ttjhExpressBannerLoadsAndShows() throws Exception {
        assertLoadsAndShows(731, "tt_app,tt_express");
    }

    @Test
    public void ttjhNativeBannerLoadsAndShows() throws Exception {
        assertLoadsAndShows(732, "tt_app,tt_native");
    }

    @Test
    public void theTTJHBannerKeepsItsOwnTimesAndLogTagPerPlatform() {
        DAUBannerConfig zone = zone();
        // Each row holds platId, fail time and refresh time in ms. 729 and 72901 share 60000 and
        // 3600000, while 681 gets 8000 and 20000.
        int[][] expected = {{729, 60_000, 3_600_000}, {72901, 60_000, 3_600_000}, {681, 8_000, 20_000}};
        for (int[] platform : expected) {
            // Each row gets its own copy of the first waterfall entry, so setting platId leaves
            // the shared zone unchanged.
            DAUAdPlatDistribConfig plat = new Gson().fromJson(new Gson().toJson(zone.adPlatDistribConfigs.get(0)), DAUAdPlatDistribConfig.class);
            plat.platId = platform[0];
            TTJHBannerAdapter adapter = new TTJHBannerAdapter(container, activity, zone, plat, null);
            assertEquals(platform[1], adapter.getBannerFailTime());
            assertEquals(platform[2], adapter.getBannerRefreshTime());
            // onPause is called here only so that each adapter writes its log line.
            adapter.onPause();
        }
        List<String> logs = new ArrayList<>();
        ShadowLog.getLogsForTag("DAU-SDK").forEach(item -> logs.add(item.msg));
        // Each log line starts with the platform id. 681 logs as TTAd Express Banner rather than
        // TTJH Banner.
        assertTrue(logs.contains("729------TTJH Banner  onPause"));
        assertTrue(logs.contains("72901------TTJH Banner  onPause"));
        assertTrue(logs.contains("681------TTAd Express Banner  onPause"));
    }

    @Test
    public void ttEcpmIsScaledForTheShowPriceAndForTheC2SBid() throws Exception {
        // ECPM 250 gives showPrice=2.5 on the upType 3 report of waterfall 729, a division by 100.
        System.setProperty(StandInAds.ECPM_PROPERTY, "250");
        show(zoneOf(729, "tt_app,tt_banner"));
        waitFor(() -> server.reports().stream().anyMatch(report -> report.contains("platformId=729&")
                && report.contains("showPrice=2.5&") && report.endsWith("upType=3")));

        // At ECPM 80000, bidder 160 reports bidPrice=0.8 with upType 19, a division by 100000. It
        // then shows with showPrice=800.0, a division by 100. Baidu 666 is the waterfall in this
        // zone.
        System.setProperty(StandInAds.ECPM_PROPERTY, "80000");
        DAUBannerConfig zone = zoneOf(666, "baidu_app,baidu_banner");
        // The TypeToken makes Gson build the list elements as DAUBiddingConfig.
        zone.bidPlatConfigs = new Gson().fromJson("[{\"platformId\": 160, \"adIdVals\": \"tt_app,tt_bid\"}]",
                new com.google.gson.reflect.TypeToken<List<com.jh.config.DAUBiddingConfig>>() { }.getType());
        show(zone);
        waitFor(() -> server.reports().stream().anyMatch(report -> report.contains("platformId=160&")
                && report.contains("bidPrice=0.8&") && report.endsWith("upType=19")));
        waitFor(() -> server.reports().stream().anyMatch(report -> report.contains("platformId=160&")
                && report.contains("showPrice=800.0&") && report.endsWith("upType=3")));
    }

    @Test
    public void theTTJHBannerBuildsItsNativeBannerViewWhoseBoundViewsReportClicks() throws Exception {
        show(zoneOf(729, "tt_app,tt_banner"));
        waitFor(() -> shows(729) == 1);
        NativeBannerView view = find(container, NativeBannerView.class).get(0);
        // The adapter titles its view after the code id, here "TT ad tt_banner".
        assertEquals("TT ad tt_banner", view.getBuilder().getTitle());
        // A click on the first bound text view counts as an ad click (upType 4). The button then
        // sends upType 20.
        view.getTextViewList().get(0).performClick();
        waitFor(() -> reports(729, 4) == 1);
        find(container, Button.class).get(0).performClick();
        waitFor(() -> reports(729, 20) == 1);
    }

    @Test
    public void aTTNativeAdWithNoImageAndNoIconFailsItsRequest() throws Exception {
        // Loads a feed ad for tt_native straight from the TT SDK. Its images are then emptied and
        // its icon nulled by reflection.
        List<TTFeedAd> ads = new ArrayList<>();
        TTAdSdk.getAdManager().createAdNative(activity).loadFeedAd(new AdSlot.Builder().setCodeId("tt_native").build(),
                new TTAdNative.FeedAdListener() {
                    public void onError(int code, String message) { }
                    public void onFeedAdLoad(List<TTFeedAd> loaded) { ads.addAll(loaded); }
                });
        waitFor(() -> !ads.isEmpty());
        ReflectionHelpers.setField(ads.get(0), "images", new ArrayList<>());
        ReflectionHelpers.setField(ads.get(0), "icon", null);
        List<String> failures = new ArrayList<>();
        // The anonymous subclass records failure messages instead of reporting them.
        TTJHNativeBannerAdapter adapter = new TTJHNativeBannerAdapter(container, activity, zone(),
                zoneOf(732, "tt_app,tt_native").adPlatDistribConfigs.get(0), null) {
            @Override
            public void notifyRequestAdFail(String msg) {
                failures.add(msg);
            }
        };
        ((TTAdNative.FeedAdListener) ReflectionHelpers.getField(adapter, "feedAdListener")).onFeedAdLoad(ads);
        // The stripped ad is handed to the adapter's own feed listener, so only its checks run.
        // The message keeps its leading space.
        assertEquals(List.of(" image null"), failures);
    }

    @Test
    public void aFailedNetworkIsRequestedAgainAfterItsFailTime() throws Exception {
        // After the URL property is cleared, the test waits for baidu's upType 10 report before
        // timing the next request.
        System.clearProperty(StandInAds.URL_PROPERTY);
        show(zoneOf(666, "baidu_app,baidu_banner"));
        waitFor(() -> reports(666, 10) == 1);
        // 7000 ms later only the first request (upType 1) exists. The real 300 ms sleep gives
        // background threads time, so an early second request would be seen. At 8000 ms the second
        // request arrives.
        advance(7000);
        Thread.sleep(300);
        assertEquals(1, reports(666, 1));
        advance(1000);
        waitFor(() -> reports(666, 1) == 2);
    }

    @Test
    public void theC2SBidderTakesThePlaceAboveTheWaterfallPriceAndIsToldItLostBelowIt() throws Exception {
        // At ECPM 80000 KS (834) bids 0.8, above the GDT 667 waterfall, so KS takes the slot.
        System.setProperty(StandInAds.ECPM_PROPERTY, "80000");
        DAUBannerConfig zone = zoneOf(667, "gdt_app,gdt_banner");
        // Uses the bidders of the shared zone, which include KS 834.
        zone.bidPlatConfigs = zone().bidPlatConfigs;
        DAUBannerController banner = show(zone);
        waitFor(() -> shows(834) == 1);
        // Advancing, sleeping and idling give a late waterfall show the chance to appear before
        // the assertions run.
        advance(1000);
        Thread.sleep(300);
        idle();
        assertEquals(834, banner.getShowAdapter().getAdPlatId());
        List<NativeBannerView> views = find(container, NativeBannerView.class);
        assertEquals(1, views.size());
        assertTrue(views.get(0).getBuilder().getTitle().endsWith("8340001"));
        // KS is told it won at its own price, 0.8.
        assertTrue(bidResults().contains("KSNativeBannerAdapter receiveBidResult win: true price: 0.8 adnType: 0"));
        assertEquals("the waterfall banner that lost shows no more", 0, shows(667) + reports(667, 3));
        views.get(0).performClick();
        waitFor(() -> reports(834, 4) == 1);

        // At ECPM 20000 KS bids 0.2, below the waterfall's 0.5. It is told it lost at 0.5, and GDT
        // 667 shows instead, so KS stays at one show.
        System.setProperty(StandInAds.ECPM_PROPERTY, "20000");
        banner.show();
        waitFor(() -> bidResults().contains("KSNativeBannerAdapter receiveBidResult win: false price: 0.5 adnType: 1"));
        // 50000 is 0.5 in KS units, the same factor of 100000 that turned ECPM 80000 into 0.8.
        assertEquals("KS is told the winning price in its own unit", 50000, winEcpmToldToKs(banner));
        waitFor(() -> shows(667) == 1);
        assertEquals(667, banner.getShowAdapter().getAdPlatId());
        assertEquals(1, shows(834));
    }

    private static int winEcpmToldToKs(DAUBannerController banner) throws Exception {
        // Takes the KS adapter from the controller's C2S map under 834, then reads the exposure
        // failure reason recorded on its ad object.
        Object ad = ReflectionHelpers.getField(banner.mC2SAdapters.get(834), "mKsNativeAd");
        return ((AdExposureFailedReason) ReflectionHelpers.getField(ad, "exposureFailedReason")).winEcpm;
    }

    private static List<String> bidResults() {
        // Collects the DAU-SDK log messages that mention receiveBidResult, in the order they were
        // logged.
        List<String> results = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("DAU-SDK")) {
            if (item.msg.contains("receiveBidResult")) {
                results.add(item.msg);
            }
        }
        return results;
    }
}
