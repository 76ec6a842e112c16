package com.jh.controllers;

import android.content.Context;

import com.jh.adapters.DAUAdsAdapter;
import com.jh.config.DAUAdPlatDistribConfig;
import com.jh.config.DAUBiddingConfig;
import com.jh.dbtbid.bidbase.DAUBidAdListener;
import com.jh.utils.DAULogger;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

/**
 * Bidding inside a slot. Client-side (C2S) bidders are adapters of the zone's bidding platforms:
 * they load beside the waterfall, report a price, and are told whether they won. Server-side (S2S)
 * bidding has no bidder in this build: its members keep their state, which nothing here fills.
 */
public abstract class DAUBaseBidController extends DAUBaseController {
    private String TAG = "DAUBaseBidController";
    private static final int C2S_REQ_OUT_TIME = 5 * 1000;
    private static final int LOSE_TO_WATERFALL = 1;
    private static final int LOSE_TO_BIDDER = 2;

    /** C2S bidders that answered this round, highest price first; a failed one stands at 0. */
    protected List<DAUAdsAdapter> mBidLoadAdapters = new ArrayList<>();
    /** The adapter picked to show by the last comparison. */
    protected DAUAdsAdapter mSelectShowAdapter;
    /** C2S bidders of the zone by platform id. */
    HashMap<Integer, DAUAdsAdapter> mC2SAdapters = new HashMap<>();

    private DAUBidAdListener bidListener;
    private HashMap<String, String> mWinPriceMap = new HashMap<>();

    // S2S state
    private boolean mBidOpen = false;
    private boolean mS2sBidSuccess = false;
    private boolean mBidCachedAd = false;
    private double mS2sWinPrice = 0;

    public abstract DAUAdsAdapter newDAUAdsdapter(Class<?> adapterClass, DAUAdPlatDistribConfig config);

    public abstract void close();

    public abstract void onAdStarted(DAUAdsAdapter adapter);

    protected void initBid(Context ctx, DAUBidAdListener listener) {
        this.bidListener = listener;
    }

    /**
     * Keeps one C2S adapter per bidding platform of the config; dropped platforms stop.
     */
    protected void setBidConifig() {
        List<DAUBiddingConfig> bidConfigs = config == null ? new ArrayList<>() : config.bidPlatConfigs;
        Iterator<Map.Entry<Integer, DAUAdsAdapter>> it = mC2SAdapters.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<Integer, DAUAdsAdapter> item = it.next();
            boolean contains = false;
            for (DAUBiddingConfig bidConfig : bidConfigs) {
                contains |= bidConfig.platformId == item.getKey();
            }
            if (!contains) {
                item.getValue().stopLoad();
                it.remove();
            }
        }
        for (DAUBiddingConfig bidConfig : bidConfigs) {
            DAUAdPlatDistribConfig platConfig = new DAUAdPlatDistribConfig();
            platConfig.platId = bidConfig.platformId;
            platConfig.adIdVals = bidConfig.adIdVals;
            platConfig.rate = bidConfig.rate;
            platConfig.adzId = config.adzId;
            DAUAdsAdapter adapter = mC2SAdapters.get(bidConfig.platformId);
            if (adapter != null) {
                adapter.reSetConfig(config, platConfig);
            } else {
                Class<?> adapterClass = getClassByAdPlatId(bidConfig.platformId);
                adapter = adapterClass == null ? null : newDAUAdsdapter(adapterClass, platConfig);
                if (adapter == null) {
                    log("setBidConifig 无此适配器 : " + bidConfig.platformId);
                    continue;
                }
                mC2SAdapters.put(bidConfig.platformId, adapter);
            }
            adapter.setC2SBidding(bidConfig.floorPrice);
        }
    }

    /**
     * Starts a bidding round beside the waterfall's first group.
     */
    protected void setRequestBid(boolean isReportRequest) {
        if (mC2SAdapters.isEmpty()) {
            return;
        }
        if (isReportRequest && bidListener != null) {
            bidListener.onAdBidAuction();
        }
        startCsRequest();
    }

    /**
     * Requests every C2S bidder that is neither requesting nor showing; earlier answers are dropped.
     */
    protected void startCsRequest() {
        mBidLoadAdapters.clear();
        for (DAUAdsAdapter adapter : mC2SAdapters.values()) {
            if (adapter.getStateRequest() || adapter == mSelectShowAdapter) {
                continue;
            }
            log("startCsRequest platId : " + adapter.getAdPlatId());
            adapter.setReqOutTime(C2S_REQ_OUT_TIME);
            adapter.handle(0);
        }
    }

    protected void addC2sBidAdapter(DAUAdsAdapter adapter) {
        if (!mBidLoadAdapters.contains(adapter)) {
            mBidLoadAdapters.add(adapter);
        }
        Collections.sort(mBidLoadAdapters, (a, b) -> Double.compare(b.getAdPrice(), a.getAdPrice()));
    }

    /**
     * True once no C2S bidder is still requesting.
     */
    protected boolean isCompleteC2SRequest() {
        for (DAUAdsAdapter adapter : mC2SAdapters.values()) {
            if (adapter.getStateRequest()) {
                return false;
            }
        }
        return true;
    }

    /**
     * True when the best bid of this round is a loaded ad with a price.
     */
    protected boolean hasC2SLoad() {
        return !mBidLoadAdapters.isEmpty() && mBidLoadAdapters.get(0).getStateSuccess()
                && mBidLoadAdapters.get(0).getAdPrice() > 0;
    }

    /**
     * Tells each bidder that answered with an ad whether it won. The winner is the best bid when C2S
     * won; the others lost at the winning price, to the waterfall or to that bid.
     */
    protected void notifyCsReceiveBidResult(boolean isC2SWin, double winPrice) {
        DAUAdsAdapter winner = isC2SWin && hasC2SLoad() ? mBidLoadAdapters.get(0) : null;
        double losePrice = 0;
        int losePlat = -1;
        for (DAUAdsAdapter adapter : mBidLoadAdapters) {
            if (!adapter.getStateSuccess()) {
                continue;
            }
            if (adapter == winner) {
                adapter.receiveBidResult(true, winPrice, 0, new HashMap<String, Object>());
                continue;
            }
            if (adapter.getAdPrice() > losePrice) {
                losePrice = adapter.getAdPrice();
                losePlat = adapter.getAdPlatId();
            }
            adapter.receiveBidResult(false, winPrice, winner == null ? LOSE_TO_WATERFALL : LOSE_TO_BIDDER,
                    new HashMap<String, Object>());
        }
        mWinPriceMap = new HashMap<>();
        mWinPriceMap.put("winPrice", String.format(Locale.US, "%.8f", winPrice));
        mWinPriceMap.put("losePrice", String.format(Locale.US, "%.8f", losePrice));
        mWinPriceMap.put("losePlat", String.valueOf(losePlat));
    }

    /**
     * The prices of the last comparison: the winning price and the best bid that lost.
     */
    protected HashMap<String, String> getWinPriceMap() {
        return mWinPriceMap;
    }

    protected HashMap<String, String> getDefaultPriceMap(double price) {
        HashMap<String, String> map = new HashMap<>();
        map.put("winPrice", String.format(Locale.US, "%.8f", price));
        map.put("losePrice", String.valueOf(0));
        map.put("losePlat", String.valueOf(-1));
        return map;
    }

    /**
     * True when a bid came back with a price: the S2S bid, or the C2S round once it is complete.
     */
    protected boolean isSuccessBid() {
        return mS2sBidSuccess || (isCompleteC2SRequest() && hasC2SLoad());
    }

    protected boolean isBidOpen() {
        return mBidOpen;
    }

    protected boolean isBiddingWon(TreeMap<Double, Integer> priceMap) {
        return mBidOpen && mS2sBidSuccess && (priceMap.isEmpty() || mS2sWinPrice > priceMap.firstKey());
    }

    protected double getS2sWinPrice() {
        return mS2sWinPrice;
    }

    protected boolean isBidCachedAd() {
        return mBidCachedAd;
    }

    protected void loadBid() {
        log("loadBid: no S2S bidder");
    }

    protected void showBid() {
        log("showBid: no S2S bidder");
    }

    protected void onBidAdStarted() {
        log("onBidAdStarted");
    }

    protected void bidOnResume() {
    }

    protected void bidOnPause() {
    }

    protected void setSelectAdapter(DAUAdsAdapter adapter) {
        mSelectShowAdapter = adapter;
    }

    private void log(String message) {
        DAULogger.LogDByDebug(TAG + "-" + AdType + "-" + message);
    }
}
