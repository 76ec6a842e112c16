package com.jh.adapters;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.jh.config.DAUAdPlatDistribConfig;
import com.jh.config.DAUAdzBaseConfig;
import com.jh.sdk.DAUConstant;
import com.jh.sdk.DAUEventConstant;
import com.jh.utils.DAULogger;
import com.jh.utils.NumUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * Base of every adapter: one ad platform of one zone. It keeps the request state, the request
 * timeout, the C2S bid price and the win map, and sends the platform's reports.
 */
public abstract class DAUAdsAdapter {
    public static final int STATE_START = 0;
    public static final int STATE_REQUEST = 1;
    public static final int STATE_SUCCESS = 2;
    public static final int STATE_FAIL = 3;

    private static final int UP_TYPE_REQUEST = 1;
    private static final int UP_TYPE_FILL = 2;
    private static final int UP_TYPE_SHOW = 3;
    private static final int UP_TYPE_CLICK = 4;
    private static final int UP_TYPE_REQUEST_FAIL = 10;
    private static final int UP_TYPE_TIME_OUT = 13;
    private static final int UP_TYPE_SHOW_ERROR = 15;
    private static final int UP_TYPE_EVENT = 17;
    private static final int UP_TYPE_BID_REQUEST = 18;
    private static final int UP_TYPE_BID_PRICE = 19;
    private static final int UP_TYPE_CLOSE = 20;

    private static final int SHOW_OUT_TIME = 4 * 1000;

    protected Context ctx;
    protected DAUAdzBaseConfig adzConfig;
    protected DAUAdPlatDistribConfig adPlatConfig;
    protected int mState = STATE_START;
    /** Set once the current request has timed out; its late callbacks drop their results. */
    protected boolean isTimeOut = false;
    /** A C2S bid must be above this price to count. */
    protected double floorPrice;
    /** The price of the last C2S bid. */
    protected double biddingPrice;

    private boolean c2sBidding = false;
    private int reqOutTime = 5 * 1000;
    private HashMap<String, String> winMap;

    public abstract boolean handle(int loadTime);

    public abstract void finish();

    public abstract void onResume();

    public abstract void onPause();

    public abstract void startShowAd();

    public abstract boolean isLoaded();

    public abstract void onShowDelay();

    public abstract void stopLoad();

    public abstract void requestTimeOut();

    public abstract void notifyRequestAdFail(String msg);

    public abstract void notifyRequestAdSuccess();

    public abstract void notifyShowAd();

    public abstract void notifyShowAdError(int code, String msg);

    public abstract void notifyClickAd();

    public int getAdPlatId() {
        return adPlatConfig.platId;
    }

    /**
     * Sort key: priority and percent scaled by 100, with the plat id as a small fraction to break
     * ties.
     */
    public double getAdPriorityPercent() {
        return (adPlatConfig.priority + adPlatConfig.percent) * 100 + (adPlatConfig.platId) / (1000 * 1000.0);
    }

    public int getAdPriority() {
        return adPlatConfig.priority;
    }

    public double getAdPercent() {
        return adPlatConfig.percent;
    }

    public int getAdGroupId() {
        return adPlatConfig.groupId;
    }

    /**
     * Today's shows of this platform divided by its percent.
     */
    public Double getShowNumPercent() {
        return NumUtil.getInstance().getNumCount(adzConfig.adzId + "_" + adPlatConfig.platId + "_" + 2) / adPlatConfig.percent;
    }

    /**
     * Counts a request (0), fill (1), show (2) or click (3) of this platform, and of its zone when
     * the zone has a times limit. Shows are always counted per platform, the others only when the
     * platform has a times limit.
     */
    protected void addNumCount(int numType) {
        if (numType == 2 || !(adPlatConfig.timesLimit == null || TextUtils.equals(adPlatConfig.timesLimit, "0,0,0,0"))) {
            NumUtil.getInstance().setNumCount(adzConfig.adzId + "_" + adPlatConfig.platId + "_" + numType);
        }
        if (!(adzConfig.timesLimit == null || TextUtils.equals(adzConfig.timesLimit, "0,0,0,0"))) {
            NumUtil.getInstance().setNumCount(1 + "_" + adzConfig.adzId + "_all_" + numType);
        }
    }

    public int getState() {
        return mState;
    }

    public boolean getStateRequest() {
        return mState == STATE_REQUEST;
    }

    public boolean getStateSuccess() {
        return mState == STATE_SUCCESS;
    }

    /**
     * Sets the timeout of the next request; a new request is no longer timed out.
     */
    public void setReqOutTime(int reqOutTime) {
        this.reqOutTime = reqOutTime;
        isTimeOut = false;
    }

    /**
     * The platform's own timeout where it has one, else the one its controller set.
     */
    public int getReqOutTime() {
        return getCostomSkipOutTime() > 0 ? getCostomSkipOutTime() : reqOutTime;
    }

    public int getCostomSkipOutTime() {
        return 0;
    }

    public int getShowOutTime() {
        return SHOW_OUT_TIME;
    }

    public void reSetConfig(DAUAdzBaseConfig adzConfig, DAUAdPlatDistribConfig adPlatConfig) {
        this.adzConfig = adzConfig;
        this.adPlatConfig = adPlatConfig;
    }

    public boolean isC2SBidding() {
        return c2sBidding;
    }

    /**
     * Makes this adapter a C2S bidder of its zone, with the floor its bids must beat.
     */
    public void setC2SBidding(double floorPrice) {
        this.c2sBidding = true;
        this.floorPrice = floorPrice;
    }

    /**
     * A bidder's price is its bid; a waterfall platform stands at its configured price.
     */
    public double getAdPrice() {
        return c2sBidding ? biddingPrice : adPlatConfig.price;
    }

    public void setBidAdPrice(double price) {
        this.biddingPrice = price;
    }

    /**
     * The prices of the comparison this adapter won (winPrice, losePrice, losePlat); they go out
     * with its show report.
     */
    public void setWinMap(HashMap<String, String> winMap) {
        this.winMap = winMap;
    }

    public void receiveBidResult(boolean isBidSuccess, double failPrice, int adnType, Map<String, Object> extra) {
        log("receiveBidResult win: " + isBidSuccess + " price: " + failPrice + " adnType: " + adnType);
    }

    /**
     * Whether this platform's requests and fills are reported.
     */
    public boolean isCacheRequest() {
        return true;
    }

    public void addFullScreenView() {
    }

    public void onBackPressed() {
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    public void adsOnNewEvent(int event) {
        HashMap<String, Object> extra = new HashMap<>();
        extra.put("event", event);
        report(UP_TYPE_EVENT, extra);
    }

    public void reportRequestAd() {
        report(UP_TYPE_REQUEST, null);
    }

    public void reportRequestAdScucess() {
        report(UP_TYPE_FILL, null);
    }

    /**
     * A fill that is not notified, such as a bid under the floor.
     */
    public void reportRequest() {
        reportRequestAdScucess();
    }

    public void reportRequestAdFail(String msg) {
        HashMap<String, Object> extra = new HashMap<>();
        extra.put("errorMsg", msg);
        report(UP_TYPE_REQUEST_FAIL, extra);
    }

    /**
     * The request ran out of time: late callbacks are dropped from now on.
     */
    public void reportTimeOutFail() {
        isTimeOut = true;
        requestTimeOut();
        report(UP_TYPE_TIME_OUT, null);
    }

    public void reportShowAd(String realPrice) {
        HashMap<String, Object> extra = new HashMap<>();
        if (!TextUtils.isEmpty(realPrice)) {
            extra.put("showPrice", realPrice);
        }
        if (winMap != null) {
            extra.putAll(winMap);
        }
        report(UP_TYPE_SHOW, extra);
    }

    public void reportShowAdError(int code, String msg) {
        HashMap<String, Object> extra = new HashMap<>();
        extra.put("errorCode", code);
        extra.put("errorMsg", msg);
        report(UP_TYPE_SHOW_ERROR, extra);
    }

    public void reportClickAd() {
        report(UP_TYPE_CLICK, null);
    }

    public void reportCloseAd() {
        report(UP_TYPE_CLOSE, null);
    }

    public void reportBidPriceRequest() {
        report(UP_TYPE_BID_REQUEST, null);
    }

    public void reportBidPriceRequestSuccess() {
        HashMap<String, Object> extra = new HashMap<>();
        extra.put("bidPrice", biddingPrice);
        report(UP_TYPE_BID_PRICE, extra);
    }

    /**
     * Sends one report of this platform on both channels, like the controller's reports.
     */
    private void report(int upType, HashMap<String, Object> extra) {
        if (adzConfig == null || adPlatConfig == null) {
            return;
        }
        HashMap<String, Object> params = new HashMap<>();
        params.put("adzType", adzConfig.adzType);
        params.put("platformId", adPlatConfig.platId);
        params.put("adzId", adzConfig.adzId);
        params.put("adIdVals", adPlatConfig.adIdVals);
        params.put("setId", adzConfig.setId);
        params.put("flowGroupId", adzConfig.flowGroupId);
        params.put("rotaId", adzConfig.rotaId);
        params.put("adzReserved", adzConfig.adzReserved);
        params.put("setReserved", adzConfig.setReserved);
        params.put("flowGroupReserved", adzConfig.flowGroupReserved);
        params.put("rotaReserved", adzConfig.rotaReserved);
        params.put("sdkVer", 7.18);
        if (extra != null) {
            params.putAll(extra);
        }
        DAUConstant.getInstance().reportSever(DAUConstant.getInstance().getParam(params) + "&upType=" + upType);
        params.put("upType", upType);
        DAUEventConstant.getInstance().reportEventSever(params);
    }

    private void log(String message) {
        DAULogger.LogDByDebug(getClass().getSimpleName() + " " + message);
    }
}
