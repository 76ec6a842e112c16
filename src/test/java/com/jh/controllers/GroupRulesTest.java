/*
 * Checks how DAUSplashController works through platforms grouped by groupId. A later group is
 * requested only after the earlier one fails or times out, and a total request time ends the slot.
 * Within a filled group, the platform with the lowest priority value is shown, and between equal
 * priorities the one shown less often. A client-side bid shows only when it beats both the
 * waterfall price and its own floor. Each test builds configs with plat and zone and starts the
 * controller with show. It then calls the fakes' notify methods and runs the main looper with idle
 * or advance, and compares the listener events collected in events.
 */
package com.jh.controllers;

import static com.jh.controllers.FakeSplashAdapter.get;
import static com.jh.controllers.FakeSplashAdapter.plat;
import static com.jh.controllers.FakeSplashAdapter.zone;
import static com.jh.controllers.Waits.advance;
import static com.jh.controllers.Waits.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.FrameLayout;

import com.jh.config.DAUAdPlatDistribConfig;
import com.jh.config.DAUBiddingConfig;
import com.jh.config.DAUSplashConfig;
import com.jh.listenser.DAUSplashListener;
import com.jh.utils.NumUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/**
 * The waterfall rules of a slot, through DAUSplashController with adapters that the test answers.
 */
@RunWith(RobolectricTestRunner.class)
public class GroupRulesTest {
    private Activity activity;
    /**
     * Every listener made by listener() appends here, so a test that shows several controllers
     * sees all their events in one list.
     */
    private final List<String> events = new ArrayList<>();

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The fake's registry and switches are static, so they are reset before each test or they
        // would carry over.
        FakeSplashAdapter.register();
    }

    private DAUSplashController show(DAUSplashConfig zone) {
        DAUSplashController controller = new DAUSplashController(new FrameLayout(activity), zone, activity, listener());
        controller.show();
        return controller;
    }

    private DAUSplashListener listener() {
        return new DAUSplashListener() {
            public void onReceiveAdSuccess() { events.add("received"); }
            public void onReceiveAdFailed(String error) { events.add("failed"); }
            public void onShowAd() { events.add("shown"); }
            public void onClickAd() { events.add("clicked"); }
            public void onCloseAd() { events.add("closed"); }
        };
    }

    @Test
    public void aGroupWithoutFillHandsOverToTheNextGroup() {
        // Group 1 holds 901 and group 2 holds 902; only 901 is asked at first.
        show(zone(plat(901, 1, 1, 1), plat(902, 2, 1, 1)));
        assertEquals(1, get(901).requests);
        assertEquals(0, get(902).requests);
        get(901).notifyRequestAdFail("no fill");
        // Runs the work the failure posted, which is when group 2 gets its request.
        idle();
        assertEquals(1, get(902).requests);
        get(902).notifyRequestAdSuccess();
        idle();
        assertEquals(List.of("received", "shown"), events);
        assertEquals(1, get(902).shows);
    }

    @Test
    public void theGroupTimeoutMovesOnToTheNextGroup() {
        show(zone(plat(901, 1, 1, 1), plat(902, 2, 1, 1)));
        // The zone's skipOutTime of 3 acts as 3000 ms of looper time here: group 2 is requested
        // with no failure from 901.
        advance(3000);
        assertEquals(1, get(902).requests);
    }

    @Test
    public void aPlatformsOwnShorterTimeoutAndTheGroupTimeoutOverALongerOneEachMoveOn() {
        // The platform's own 2000 ms is shorter than the group's 3000 ms, so it decides when group
        // 2 is asked.
        FakeSplashAdapter.customSkipOutTime = 2000;
        show(zone(plat(901, 1, 1, 1), plat(902, 2, 1, 1)));
        advance(2000);
        assertEquals(1, get(902).requests);

        // Second case with fresh adapters: a platform time of 5000 ms is longer than the group's,
        // and the hand-over still comes at 3000 ms.
        FakeSplashAdapter.register();
        FakeSplashAdapter.customSkipOutTime = 5000;
        show(zone(plat(901, 1, 1, 1), plat(902, 2, 1, 1)));
        advance(3000);
        assertEquals(1, get(902).requests);
    }

    @Test
    public void theTotalTimeoutFailsTheSlotBeforeTheNextGroup() {
        DAUSplashController controller = show(zone(plat(901, 1, 1, 1), plat(902, 2, 1, 1)));
        // Moves the recorded start 11 s into the past, beyond reqOutTime 10, so the failure of 901
        // ends the slot with "failed" instead of asking 902.
        controller.mFirstRequestTime -= 11_000;
        get(901).notifyRequestAdFail("no fill");
        idle();
        assertEquals(List.of("failed"), events);
        assertEquals(0, get(902).requests);
    }

    @Test
    public void lowestPriorityThenLowestShowPercentIsShown() {
        DAUAdPlatDistribConfig shownOften = plat(901, 1, 1, 0.5);
        // Two counts under fake_zone_901_2 make 901 the more-shown of the two priority-1 platforms
        // at percent 0.5, so 902 is shown; 903 loses on its priority value of 2.
        NumUtil.getInstance().setNumCount("fake_zone_901_2");
        NumUtil.getInstance().setNumCount("fake_zone_901_2");
        show(zone(shownOften, plat(902, 1, 1, 0.5), plat(903, 1, 2, 0.5)));
        for (int platId = 901; platId <= 903; platId++) {
            get(platId).notifyRequestAdSuccess();
        }
        idle();
        assertEquals(1, get(902).shows);
        assertEquals(0, get(901).shows + get(903).shows);

        FakeSplashAdapter.register();
        // Priority 0 for 903 is below 901's 1, so 903 is shown.
        show(zone(plat(901, 1, 1, 0.5), plat(903, 1, 0, 0.5)));
        get(901).notifyRequestAdSuccess();
        get(903).notifyRequestAdSuccess();
        idle();
        assertEquals(1, get(903).shows);
    }

    private DAUSplashConfig biddingZone() {
        DAUAdPlatDistribConfig waterfall = plat(901, 1, 1, 1);
        // The waterfall price a bid must beat; the bidder's floor below is 0.1.
        waterfall.price = 0.5;
        DAUSplashConfig zone = zone(waterfall);
        DAUBiddingConfig bidder = new DAUBiddingConfig();
        bidder.platformId = 904;
        bidder.floorPrice = 0.1;
        zone.bidPlatConfigs = List.of(bidder);
        return zone;
    }

    /**
     * Re-registers so each call gets fresh adapters and an empty bidResults; the bid is processed
     * before the waterfall fills.
     */
    private void bidThenFill(double bid) {
        FakeSplashAdapter.register();
        show(biddingZone());
        get(904).notifyRequestAdSuccess(bid);
        idle();
        get(901).notifyRequestAdSuccess();
        idle();
    }

    @Test
    public void aC2SBidShowsOnlyAboveTheWaterfallAndItsFloorAndIsToldTheResult() {
        bidThenFill(0.8);
        // 0.8 is above both 0.5 and the floor: the bidder shows and is told it won at its own
        // price.
        assertEquals(1, get(904).shows);
        assertEquals(0, get(901).shows);
        assertEquals(List.of("win 0.8"), get(904).bidResults);

        // 0.3 clears the floor but not 0.5: the waterfall shows and the bidder's loss carries the
        // waterfall price.
        bidThenFill(0.3);
        assertEquals(0, get(904).shows);
        assertEquals(1, get(901).shows);
        assertEquals(List.of("lose 0.5"), get(904).bidResults);

        // 0.05 is below the floor: the waterfall shows and the loss is checked only by the prefix
        // "lose 0.10", so any later digits are not fixed here.
        bidThenFill(0.05);
        assertEquals(1, get(901).shows);
        assertTrue(get(904).bidResults.get(0).startsWith("lose 0.10"));
    }

    @Test
    public void aC2SBidderThatMakesNoRequestFailsAtOnce() {
        FakeSplashAdapter.refusingPlatId = 904;
        DAUSplashConfig zone = biddingZone();
        // With the waterfall list emptied, the refusing bidder 904 is the only source, so "failed"
        // arrives as soon as the looper runs.
        zone.adPlatDistribConfigs.clear();
        show(zone);
        idle();
        assertEquals(List.of("failed"), events);
    }

    @Test
    public void bidCallbacksAfterRemoveReachNoListener() {
        DAUSplashController controller = show(zone(plat(901, 1, 1, 1)));
        // Each bid callback is then called directly; none may reach the listener, so events must
        // stay empty.
        controller.remove();
        controller.bidAdListener.onAdLoaded();
        controller.bidAdListener.onAdShow("");
        controller.bidAdListener.onAdClick();
        controller.bidAdListener.onAdShowFailed("");
        controller.bidAdListener.onAdClosed();
        controller.bidAdListener.onAdLoadFailed();
        assertTrue(events.isEmpty());
    }

    @Test
    public void hotSplashShowWithoutItsShowCallbackRequestsAgain() {
        FrameLayout container = new FrameLayout(activity);
        DAUHotSplashController hotSplash = new DAUHotSplashController(container, zone(plat(901, 1, 1, 1)), activity, listener());
        hotSplash.load();
        get(901).notifyRequestAdSuccess();
        idle();
        // Set after the load so only the show is silenced: startShowAd counts the show but never
        // posts notifyShowAd.
        FakeSplashAdapter.silentShow = true;
        hotSplash.show(container, null);
        assertEquals(1, get(901).shows);
        // With no show callback in 4000 ms of looper time, 901 is requested a second time and the
        // hot splash holds no adapter to show.
        advance(4000);
        assertEquals(2, get(901).requests);
        assertNull(hotSplash.getShowAdapter());
    }
}
