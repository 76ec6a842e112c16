/*
 * Checks that a splash show sends its reports to the local server on two channels, and how
 * DAUConstant.getParam builds a query string. For each upType in turn, the first test polls until
 * the server holds both a "report" line with that upType in its query and an "event" line with it
 * in JSON form, each mentioning test_splash.
 */
package com.jh.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.FrameLayout;

import com.jh.config.DAUSplashConfig;
import com.jh.configmanager.DAULocalConfig;
import com.jh.controllers.DAUSplashController;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;

import standin.StandInAds;
import standin.LocalAdServer;

/**
 * The slot's and the adapters' reports reach the report server that the ads constants name, on
 * both channels.
 */
@RunWith(RobolectricTestRunner.class)
public class ReportsTest {

    @Test
    public void aSplashShowReachesTheReportServerOnBothChannels() throws Exception {
        LocalAdServer server = new LocalAdServer(18091);
        System.setProperty(StandInAds.URL_PROPERTY, server.imageUrl());
        try {
            Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
            DAUSplashConfig zone = (DAUSplashConfig) DAUAdzManager.getInstance().getSplashConfig(DAULocalConfig.ADS_TYPE_SPLASH, 0);
            // The listener is null because only the server's reports are checked.
            new DAUSplashController(new FrameLayout(activity), zone, activity, null).show();
            long end = System.currentTimeMillis() + 10_000;
            // The upTypes are awaited in this order under one shared 10 s limit, so a slow early
            // one leaves less time for the later ones.
            for (int upType : new int[]{7, 1, 21, 2, 3}) {
                // For upType 2 the report pattern accepts "upType=2" at the end or followed by
                // "&", but not "upType=21"; the event pattern needs "upType":2 followed by a comma
                // or a brace, which also rules out 21.
                while (!(has(server, "report .*upType=" + upType + "(&.*)?") && has(server, "event .*\"upType\":" + upType + "[,}].*"))) {
                    assertTrue("upType " + upType, System.currentTimeMillis() < end);
                    shadowOf(Looper.getMainLooper()).idle();
                    Thread.sleep(10);
                }
            }
        } finally {
            server.stop();
            System.clearProperty(StandInAds.URL_PROPERTY);
        }
    }

    private static boolean has(LocalAdServer server, String pattern) {
        return server.reports().stream().anyMatch(report -> report.contains("test_splash") && report.matches(pattern));
    }

    @Test
    public void theQueryStringLeavesOutNullsAndEncodesValues() {
        HashMap<String, Object> params = new HashMap<>();
        params.put("b", "1,2 3");
        params.put("a", 7);
        params.put("c", null);
        // The null value for c is left out, and the comma and the space are form-encoded as %2C
        // and +.
        assertEquals("a=7&b=1%2C2+3", DAUConstant.getInstance().getParam(params));
    }
}
