package com.jh.config;

/**
 * Zone config of the banner slot: a shown banner is refreshed after refreshTime seconds, and a
 * platform that failed is requested again after failTime seconds.
 */
public class DAUBannerConfig extends DAUAdzBaseConfig {
    public double refreshTime = 30;
    public double failTime = 10;
}
