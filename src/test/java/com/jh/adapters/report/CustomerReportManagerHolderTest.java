/*
 * Sends report calls straight to CustomerReportManagerHolder and checks which query-string reports
 * reach a local server on port 18091. Each test resets the singleton and makes its calls. sent()
 * then sends a JD request as a closing marker, waits for it and returns every earlier report.
 * upTypes reduces those reports to their report types for comparison.
 */
package com.jh.adapters.report;

import static com.jh.controllers.Waits.waitFor;
import static org.junit.Assert.assertEquals;

import com.jh.configmanager.DAULocalConfig;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.List;
import java.util.stream.Collectors;

import standin.LocalAdServer;

/**
 * The reports of the custom networks, against the child configs and rates of the test assets.
 */
@RunWith(RobolectricTestRunner.class)
public class CustomerReportManagerHolderTest {
    private LocalAdServer server;
    private CustomerReportManagerHolder holder;

    @Before
    public void setUp() throws Exception {
        // As in a new process: no slot has been shown yet.
        Field instance = CustomerReportManagerHolder.class.getDeclaredField("mInstance");
        instance.setAccessible(true);
        instance.set(null, null);
        holder = CustomerReportManagerHolder.getInstance();
        // Each test gets its own server, stopped in tearDown so the port is free for the next
        // test.
        server = new LocalAdServer(18091);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** The query-string reports so far, once the marker report has arrived after them. */
    private List<String> sent() throws Exception {
        holder.reportRequestAd("jd_slot");
        // An earlier report is counted only if it reaches the server before this marker.
        waitFor(() -> server.reports().stream().anyMatch(report -> report.contains("adIdVals=jd_vir")));
        return server.reports().stream().filter(report -> report.startsWith("report") && !report.contains("adIdVals=jd_vir"))
                .map(report -> report.substring("report ".length())).collect(Collectors.toList());
    }

    private static List<String> upTypes(List<String> reports) {
        return reports.stream().map(report -> report.replaceAll(".*upType=(\\d+).*", "$1")).collect(Collectors.toList());
    }

    @Test
    public void aClickCountsOnlyOnceAfterEachShowAndACompletionOncePerShow() throws Exception {
        // The first click comes before any show and sends nothing. Then come show 3 and click 4;
        // the repeated click sends nothing; completion sends 16; the repeated completion sends
        // nothing; a new show sends 3 and its click sends 4.
        holder.reportClickAd("8200001");
        holder.reportShowAd("8200001");
        holder.reportClickAd("8200001");
        holder.reportClickAd("8200001");
        holder.reportVideoCompleted("8200001");
        holder.reportVideoCompleted("8200001");
        holder.reportShowAd("8200001");
        holder.reportClickAd("8200001");
        assertEquals(List.of("3", "4", "16", "3", "4"), upTypes(sent()));
    }

    @Test
    public void aCompletionCountsForTheSlotThatWasShown() throws Exception {
        // Showing "skipped" and completing it send nothing, and the completion of 8200001 still
        // counts after the other slot was shown: 3, then 16.
        holder.reportShowAd("8200001");
        holder.reportShowAd("skipped");
        holder.reportVideoCompleted("skipped");
        holder.reportVideoCompleted("8200001");
        assertEquals(List.of("3", "16"), upTypes(sent()));
    }

    @Test
    public void theShowPriceIsScaledByTheRateOfTheAdType() throws Exception {
        // A banner price of 500 arrives as showPrice=2500.0 with upType 22, scaled by the banner
        // rate from the test assets. A price of 0 sends no report at all.
        holder.reportShowAdPrice("8200001", 500, DAULocalConfig.ADS_TYPE_BANNER);
        holder.reportShowAdPrice("8200001", 0, DAULocalConfig.ADS_TYPE_BANNER);
        List<String> reports = sent();
        assertEquals(1, reports.size());
        assertEquals(true, reports.get(0).contains("&showPrice=2500.0") && reports.get(0).contains("upType=22"));
    }

    @Test
    public void idsAbove10000LoseTwoDigitsBeforeTheSkippedPlatformsAreLeftOut() throws Exception {
        // Only 8200001 reports, with platformId 77201 and pPlatId 729. The other three slots send
        // nothing: the first two are left out as skipped platforms, the last is not configured.
        holder.reportRequestAd("skipped_by_id");
        holder.reportRequestAd("skipped");
        holder.reportRequestAd("no_such_slot");
        holder.reportRequestAd("8200001");
        List<String> reports = sent();
        assertEquals(1, reports.size());
        assertEquals(true, reports.get(0).contains("platformId=77201&") && reports.get(0).contains("pPlatId=729"));
    }

    @Test
    public void theGameParametersGoWithShowsClicksAndCompletionsOnly() throws Exception {
        // Keeps only reports that carry the game package. The request-success report has none, so
        // only show 3, click 4 and completion 16 remain.
        holder.reportRequestAdScucess("8200001");
        holder.reportShowAd("8200001");
        holder.reportClickAd("8200001");
        holder.reportVideoCompleted("8200001");
        List<String> withGame = sent().stream().filter(report -> report.contains("pkg=com.jh.sdk")).collect(Collectors.toList());
        assertEquals(List.of("3", "4", "16"), upTypes(withGame));
    }
}
