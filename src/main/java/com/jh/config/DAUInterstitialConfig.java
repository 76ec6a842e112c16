package com.jh.config;

/**
 * Zone config of an interstitial position; interOtherItst is its gap in seconds to the other
 * interstitial positions.
 */
public class DAUInterstitialConfig extends DAUAdzBaseConfig {
    public double interOtherItst;
}
