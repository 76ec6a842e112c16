/*
 * Lets the tests play the part of a splash network for the controller. register resets the static
 * switches and adds this class to the manager's "splash" adapter list. Each constructed instance
 * is filed in created by platId, and tests fetch it with get to call its notify methods and read
 * its counters. plat and zone build the configs the controller reads, and both use the zone id
 * "fake_zone", which also begins the count keys the tests set. The static switches are read when a
 * request, a show or a skip-time call happens, so a test must set them after register and before
 * those calls.
 */
package com.jh.controllers;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.ViewGroup;

import com.jh.adapters.DAUSplashAdapter;
import com.jh.config.DAUAdPlatDistribConfig;
import com.jh.config.DAUSplashConfig;
import com.jh.configmanager.DAULocalConfig;
import com.jh.listenser.DAUSplashCoreListener;
import com.jh.sdk.DAUAdzManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A splash adapter that the test answers for: it counts requests, shows by notifying the show and
 * records the bid results it is told.
 */
public class FakeSplashAdapter extends DAUSplashAdapter {
    public static final int ADPLAT_ID = 901;
    public static final int ADPLAT_ID2 = 902;
    public static final int ADPLAT_ID3 = 903;
    public static final int ADPLAT_ID4 = 904;
    /**
     * Keyed by platId, so a second adapter built for the same platId replaces the first and get
     * returns the newer one; only register empties it.
     */
    static final Map<Integer, FakeSplashAdapter> created = new HashMap<>();
    /**
     * Switches read by the overridden methods below; register puts them back to 0, false and 0
     * before each test.
     */
    static int customSkipOutTime = 0;
    static boolean silentShow = false;
    static int refusingPlatId = 0;

    /**
     * requests rises on every startRequestAd, even one that returns false.
     */
    int requests = 0;
    int shows = 0;
    /**
     * Each entry is "win " or "lose " followed by the price's Java string form, so a win at 0.8
     * gives "win 0.8".
     */
    final List<String> bidResults = new ArrayList<>();

    public FakeSplashAdapter(ViewGroup rootView, Context ctx, DAUSplashConfig adzConfig, DAUAdPlatDistribConfig adPlatDisConfig, DAUSplashCoreListener listener) {
        super(rootView, ctx, adzConfig, adPlatDisConfig, listener);
        created.put(adPlatDisConfig.platId, this);
    }

    static void register() {
        created.clear();
        customSkipOutTime = 0;
        silentShow = false;
        refusingPlatId = 0;
        // The manager's own list is changed in place, so the manager now knows this class; the
        // contains check keeps repeated register calls from adding it twice.
        List<Class<?>> splash = DAUAdzManager.getInstance().getAdapterClass().get("splash");
        if (!splash.contains(FakeSplashAdapter.class)) {
            splash.add(FakeSplashAdapter.class);
        }
    }

    static FakeSplashAdapter get(int platId) {
        return created.get(platId);
    }

    static DAUAdPlatDistribConfig plat(int platId, int groupId, int priority, double percent) {
        DAUAdPlatDistribConfig config = new DAUAdPlatDistribConfig();
        config.platId = platId;
        // For platId 901 this gives "app,pid901".
        config.adIdVals = "app,pid" + platId;
        config.groupId = groupId;
        config.priority = priority;
        config.percent = percent;
        config.adzId = "fake_zone";
        return config;
    }

    static DAUSplashConfig zone(DAUAdPlatDistribConfig... plats) {
        DAUSplashConfig config = new DAUSplashConfig();
        config.adzType = DAULocalConfig.ADS_TYPE_SPLASH;
        config.adzId = "fake_zone";
        config.skipOutTime = 3;
        config.reqOutTime = 10;
        // Copied into an ArrayList because List.of is unmodifiable and tests later clear or
        // replace the platforms.
        config.adPlatDistribConfigs = new ArrayList<>(List.of(plats));
        return config;
    }

    @Override
    public boolean startRequestAd() {
        requests++;
        // Returning false means no request was made; with the default refusingPlatId of 0, any
        // adapter with a nonzero platId returns true.
        return adPlatConfig.platId != refusingPlatId;
    }

    @Override
    public void startShowAd() {
        shows++;
        if (!silentShow) {
            // Posted to the main looper instead of called directly, so "shown" reaches the
            // listener only when the test runs the looper with idle or advance.
            new Handler(Looper.getMainLooper()).post(this::notifyShowAd);
        }
    }

    @Override
    public int getCostomSkipOutTime() {
        return customSkipOutTime;
    }

    @Override
    public void receiveBidResult(boolean isBidSuccess, double failPrice, int adnType, Map<String, Object> extra) {
        // super runs first so the base adapter's handling of the result happens before it is
        // recorded.
        super.receiveBidResult(isBidSuccess, failPrice, adnType, extra);
        bidResults.add((isBidSuccess ? "win " : "lose ") + failPrice);
    }

    @Override
    public void onFinishClearCache() {
    }

    @Override
    public void requestTimeOut() {
    }
}
