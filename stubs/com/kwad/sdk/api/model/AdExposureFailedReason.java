package com.kwad.sdk.api.model;

/**
 * Stand-in of the KS SDK's exposure-failure report (not KS's code): why a loaded ad was not shown,
 * here the winning price of the bid it lost.
 */
public class AdExposureFailedReason {
    public int winEcpm;
}
