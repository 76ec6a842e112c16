/*
 * Checks NumUtil's daily counters, kept under string keys, and its limit checks for a platform and
 * a zone. A platform key is adzId_platId_type and a zone key is 1_adzId_all_type. A timesLimit
 * string gives one limit per type in order, and 0 means no limit. The counters live in the
 * dau_num_count preferences together with the day they belong to.
 */
package com.jh.utils;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.jh.config.DAUAdPlatDistribConfig;
import com.jh.config.DAUAdzBaseConfig;
import com.weltaria.common.UserApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NumUtilTest {
    private final NumUtil numUtil = NumUtil.getInstance();

    @Test
    public void aPlatformStopsAtTheLimitOfTheCountedType() {
        DAUAdPlatDistribConfig plat = new DAUAdPlatDistribConfig();
        plat.adzId = "zone";
        plat.platId = 112;
        // Type 2 has a limit of 2 and the other types 0; type 0 with two counts stays allowed
        // because 0 does not limit.
        plat.timesLimit = "0,0,2,0";
        numUtil.setNumCount("zone_112_2");
        numUtil.setNumCount("zone_112_0");
        numUtil.setNumCount("zone_112_0");
        assertTrue(numUtil.canReqMaxNum(plat, 2));
        assertTrue("no limit on requests", numUtil.canReqMaxNum(plat, 0));
        numUtil.setNumCount("zone_112_2");
        assertFalse(numUtil.canReqMaxNum(plat, 2));
    }

    @Test
    public void aZoneStopsWhenAnyOfItsLimitsIsReached() {
        DAUAdzBaseConfig zone = new DAUAdzBaseConfig();
        zone.adzId = "zone";
        // A null zone is never limited.
        assertTrue(numUtil.canBaseConfigReqMaxNum(null));
        numUtil.setNumCount("1_zone_all_3");
        assertTrue("no times limit", numUtil.canBaseConfigReqMaxNum(zone));
        // The single count for type 3 meets the last limit, 1, so the zone stops even though the
        // first limit, 5, is far from reached.
        zone.timesLimit = "5,0,0,1";
        assertFalse(numUtil.canBaseConfigReqMaxNum(zone));
    }

    @Test
    public void countsStartAgainOnANewDay() {
        numUtil.setNumCount("zone_112_2");
        // Writing an old day into num_day makes the next read treat the counts as from another day
        // and return 0.
        UserApp.curApp().getSharedPreferences("dau_num_count", Context.MODE_PRIVATE).edit()
                .putString("num_day", "20000101").commit();
        assertTrue(numUtil.getNumCount("zone_112_2") == 0);
    }
}
