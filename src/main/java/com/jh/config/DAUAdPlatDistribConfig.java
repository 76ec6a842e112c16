package com.jh.config;

import java.io.Serializable;

/**
 * One ad platform of a zone: its ids ("appId,placementId"), waterfall group, priority and percent
 * (a fraction, 0.5 = 50), rate, request interval and daily limits ("request,fill,show,click", 0 =
 * none).
 */
public class DAUAdPlatDistribConfig implements Serializable {
    public int platId;
    public String adIdVals = "";
    public int groupId = 1;
    public int priority;
    public double percent;
    public double rate = 1;
    public double reqInter;
    public String timesLimit;
    public int doublePop;
    /** The price this platform stands at against C2S bids, in the unit of the bid prices. */
    public double price;
    /** The zone this platform belongs to, set when the zone config is read. */
    public String adzId;
}
