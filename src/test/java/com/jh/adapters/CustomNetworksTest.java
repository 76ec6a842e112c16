/*
 * Drives the TT mediation custom loaders for the GDT, KS and JD networks through SDK
 * initialisation, and through a banner's load, show, click and destroy. It then reads what the
 * local server received. The activity, container and server fixtures come from StandInSetup.
 * upTypes narrows the server's reports to one child config, so the order of its report types can
 * be compared.
 */
package com.jh.adapters;

import static com.jh.controllers.Waits.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;


import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.mediation.bridge.custom.MediationCustomInitLoader;
import com.bytedance.sdk.openadsdk.mediation.bridge.custom.banner.MediationCustomBannerLoader;
import com.bytedance.sdk.openadsdk.mediation.custom.MediationCustomInitConfig;
import com.bytedance.sdk.openadsdk.mediation.custom.MediationCustomServiceConfig;
import com.jh.adapters.customer.JDTCustomerBannerAdapter;
import com.jh.controllers.StandInSetup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;
import java.util.List;
import java.util.stream.Collectors;

import standin.StandInAds;

/**
 * The custom networks as the TT mediation SDK loads them, through the KS, GDT and JD stand-ins;
 * their reports go out under the child configs of the test assets.
 */
@RunWith(RobolectricTestRunner.class)
public class CustomNetworksTest extends StandInSetup {

    private void assertInitialises(MediationCustomInitLoader loader, String appId) throws Exception {
        loader.initializeADN(activity, new MediationCustomInitConfig(appId), new HashMap<>());
        // Initialisation finishes asynchronously, so the test waits on isInitSuccess before
        // checking the version the SDK reports through the loader.
        waitFor(loader::isInitSuccess);
        assertEquals("standin-1.0", loader.getNetworkSdkVersion());
    }

    @Test
    public void theGdtInitLoaderStartsTheSdk() throws Exception {
        assertInitialises(new TTJHGdtAppAdapter(), "gdt_app");
    }

    @Test
    public void theKsInitLoaderStartsTheSdk() throws Exception {
        assertInitialises(new TTJHKsAppAdapter(), "ks_app");
    }

    /**
     * Keeps the query-string reports of one child config, matched by its adIdVals together with
     * isSubPlat=7, and cuts each down to its upType: a report ending in upType=22 yields "22". A
     * report with no upType passes through whole.
     */
    private List<String> upTypes(String virId) {
        return server.reports().stream().filter(report -> report.startsWith("report") && report.contains("adIdVals=" + virId)
                && report.contains("isSubPlat=7")).map(report -> report.replaceAll(".*upType=(\\d+).*", "$1")).collect(Collectors.toList());
    }

    private void assertLoadsShowsAndIsClicked(MediationCustomBannerLoader loader, String slotId, int biddingType, String virId,
                                              List<String> expected) throws Exception {
        loader.loadCustomAd(activity, new AdSlot.Builder().setCodeId(slotId).build(), new MediationCustomServiceConfig(slotId, biddingType));
        waitFor(loader::isLoadSuccess);
        // Adding the view to the container is what sets off the show, so the show count is awaited
        // rather than asserted.
        container.addView(loader.getAdView());
        waitFor(() -> loader.getShowCount() == 1);
        loader.getAdView().performClick();
        waitFor(() -> loader.getClickCount() == 1);
        loader.onDestroy();
        // Waits for the full count first, so the order is compared only after every expected
        // report has arrived.
        waitFor(() -> upTypes(virId).size() == expected.size());
        assertEquals(expected, upTypes(virId));
    }

    @Test
    public void theKsBannerLoaderBidsShowsAndReportsUnderItsChildConfig() throws Exception {
        // With ECPM 60000 and bidding type 1, the KS loader sends a price report (upType 22)
        // between load success and show. Its bidding price is the unscaled 60000.
        System.setProperty(StandInAds.ECPM_PROPERTY, "60000");
        TTJHKsCustomerBannerAdapter loader = new TTJHKsCustomerBannerAdapter();
        assertLoadsShowsAndIsClicked(loader, "8200001", 1, "ks_vir", List.of("1", "2", "22", "3", "4"));
        assertEquals(60000, loader.getBiddingPrice(), 0);
    }

    @Test
    public void theJdBannerLoaderShowsAndReportsUnderItsChildConfig() throws Exception {
        // With bidding type 0, the JD loader sends no price report, so upType 22 appears nowhere.
        assertLoadsShowsAndIsClicked(new JDTCustomerBannerAdapter(), "jd_slot", 0, "jd_vir", List.of("1", "2", "3", "4"));
        assertTrue(server.reports().stream().noneMatch(report -> report.contains("upType=22")));
    }
}
