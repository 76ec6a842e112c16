package com.kwad.sdk.api;

/**
 * Stand-in of the KS SDK's splash ad (not KS's code), only as a type: the app just keeps a field
 * of it.
 */
public interface KsSplashScreenAd {
}
