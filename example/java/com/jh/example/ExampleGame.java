package com.jh.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.google.gson.Gson;
import com.jh.config.DAUAdPlatDistribConfig;
import com.jh.config.DAUSplashConfig;
import com.jh.configmanager.DAULocalConfig;
import com.jh.controllers.DAUHotSplashController;
import com.jh.controllers.DAUSplashController;
import com.jh.listenser.DAUSplashListener;
import com.jh.sdk.DAUAdzManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

import standin.StandInAds;
import standin.LocalAdServer;

/**
 * The example game: it ships example/assets (zone config and ads constants), starts the local
 * server that plays the ad networks and the report server, and plays its ad slots in an Activity.
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleGame {
    private LocalAdServer server;
    private Activity activity;
    private FrameLayout container;
    private final List<String> events = Collections.synchronizedList(new ArrayList<>());

    @Before
    public void startGame() throws Exception {
        server = new LocalAdServer(18080);
        System.setProperty(StandInAds.URL_PROPERTY, server.imageUrl());
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        container = new FrameLayout(activity);
        activity.setContentView(container);
    }

    @After
    public void stopGame() throws Exception {
        Thread.sleep(1000);
        System.out.println("== the report server received " + server.reports().size() + " reports");
        server.stop();
    }

    @Test
    public void play() {
        splash();
        hotSplash();
    }

    private void splash() {
        System.out.println("== splash slot");
        DAUSplashConfig config = (DAUSplashConfig) DAUAdzManager.getInstance().getSplashConfig(DAULocalConfig.ADS_TYPE_SPLASH, 0);
        new DAUSplashController(container, config, activity, listener("splash")).show();
        waitFor(() -> events.contains("splash shown"));
        clickAd();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        waitFor(() -> events.contains("splash closed"));

        System.out.println("== splash slot, second run: its only platform has no placement id");
        DAUSplashConfig broken = new Gson().fromJson(new Gson().toJson(config), DAUSplashConfig.class);
        DAUAdPlatDistribConfig platform = broken.adPlatDistribConfigs.get(0);
        platform.adIdVals = "baidu_app";
        broken.adPlatDistribConfigs = List.of(platform);
        new DAUSplashController(container, broken, activity, listener("splash2")).show();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis((long) (broken.skipOutTime * 1000)));
        waitFor(() -> events.contains("splash2 failed"));
    }

    private void hotSplash() {
        System.out.println("== hot splash slot");
        DAUSplashConfig config = (DAUSplashConfig) DAUAdzManager.getInstance().getSplashConfig(DAULocalConfig.ADS_TYPE_SPLASH, 1);
        DAUSplashListener listener = listener("hot");
        DAUHotSplashController hotSplash = new DAUHotSplashController(container, config, activity, listener);
        System.out.println("[game] loads ahead while the network has no ad");
        System.clearProperty(StandInAds.URL_PROPERTY);
        hotSplash.load();
        waitFor(() -> server.reports().stream().anyMatch(report -> report.contains("adzId=splash_hot") && report.endsWith("upType=9")));
        System.setProperty(StandInAds.URL_PROPERTY, server.imageUrl());
        System.out.println("[game] shows before anything loaded");
        hotSplash.show(container, listener);
        waitFor(() -> events.contains("hot received"));
        System.out.println("[game] shows again");
        hotSplash.show(container, listener);
        waitFor(() -> events.contains("hot shown"));
        clickAd();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        waitFor(() -> events.contains("hot closed") && events.stream().filter("hot received"::equals).count() == 2);
        System.out.println("[game] shows after the close");
        events.clear();
        hotSplash.show(container, listener);
        waitFor(() -> events.contains("hot shown"));
    }

    private void clickAd() {
        View ad = container.getChildAt(container.getChildCount() - 1);
        System.out.println("[game] clicks \"" + ad.getContentDescription() + "\"");
        ad.performClick();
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
        long end = System.currentTimeMillis() + 10_000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }
}
