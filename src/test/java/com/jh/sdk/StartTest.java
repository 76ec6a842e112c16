/*
 * Checks what DAUAdzManager holds after start in the test environment. Zones are found by type
 * alone or by type and position, with per-type rates alongside, and adapter classes are registered
 * for splash and banner. A position with no zone gives null, as video position 2 shows.
 */
package com.jh.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.jh.adapters.BaiduSplashAdapter;
import com.jh.adapters.KSNativeBannerAdapter;
import com.jh.config.DAUBannerConfig;
import com.jh.config.DAUInterstitialConfig;
import com.jh.config.DAUSplashConfig;
import com.jh.configmanager.DAULocalConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The app's start reads the game's zone config and fills the adapter registry.
 */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void theStartReadsTheZonesByTypeAndPositionAndRegistersTheAdapters() {
        DAUAdzManager manager = DAUAdzManager.getInstance();
        DAUBannerConfig banner = (DAUBannerConfig) manager.getConfig(DAULocalConfig.ADS_TYPE_BANNER);
        assertEquals("test_banner", banner.adzId);
        assertEquals("test_banner", banner.adPlatDistribConfigs.get(0).adzId);
        assertEquals(834, banner.bidPlatConfigs.get(0).platformId);
        assertEquals("test_hot_splash", ((DAUSplashConfig) manager.getSplashConfig(DAULocalConfig.ADS_TYPE_SPLASH, 1)).adzId);
        // The interstitial at position 0 has a spaceTime of 30, compared with zero tolerance.
        assertEquals(30, ((DAUInterstitialConfig) manager.getIntersConfig(DAULocalConfig.ADS_TYPE_INTERS, 0)).spaceTime, 0);
        assertNull(manager.getVideoConfig(DAULocalConfig.ADS_TYPE_VIDEO, 2));
        // The rate is read per type: 2.0 for banner and 1.0 for video, both compared exactly.
        assertEquals(2.0, manager.getRateConfig(DAULocalConfig.ADS_TYPE_BANNER), 0);
        assertEquals(1.0, manager.getRateConfig(DAULocalConfig.ADS_TYPE_VIDEO), 0);
        assertTrue(manager.getAdapterClass().get("splash").contains(BaiduSplashAdapter.class));
        assertTrue(manager.getAdapterClass().get("banner").contains(KSNativeBannerAdapter.class));
    }
}
