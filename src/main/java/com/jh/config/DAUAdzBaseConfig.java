package com.jh.config;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * One ad zone: its type and position (several zones of a type, e.g. interstitial 0 to 3), report
 * ids, times in seconds (delays in minutes), limits and its platforms.
 */
public class DAUAdzBaseConfig implements Serializable {
    public int adzType;
    public int position;
    public String adzId;
    public String adzCode;
    public String setId;
    public String flowGroupId;
    public String rotaId;
    public String adzReserved;
    public String setReserved;
    public String flowGroupReserved;
    public String rotaReserved;
    public double reqOutTime;
    public double skipOutTime;
    public double reqInterTime;
    public double spaceTime;
    public double delayTime;
    public double dayDelayTime;
    public String timesLimit;
    public String AdType;
    public List<DAUAdPlatDistribConfig> adPlatDistribConfigs = new ArrayList<>();
    public List<DAUAdPlatDistribConfig> outAdPlatDistribConfigs = new ArrayList<>();
    public List<DAUBiddingConfig> bidPlatConfigs = new ArrayList<>();
}
