package com.jh.config;

import java.io.Serializable;

/**
 * A client-side (C2S) bidding platform of a zone: it bids against the waterfall and only prices
 * above its floor count.
 */
public class DAUBiddingConfig implements Serializable {
    public int platformId;
    public String adIdVals = "";
    public double floorPrice;
    public double rate = 1;
}
