package com.weltaria.common.utils;

import com.weltaria.common.ContantReader;

/**
 * The game's ad channel, the ads constant AdChannelId (0 when unset).
 */
public class ChannelUtil {
    private static ChannelUtil instance;

    public static synchronized ChannelUtil instance() {
        if (instance == null) {
            instance = new ChannelUtil();
        }
        return instance;
    }

    public int getAdChannelId() {
        return ContantReader.getAdsContantValueInt("AdChannelId", 0);
    }
}
