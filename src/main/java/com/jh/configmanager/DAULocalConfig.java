package com.jh.configmanager;

/**
 * Ad types of the zone configs and the name of the zone-config file that the game ships in its
 * assets.
 */
public class DAULocalConfig {
    public static final int ADS_TYPE_BANNER = 0;
    public static final int ADS_TYPE_INTERS = 1;
    public static final int ADS_TYPE_SPLASH = 2;
    public static final int ADS_TYPE_VIDEO = 3;
    public static final int ADS_TYPE_NATIVE = 4;

    public static final String ADZ_CONFIG_FILE = "dau_adz_config.json";
}
