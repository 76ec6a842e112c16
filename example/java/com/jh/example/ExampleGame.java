/*
 * Drives the ad SDK inside one Robolectric Activity and prints what each ad slot does. Setup
 * starts a LocalAdServer, points the StandInAds image URL property at it, and fills the Activity
 * with a FrameLayout that every scene shows ads in. play() runs the scenes in a fixed order on
 * that shared SDK state. Scenes steer the networks through system properties, advance the main
 * looper's clock to pass configured times, and read progress from the reports the server received.
 * The splash listeners' events and the DAU-SDK log cursor are shared by all scenes.
 */
package com.jh.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.google.gson.Gson;
import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.mediation.bridge.custom.MediationCustomInitLoader;
import com.bytedance.sdk.openadsdk.mediation.bridge.custom.banner.MediationCustomBannerLoader;
import com.bytedance.sdk.openadsdk.mediation.custom.MediationCustomInitConfig;
import com.bytedance.sdk.openadsdk.mediation.custom.MediationCustomServiceConfig;
import com.jh.adapters.GDTAdApp;
import com.jh.adapters.GDTSplashZoomOutManager;
import com.jh.adapters.TTJHGdtAppAdapter;
import com.jh.adapters.TTJHKsAppAdapter;
import com.jh.adapters.TTJHKsCustomerBannerAdapter;
import com.jh.adapters.customer.JDTCustomerBannerAdapter;
import com.jh.config.DAUAdPlatDistribConfig;
import com.jh.config.DAUBannerConfig;
import com.jh.config.DAUSplashConfig;
import com.jh.configmanager.DAULocalConfig;
import com.jh.controllers.DAUBannerController;
import com.jh.controllers.DAUHotSplashController;
import com.jh.controllers.DAUSplashController;
import com.jh.listenser.DAUSplashListener;
import com.jh.sdk.DAUAdzManager;
import com.jh.utils.AdsUtil;
import com.jh.view.NativeBannerView;
import com.qq.e.ads.splash.SplashAD;
import com.weltaria.common.onlinetime.DBTOnlineTimeAgent;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.stream.Collectors;

import standin.StandInAds;
import standin.LocalAdServer;

/**
 * The example game: it ships example/assets (zone config and ads constants), starts the local
 * server that plays the ad networks and the report server, and plays its ad slots in an Activity.
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = {"com.jh.utils"})
public class ExampleGame {
    private LocalAdServer server;
    private Activity activity;
    private FrameLayout container;
    // Holds "<slot> <event>" strings added by the splash listeners; splash and hotSplash wait on
    // exact entries, and hotSplash clears it between its runs.
    private final List<String> events = Collections.synchronizedList(new ArrayList<>());

    @Before
    public void startGame() throws Exception {
        // AdsUtil reads the clock that the example advances; it starts at now.
        SystemClock.setCurrentTimeMillis(System.currentTimeMillis());
        // The server must be up before the Activity starts, so the SDK's first requests and
        // reports can reach it.
        server = new LocalAdServer(18080);
        // Scenes clear this property to play networks with no ad and set it back to the same URL
        // afterwards.
        System.setProperty(StandInAds.URL_PROPERTY, server.imageUrl());
        // setup() takes the Activity through create, start and resume.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        container = new FrameLayout(activity);
        activity.setContentView(container);
    }

    @After
    public void stopGame() throws Exception {
        // Gives reports still on their way time to reach the server before they are counted and
        // the server stops.
        Thread.sleep(1000);
        System.out.println("== the report server received " + server.reports().size() + " reports");
        server.stop();
    }

    @Test
    public void play() {
        // Order matters: start reads logs written during startup, and gates counts on the online
        // time the earlier scenes played.
        start();
        splash();
        hotSplash();
        banner();
        customNetworks();
        gates();
        gdtSplashWindow();
    }

    /**
     * The example plays the TT mediation SDK's part: it loads the project's custom networks as the
     * mediation does and shows their banners.
     */
    private void customNetworks() {
        System.out.println("== the TT mediation's custom networks");
        for (MediationCustomInitLoader init : List.of(new TTJHGdtAppAdapter(), new TTJHKsAppAdapter())) {
            String name = init.getClass().getSimpleName();
            init.setHostListener((event, args) -> System.out.println("[host] " + name + " " + event));
            // The init config's id is chosen from the class name, so TTJHGdtAppAdapter gets
            // "gdt_app" and TTJHKsAppAdapter gets "ks_app".
            init.initializeADN(activity, new MediationCustomInitConfig(name.contains("Gdt") ? "gdt_app" : "ks_app"), new HashMap<>());
            // waitFor throws after ten seconds if a network never reports its init as done, which
            // stops the whole run.
            waitFor(init::isInitSuccess);
            System.out.println("[host] " + name + " initialised, SDK version " + init.getNetworkSdkVersion());
        }
        // This bid is read by the banners loaded below; the bidding slot prints it as its price.
        System.setProperty(StandInAds.ECPM_PROPERTY, "60000");
        customBanner(new TTJHKsCustomerBannerAdapter(), "8200001", 1);
        customBanner(new JDTCustomerBannerAdapter(), "jd_custom_slot", 0);
        System.out.println("[host] a slot id with no child config:");
        // The load is still waited on, so this slot must load like the others or the run times
        // out.
        customBanner(new TTJHKsCustomerBannerAdapter(), "8209999", 0);
    }

    private void customBanner(MediationCustomBannerLoader loader, String slotId, int biddingType) {
        String name = loader.getClass().getSimpleName() + " (" + slotId + ")";
        // The current report count marks where this banner's reports begin, so the list printed at
        // the end holds only its own reports.
        int reports = server.reports().size();
        loader.setHostListener((event, args) -> System.out.println("[host] " + name + " " + event + " " + Arrays.toString(args)));
        loader.loadCustomAd(activity, new AdSlot.Builder().setCodeId(slotId).build(), new MediationCustomServiceConfig(slotId, biddingType));
        waitFor(loader::isLoadSuccess);
        System.out.println("[host] " + name + " loaded" + (biddingType == 1 ? ", price " + loader.getBiddingPrice() : ""));
        container.removeAllViews();
        // Adding the view to the container triggers the show, which is why the show count is
        // awaited next.
        container.addView(loader.getAdView());
        waitFor(() -> loader.getShowCount() == 1);
        loader.getAdView().performClick();
        loader.getAdView().performClick();
        // Both clicks must be counted; a loader that counts a repeat click only once makes this
        // wait time out.
        waitFor(() -> loader.getClickCount() == 2);
        System.out.println("[host] " + name + " shown and clicked twice");
        loader.onDestroy();
        container.removeAllViews();
        System.out.println("[host] " + name + " destroyed");
        try {
            // Lets reports sent after the destroy reach the server before they are sliced out.
            Thread.sleep(500);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
        // Slices from the count taken at the start, which works as long as reports() only grows by
        // appending.
        List<String> sent = server.reports().subList(reports, server.reports().size());
        System.out.println("[host] reports with isSubPlat 7 for " + name + ": "
                + sent.stream().filter(report -> report.startsWith("report") && report.contains("isSubPlat=7"))
                .map(report -> report.replaceAll(".*upType=(\\d+).*", "$1")).collect(Collectors.toList()));
    }

    private void play(int seconds) {
        // idleFor moves the looper clock forward and runs every task due within that span, so
        // timed gates and the online timer see the time pass.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
        System.out.println("[game] plays " + seconds + " s (played " + DBTOnlineTimeAgent.instance().getLiveTimeSp() + " s in all)");
    }

    private static void gate(String what, boolean answer) {
        System.out.println("[gate] " + what + ": " + answer);
    }

    private void gates() {
        System.out.println("== show gates");
        // AdsUtil is a single shared instance, so each close recorded here changes later answers
        // in this scene.
        AdsUtil gates = AdsUtil.getInstance();
        gate("interstitial", gates.canShowIntertitial(activity, "level", "0"));
        // Each block asks the gate, records a close, asks again at once, then plays past the space
        // time and asks a third time.
        gates.setIntersClose("level", "0");
        gate("interstitial right after its close", gates.canShowIntertitial(activity, "level", "0"));
        play(30);
        gate("interstitial after its space time (30 s)", gates.canShowIntertitial(activity, "level", "0"));

        gate("home interstitial", gates.canShowIntertitial(activity, "home", "0"));
        gates.setIntersClose("home", "0");
        gate("home interstitial right after its close", gates.canShowIntertitial(activity, "home", "0"));
        play(30);
        gate("home interstitial after the space time (30 s)", gates.canShowIntertitial(activity, "home", "0"));

        // Type "1" is asked and closed separately from type "0" on the same "level" position, with
        // its own space time.
        gate("game-time interstitial (type 1)", gates.canShowIntertitial(activity, "level", "1"));
        gates.setIntersClose("level", "1");
        gate("game-time interstitial right after its close", gates.canShowIntertitial(activity, "level", "1"));
        play(50);
        gate("game-time interstitial after its space time (50 s)", gates.canShowIntertitial(activity, "level", "1"));

        gate("video (held back until 8 minutes of play)", gates.canShowVideo(activity));
        // Plays exactly up to 480 s of total online time; with 120 s already played, this plays
        // 360 s.
        play(480 - Integer.parseInt(DBTOnlineTimeAgent.instance().getLiveTimeSp()));
        gate("video", gates.canShowVideo(activity));
        gates.setVideoClose();
        gate("video right after its close", gates.canShowVideo(activity));
        gate("insert video", gates.canShowInsertVideo(activity));
        gates.setInsertVideoClose();
        gate("insert video right after its close", gates.canShowInsertVideo(activity));
        play(30);
        gate("video after its space time (30 s)", gates.canShowVideo(activity));
        gate("insert video after its space time (20 s)", gates.canShowInsertVideo(activity));

        gate("native", gates.canShowNative(activity));
        gates.setNativeClose();
        gate("native right after its close", gates.canShowNative(activity));
        play(15);
        gate("native after its space time (15 s)", gates.canShowNative(activity));

        gate("hot splash", gates.canShowSplash("home"));
        System.out.println("[game] goes to the background");
        // pause() starts the background time that the hot splash gate checks after resume().
        gates.pause();
        gate("hot splash right after the pause", gates.canShowSplash("home"));
        // Advances the clock without play(), so nothing is printed while the game is in the
        // background.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        gates.resume();
        System.out.println("[game] comes back after the background time (60 s)");
        gate("hot splash", gates.canShowSplash("home"));

        gate("banner, once the banner zone's requests of today reached its limit (\"10,0,0,0\")", gates.canShowBanner());
        gate("personalised ads (show_personalizedad_list=1, show_personalizedad_sdk=1, nothing saved)", gates.getOpenPersonalized());
    }

    private void gdtSplashWindow() {
        System.out.println("== GDT splash window");
        // Called first with no splash info set, so the logs show what the window does when there
        // is nothing to hand over.
        GDTAdApp.getInstance().showGDTVSplashWindow(activity);
        printLogs("GDT VSplash");
        System.out.println("[game] its splash screen hands a shown GDT splash over");
        ImageView splashView = new ImageView(activity);
        container.addView(splashView);
        // The 3 given here is the close time the removal check below waits out.
        GDTSplashZoomOutManager.getInstance().setSplashInfo(new SplashAD(), splashView, 3);
        GDTAdApp.getInstance().showGDTVSplashWindow(activity);
        ViewGroup window = GDTSplashZoomOutManager.getInstance().getZoomViewContainer();
        System.out.println("[game] small window shown: " + (window.getParent() != null) + ", holding the splash: " + (splashView.getParent() == window));
        // Two steps run the timed tasks in order: first a short delay, then the full 3 s close
        // time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        printLogs("GDT VSplash");
        System.out.println("[game] small window removed after its close time (3 s): " + (window.getParent() == null));
    }

    // Cursor into the DAU-SDK log list; printLogs moves it past every entry it scans, so an entry
    // that did not match one call's text is never printed by a later call.
    private int logsPrinted = 0;

    private void printLogs(String text) {
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("DAU-SDK");
        for (; logsPrinted < logs.size(); logsPrinted++) {
            if (logs.get(logsPrinted).msg.contains(text)) {
                System.out.println("[log] " + logs.get(logsPrinted).msg.trim());
            }
        }
    }

    private void start() {
        System.out.println("== the SDK's start initialised these networks");
        // Reads the whole log from the start and leaves the printLogs cursor alone.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("DAU-SDK")) {
            if (item.msg.contains("initApp appid") || item.msg.contains("initBidAppPlatID appid")) {
                System.out.println("[start] " + item.msg.trim());
            }
        }
    }

    private void banner() {
        System.out.println("== banner slot: the waterfall's Baidu (0.5) shows itself, the C2S bidder KS 834 bids 0.8");
        gate("banner", AdsUtil.getInstance().canShowBanner());
        // The bid for this round; it must beat the waterfall's price for bidder 834 to win.
        System.setProperty(StandInAds.ECPM_PROPERTY, "80000");
        DAUBannerConfig config = (DAUBannerConfig) DAUAdzManager.getInstance().getConfig(DAULocalConfig.ADS_TYPE_BANNER);
        DAUBannerController banner = new DAUBannerController(container, config, activity);
        banner.show();
        // Waits until the shown adapter is plat 834, the bidder, not just until any banner shows.
        waitFor(() -> banner.getShowAdapter() != null && banner.getShowAdapter().getAdPlatId() == 834);
        printBanner(banner);
        clickAndClose(banner);

        System.out.println("== banner slot: the refresh is a new round, where the bidder bids 0.2 and the waterfall wins");
        System.setProperty(StandInAds.ECPM_PROPERTY, "20000");
        // Advancing by the config's refresh time starts the next round with the lower bid set
        // above.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds((long) config.refreshTime));
        // The count of banner_main bid price reports includes the first round's, so three or more
        // means the refresh round has bid too.
        waitFor(() -> banner.getShowAdapter() != null && reportCount("upType=19") >= 3);
        printBanner(banner);

        System.out.println("== banner slot: the networks have no ad");
        banner.close();
        System.clearProperty(StandInAds.URL_PROPERTY);
        // Baseline of banner request reports; the retry check below counts only requests made
        // after it.
        int requests = reportCount("upType=1");
        banner.show();
        // Two request-fail reports mean the networks answered with no ad while the URL property
        // was cleared.
        waitFor(() -> reportCount("upType=10") >= 2);
        System.out.println("[game] the fail time passes");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds((long) config.failTime));
        // More than two new requests after the fail time shows the controller requested the
        // networks again.
        waitFor(() -> reportCount("upType=1") > requests + 2);
        System.out.println("[game] the networks were requested again: " + (reportCount("upType=1") - requests) + " requests");
        banner.close();
        System.setProperty(StandInAds.URL_PROPERTY, server.imageUrl());

        System.out.println("== banner slot: the TT networks, one per run");
        for (int platId : new int[]{682, 729, 731}) {
            // A Gson round trip deep-copies the config, so removeIf below changes only this run
            // and not the config the SDK holds.
            DAUBannerConfig run = new Gson().fromJson(new Gson().toJson(config), DAUBannerConfig.class);
            run.adPlatDistribConfigs.removeIf(platform -> platform.platId != platId);
            // No bidders, so the single waterfall platform left is the one expected to show.
            run.bidPlatConfigs = new ArrayList<>();
            playBannerRun(run);
        }
        System.out.println("== banner slot: the TT native bidder 162 (0.8 at its rate) against the TT express waterfall (0.3)");
        System.setProperty(StandInAds.ECPM_PROPERTY, "160000");
        DAUBannerConfig run = new Gson().fromJson(new Gson().toJson(config), DAUBannerConfig.class);
        run.adPlatDistribConfigs.removeIf(platform -> platform.platId != 731);
        // Keeps the waterfall's 731 and only bidder 162, so playBannerRun expects 162 to show.
        run.bidPlatConfigs.removeIf(bidder -> bidder.platformId != 162);
        playBannerRun(run);
    }

    private void playBannerRun(DAUBannerConfig run) {
        DAUBannerController banner = new DAUBannerController(container, run, activity);
        int shows = reportCount("upType=3");
        banner.show();
        // A run with bidders expects its first bidder to win, else its first waterfall platform.
        int expected = run.bidPlatConfigs.isEmpty() ? run.adPlatDistribConfigs.get(0).platId : run.bidPlatConfigs.get(0).platformId;
        // Also waits for a new banner show report, so the show has been reported before clicking.
        waitFor(() -> banner.getShowAdapter() != null && banner.getShowAdapter().getAdPlatId() == expected && reportCount("upType=3") > shows);
        printBanner(banner);
        clickAndClose(banner);
        banner.close();
    }

    private void clickAndClose(DAUBannerController banner) {
        int clicks = reportCount("upType=4");
        System.out.println("[game] clicks the banner");
        // Buttons are excluded because they are the close buttons; the first other visible view
        // with a click listener inside the banner gets the click.
        findViews(findViews(container, NativeBannerView.class).get(0), View.class).stream()
                .filter(view -> view.hasOnClickListeners() && !(view instanceof Button)).findFirst().get().performClick();
        waitFor(() -> reportCount("upType=4") > clicks);
        // Lets two seconds of posted work run between the click and the close.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        System.out.println("[game] clicks the close button");
        // Takes the first visible Button in the container as the close button.
        findViews(container, Button.class).get(0).performClick();
        // The banner counts as closed only once the container holds no views.
        waitFor(() -> container.getChildCount() == 0);
        System.out.println("[game] the banner is closed");
    }

    private void printBanner(DAUBannerController banner) {
        // Prints only the receiveBidResult lines logged since the last printLogs call.
        printLogs("receiveBidResult");
        System.out.println("[game] banner shown: " + banner.getShowAdapter().getClass().getSimpleName() + " (" + banner.getShowAdapter().getAdPlatId() + ")");
        NativeBannerView.Builder shown = findViews(container, NativeBannerView.class).get(0).getBuilder();
        System.out.println("[game] banner texts: title \"" + shown.getTitle() + "\", description \"" + shown.getDescription()
                + "\", call to action \"" + shown.getCtaText() + "\"");
    }

    private int reportCount(String upType) {
        // A report matches only if the upType ends it or is followed by "&", so "upType=1" counts
        // neither "upType=10" nor "upType=19".
        return (int) server.reports().stream().filter(report -> report.startsWith("report") && report.contains("banner_main")
                && (report.endsWith(upType) || report.contains(upType + "&"))).count();
    }

    // Depth-first search that includes the root; a matching view is kept only if visible itself,
    // but an invisible group is still searched, so its visible children are found.
    private static <T extends View> List<T> findViews(View view, Class<T> type) {
        List<T> found = new ArrayList<>();
        if (type.isInstance(view) && view.getVisibility() == View.VISIBLE) {
            found.add(type.cast(view));
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                found.addAll(findViews(((ViewGroup) view).getChildAt(i), type));
            }
        }
        return found;
    }

    private void splash() {
        System.out.println("== splash slot");
        // The second argument chooses the splash config: 0 here, 1 for the hot splash.
        DAUSplashConfig config = (DAUSplashConfig) DAUAdzManager.getInstance().getSplashConfig(DAULocalConfig.ADS_TYPE_SPLASH, 0);
        new DAUSplashController(container, config, activity, listener("splash")).show();
        waitFor(() -> events.contains("splash shown"));
        clickAd();
        // Six seconds of clock let the splash finish and close.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        waitFor(() -> events.contains("splash closed"));

        System.out.println("== splash slot, second run: its only platform has no placement id");
        // A Gson copy, so the edits below leave the first run's config untouched.
        DAUSplashConfig broken = new Gson().fromJson(new Gson().toJson(config), DAUSplashConfig.class);
        DAUAdPlatDistribConfig platform = broken.adPlatDistribConfigs.get(0);
        platform.adIdVals = "baidu_app";
        // A one-platform list, so no other platform can fill once this one fails.
        broken.adPlatDistribConfigs = List.of(platform);
        new DAUSplashController(container, broken, activity, listener("splash2")).show();
        // skipOutTime is in seconds; advancing by it lets the controller give up and report the
        // failure.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis((long) (broken.skipOutTime * 1000)));
        waitFor(() -> events.contains("splash2 failed"));
    }

    private void hotSplash() {
        System.out.println("== hot splash slot");
        DAUSplashConfig config = (DAUSplashConfig) DAUAdzManager.getInstance().getSplashConfig(DAULocalConfig.ADS_TYPE_SPLASH, 1);
        DAUSplashListener listener = listener("hot");
        DAUHotSplashController hotSplash = new DAUHotSplashController(container, config, activity, listener);
        System.out.println("[game] loads ahead while the network has no ad");
        // With the URL cleared the network has no ad, so the load ahead fails.
        System.clearProperty(StandInAds.URL_PROPERTY);
        hotSplash.load();
        // Waits for the splash_hot zone's report with upType 9 before restoring the URL.
        waitFor(() -> server.reports().stream().anyMatch(report -> report.contains("adzId=splash_hot") && report.endsWith("upType=9")));
        System.setProperty(StandInAds.URL_PROPERTY, server.imageUrl());
        System.out.println("[game] shows before anything loaded");
        // Nothing is loaded yet, so this show has to load first; the wait is for the receive, not
        // the show.
        hotSplash.show(container, listener);
        waitFor(() -> events.contains("hot received"));
        System.out.println("[game] shows again");
        hotSplash.show(container, listener);
        waitFor(() -> events.contains("hot shown"));
        clickAd();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        // Two receives are needed: one from the first show's load and one from the second show.
        waitFor(() -> events.contains("hot closed") && events.stream().filter("hot received"::equals).count() == 2);
        System.out.println("[game] shows after the close");
        // Cleared so the waits below cannot be met by events from the earlier runs.
        events.clear();
        hotSplash.show(container, listener);
        waitFor(() -> events.contains("hot shown"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        waitFor(() -> events.contains("hot closed"));
        hotSplash.remove();
    }

    private void clickAd() {
        // The ad view is taken to be the last child the splash added to the container.
        View ad = container.getChildAt(container.getChildCount() - 1);
        System.out.println("[game] clicks \"" + ad.getContentDescription() + "\"");
        ad.performClick();
        // Runs the work the click posted to the main looper before the scene goes on.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private DAUSplashListener listener(String slot) {
        return new DAUSplashListener() {
            @Override
            public void onReceiveAdSuccess() {
                print(slot + " received");
            }

            @Override
            public void onReceiveAdFailed(String error) {
                print(slot + " failed (" + error + ")");
                // The entry with the error text cannot match an exact contains() check, so this
                // plain entry is added for the waits.
                events.add(slot + " failed");
            }

            @Override
            public void onShowAd() {
                print(slot + " shown");
            }

            @Override
            public void onClickAd() {
                print(slot + " clicked");
            }

            @Override
            public void onCloseAd() {
                print(slot + " closed");
            }
        };
    }

    private void print(String event) {
        events.add(event);
        System.out.println("[listener] " + event);
    }

    /**
     * Runs the main looper until the condition holds, for at most ten seconds of real time.
     */
    private static void waitFor(BooleanSupplier condition) {
        // Ten seconds of real time: idle() below runs due tasks without moving the looper clock,
        // so this limit never waits out configured times.
        long end = System.currentTimeMillis() + 10_000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            shadowOf(Looper.getMainLooper()).idle();
            try {
                // The short sleep gives threads off the main looper, such as network calls, time
                // to deliver their results.
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }
}
