/*
 * Base for splash-ad adapters. A subclass supplies startRequestAd and startShowAd, and this class
 * moves each load through mState from STATE_START to STATE_REQUEST and then to STATE_SUCCESS or
 * STATE_FAIL. startloadSplash checks the stop flag, the minimum gap since the reference time and
 * the NumUtil request cap, then arms a timeout before asking the subclass to request. The subclass
 * reports back through notifyRequestAdSuccess or notifyRequestAdFail, which post onto the same
 * Handler as the timeout, and only the first of these to run while the state is STATE_REQUEST
 * reaches coreListener. Show, click and close notifications update NumUtil counters and forward to
 * coreListener.
 */
package com.jh.adapters;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.view.ViewGroup;

import com.jh.config.DAUAdPlatDistribConfig;
import com.jh.config.DAUSplashConfig;
import com.jh.dbtbid.utils.DAUBidConstant;
import com.jh.listenser.DAUSplashCoreListener;
import com.jh.utils.DAULogger;
import com.jh.utils.NumUtil;
import com.weltaria.common.utils.SharedPreferencesUtil;
import com.weltaria.common.utils.TypeUtil;

import java.util.HashMap;
import java.util.Map;

public abstract class DAUSplashAdapter extends DAUAdsAdapter {
    protected ViewGroup rootView;
    protected DAUSplashCoreListener coreListener;
    /** 两次请求之间的最小间隔（秒）*/
    protected double mReqSplash = 0;
    /**
     * Time in milliseconds of the last request that passed every check; it stays 0 until then,
     * which getFirstRequestDelayTime treats as no earlier request.
     */
    private long mFirstRequestTime;
    /**
     * Set only by stopLoad and never cleared afterwards, so every later startloadSplash fails at
     * once.
     */
    private boolean mStopLoad = false;
    /**
     * Bound to the looper of the thread that builds the adapter; the timeout and both posted
     * result callbacks run on it.
     */
    private Handler mHandler;

    public DAUSplashAdapter(ViewGroup rootView,Context ctx, DAUSplashConfig adzConfig, DAUAdPlatDistribConfig adPlatDisConfig, DAUSplashCoreListener listener) {
        this.ctx = ctx;
        this.rootView = rootView;
        this.adzConfig = adzConfig;
        this.adPlatConfig = adPlatDisConfig;
        this.coreListener = listener;
        this.mHandler = new Handler();
        mStopLoad = false;
        // getDelayReqTime takes precedence over reqInter, and both are seconds because
        // startloadSplash multiplies by 1000: reqInter 30 with no override gives a 30000 ms gap,
        // while a gap of 0 turns the check off.
        if (getDelayReqTime() != 0) {
            mReqSplash = getDelayReqTime();
        } else if (adPlatDisConfig.reqInter > 0) {
            mReqSplash = adPlatDisConfig.reqInter;
        }
    }

    public void setRootView(ViewGroup rootView){
        this.rootView = rootView;
    }

    @Override
    public int getAdPlatId() {
        return adPlatConfig.platId;
    }

    @Override
    public double getAdPriorityPercent() {
        // Priority and percent are summed and scaled by 100, and platId divided by a million
        // breaks ties: priority 2, percent 0.5 and platId 101 give 250.000101.
        return (adPlatConfig.priority + adPlatConfig.percent) * 100 + (adPlatConfig.platId) / (1000 * 1000.0);
    }

    @Override
    public int getAdPriority() {
        return adPlatConfig.priority;
    }

    @Override
    public double getAdPercent() {
        return adPlatConfig.percent;
    }

    @Override
    public int getAdGroupId() {
        return adPlatConfig.groupId;
    }

    @Override
    public boolean handle(int loadTime) {
        // Returns false whatever happens; the outcome shows up later in mState and, once a request
        // is made, through coreListener.
        startloadSplash();
        return false;
    }

    /**
     * @return 是否以上次失败时间计算请求间隔
     */
    public boolean isFailedReload(){
        // A subclass returning true makes the gap count from the last stored failure time instead
        // of from the last request of this adapter.
        return false;
    }

    /**
     * @return 延时请求的时间
     */
    public  long getDelayReqTime(){
        // A nonzero value replaces reqInter as the request gap; it is read only in the
        // constructor.
        return 0;
    }
    /**
     * 请求广告
     */
    public void startloadSplash() {
        // STATE_START is set first so each early return below can turn it into STATE_FAIL without
        // calling coreListener.
        mState = STATE_START;
        if (mStopLoad) {
            mState = STATE_FAIL;
            return;
        }
        // C2S bidding loads skip the gap check; others fail while time remains, e.g. a 30 s gap
        // and a call 12 s after the reference time leaves 18000 ms, so this load fails.
        if (!isC2SBidding()) {
            if (mReqSplash > 0) {
                long time = getFirstRequestDelayTime((long) (mReqSplash * 1000));
                if (time > 0) {
                    mState = STATE_FAIL;
                    return;
                }
            }
        }
        // Fails without a request when NumUtil reports the platform's request cap reached.
        if (!canRequstAd()) {
            mState = STATE_FAIL;
            return;
        }
        // Recorded before the request, so the next gap is measured from this attempt even if it
        // then fails.
        mFirstRequestTime = System.currentTimeMillis();
        mState = STATE_REQUEST;
        // Armed before startRequestAd so that any result the subclass posts to mHandler finds the
        // state already STATE_REQUEST and can cancel this timeout.
        mHandler.postDelayed(TimeDownRunnable, getReqOutTime());
        if (isC2SBidding()) {
            // Clears the price from the previous load, so a bid that never succeeds leaves
            // biddingPrice at 0.
            setBidPrice(0);
        }
        if (startRequestAd()) {
            if (isCacheRequest()) {
                reportRequestAd();
            }
            if (isC2SBidding()) {
                reportBidPriceRequest();
            }
            // Counter type 0 counts requests; types 1, 2 and 3 are counted on success, show and
            // click.
            setNumCount(0);
        } else {

            // No request was made, so the pending timeout must not fire. A C2S request stays in
            // STATE_REQUEST until its posted failure runs, so the listener hears of it.
            mHandler.removeCallbacks(TimeDownRunnable);
            if (isC2SBidding()) {
                notifyRequestAdFail("do not load");
            } else {
                mState = STATE_FAIL;
            }
        }
    }

    public boolean reLoadByConfigChang(){
        return false;
    }

    /**
     * 请求超时处理
     */
    private Runnable TimeDownRunnable = new Runnable() {
        @Override
        public void run() {
            DAULogger.LogDByDebug("TimeDownRunnable run splash : " + adPlatConfig.platId);
            if(mState != STATE_REQUEST){
                DAULogger.LogD(getClass().getSimpleName() + "splash notifyRequestAdFail 已触发过回调，不重复接收");
                return;
            }
            mState = STATE_FAIL;
            reportTimeOutFail();
            // Told after the state is failed, so the controller sees this request as finished.
            if (coreListener != null) {
                coreListener.onReceiveAdFailed(DAUSplashAdapter.this, "time out");
            }
        }
    };

    /**
     * @return 是否可以请求次数
     */
    private  boolean canRequstAd(){
        return NumUtil.getInstance().canReqMaxNum(adPlatConfig, 2);
    }

    /**
     * 设置次数的统计
     */
    private void setNumCount(int numType) {
        // The platform counter is kept only when the platform has a times limit that is neither
        // null nor "0,0,0,0", except for show counts (type 2), which are always kept because
        // getShowNumPercent reads them; the ad-zone counter depends only on the zone's own limit.
        if (numType == 2 || !(adPlatConfig.timesLimit == null || TextUtils.equals(adPlatConfig.timesLimit, "0,0,0,0"))) {
            NumUtil.getInstance().setNumCount(adzConfig.adzId + "_" +
                    adPlatConfig.platId + "_" + numType);
        }
        if (!(adzConfig.timesLimit == null || TextUtils.equals(adzConfig.timesLimit, "0,0,0,0"))) {
            NumUtil.getInstance().setNumCount(1 + "_" +
                    adzConfig.adzId + "_all_" + numType);
        }
    }

    /**
     * 展示百分比
     */
    @Override
    public  Double getShowNumPercent(){
        // Show count divided by percent: 6 shows at percent 2 give 3.0.
        return NumUtil.getInstance().getNumCount(adzConfig.adzId + "_" +
                adPlatConfig.platId + "_" + 2) / adPlatConfig.percent;
    }
    /**
     * Holds the last failure time in whole seconds; the key is constant, so every splash adapter
     * reads and writes the same value.
     */
    private static final String KEY_FAILED_LOAD_TIME = "key_failed_load_splash_time";
    /**
     * 获取距离上次请求完成的时间
     * @param delayTime
     * @return
     */
    protected long getFirstRequestDelayTime(long delayTime) {
        long lastFailTime = 0;
        lastFailTime = mFirstRequestTime;
        if(isFailedReload()){
            lastFailTime = getLastFailedTime();
        }
        long currentTime = System.currentTimeMillis();
        // A zero reference means no earlier request in this adapter, or no stored failure, so
        // there is nothing to wait for.
        if(lastFailTime == 0){
            return 0;
        }
        // Returns the milliseconds still to wait: reference 10000, delay 30000 and now 25000 give
        // 15000, while any now past 40000 gives 0.
        long nextTime = lastFailTime + delayTime;
        if(nextTime < currentTime){
            return 0;
        }
        return nextTime - currentTime;
    }

    /**
     * 获取上次请求结果为失败的时间
     * @return
     */
    private long getLastFailedTime(){
        int time = SharedPreferencesUtil.getInstance().getInt(KEY_FAILED_LOAD_TIME,0);
        // Converts the stored seconds back to milliseconds; the long literal makes the multiply
        // happen in long rather than int.
        return time * 1000l;
    }
    /**
     * 设置该实例的状态为失败
     * @param msg
     */
    private void setLoadFail(String msg){
        DAULogger.LogDByDebug("setLoadFail  adapter: " + this);
        long currentTime = System.currentTimeMillis()/1000;
        // Stored in seconds because a seconds count fits an int where milliseconds would not.
        SharedPreferencesUtil.getInstance().setInt(KEY_FAILED_LOAD_TIME, (int) currentTime);
        mState = STATE_FAIL;
    }

    /**
     * 结束销毁
     */
    @Override
    public void finish() {
        // Subclass cleanup runs first while ctx and rootView are still set; afterwards every
        // listener call in this class is skipped by its null check.
        onFinishClearCache();
        coreListener = null;
        rootView = null;
        ctx = null;
    }

    /**
     * adapter在结束时，清空adapter一些缓存数据或缓存对象
     */
    public abstract void onFinishClearCache();


    @Override
    public void onResume() {

    }

    @Override
    public void onPause() {

    }

    /**
     * 由具体平台实现广告展示
     */
    @Override
    public abstract void startShowAd();

    @Override
    public boolean isLoaded() {
        // Always true here; the base adapter keeps no readiness of its own.
        return true;
    }

    @Override
    public void onShowDelay(){

    }


    /**
     * 启动页开始请求广告回调
     *
     * @return true 表示发起广告请求；false 表示不发起广告请求
     */
    public abstract boolean startRequestAd();

    /**
     * 关闭启动页
     */
    public void notifyCloseAd() {
        // Returns to STATE_START so the adapter reads as neither loaded nor failed after the ad
        // closes.
        mState = STATE_START;
        DAULogger.LogD(getClass().getSimpleName() + " notifyCloseAd");
        if (coreListener != null) {
            coreListener.onCloseAd(this);
        }
    }

    /**
     * 广告请求失败
     * @param msg
     */
    @Override
    public void notifyRequestAdFail(final String msg){
        // Posted rather than run directly so the result is handled on mHandler's thread in order
        // with the timeout; delayFail then drops it unless the state is still STATE_REQUEST.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                delayFail(msg);
            }
        });
    }

    /**
     * 请求失败
     *
     * @param msg 失败原因
     */
    private void delayFail(String msg) {
        if(mState != STATE_REQUEST){
            DAULogger.LogD(getClass().getSimpleName() + "splash notifyRequestAdFail 已触发过回调，不重复接收");
            return;
        }
        mState = STATE_FAIL;
        // Removed so the pending timeout does not run for a request that has already ended.
        mHandler.removeCallbacks(TimeDownRunnable);
        DAULogger.LogD(getClass().getSimpleName() + " notifyRequestAdFail:" + msg);
        reportRequestAdFail(msg);
        if (coreListener != null) {
            coreListener.onReceiveAdFailed(this, msg);
        }
        // Runs after the listener is told, stamping the shared failure time that getLastFailedTime
        // reads.
        setLoadFail("fail");
    }

    /**
     * 广告请求成功
     */
    @Override
    public void notifyRequestAdSuccess(){
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                delaySuccess();
            }
        });
    }

    /**
     * 请求成功
     */
    private void delaySuccess() {
        if(mState != STATE_REQUEST){
            DAULogger.LogD(getClass().getSimpleName() + "splash notifyRequestAdSuccess 已触发过回调，不重复接收");
            return;
        }
        mState = STATE_SUCCESS;
        mHandler.removeCallbacks(TimeDownRunnable);
        DAULogger.LogD(getClass().getSimpleName() + " notifyRequestAdSuccess");
        if (coreListener != null) {
            coreListener.onReceiveAdSuccess(this);
        }
        if (isCacheRequest()) {
            reportRequestAdScucess();
        }
        // Counts a success under type 1, after the listener call.
        setNumCount(1);
    }

    /**
     * c2s 广告请求成功，带竞价价格
     *
     */
    public void notifyRequestAdSuccess(double price){
        DAULogger.LogD(getClass().getSimpleName() + " notifyRequestAdSuccess: c2s bidding 请求成功：" +  "floorPrice：" + this.floorPrice + " ,bidding 价格：" + price);
        // Only a price strictly above floorPrice wins; with floor 5.0 and price 5.0 the bid is
        // reported lost with a fail price from 5.0 up to but not including 5.01.
        if(price > this.floorPrice){
            if (isC2SBidding()) {
                setBidPrice(price);
            }
            notifyRequestAdSuccess();
        }else {
            receiveBidResult(false, floorPrice + Math.random() / 100,1, new HashMap<String, Object>());
            // A zero price skips reportRequest; any other low price is still reported as a
            // request.
            if(price != 0){
                reportRequest();
            }
            setBidPrice(0);
            notifyRequestAdFail(" 小于bidding设置低价");
        }
        // Runs for both outcomes, after the success or failure has been posted.
        if(isC2SBidding()) {
            reportBidPriceRequestSuccess();
        }
    }

    @Override
    public void notifyShowAd() {
        notifyShowAd(null);
    }

    /**
     * 广告展示成功
     *
     * @param realPrice 展示价格
     */
    public void notifyShowAd(String realPrice) {
        if (isC2SBidding()) {
            if(adPlatConfig.rate == 6.4902 && DAUBidConstant.rate != 6.38){
                adPlatConfig.rate = DAUBidConstant.rate;
            }
            // For C2S the reported price is rebuilt from biddingPrice times 1000 times the rate,
            // replacing any realPrice passed in: biddingPrice 0.02 with rate 2 gives 40.
            realPrice = TypeUtil.ObjectToString(biddingPrice * 1000 * adPlatConfig.rate);
        }
        DAULogger.LogD(getClass().getSimpleName() + " notifyShowAd");
        // Show counts reach the platform counter whatever its limit, as setNumCount always keeps
        // type 2.
        setNumCount(2);
        reportShowAd(realPrice);
        if (coreListener != null) {
            coreListener.onShowAd(this);
        }
    }
    @Override
    public void notifyShowAdError(int code, String msg){
        // Only reported; coreListener is not told of show errors.
        reportShowAdError(code, msg);
    }
    /**
     * 广告被点击：
     */
    @Override
    public void notifyClickAd() {
        DAULogger.LogD( getClass().getSimpleName() + " notifyClickAd");
        reportClickAd();
        if (coreListener != null) {
            coreListener.onClickAd(this);
        }
        setNumCount(3);
    }

    /**
     *  保存c2s 平台的竞价价格
     * @param bidPrice
     */
    private void setBidPrice(double bidPrice) {
        this.biddingPrice = bidPrice;
    }

    /**
     * @param isBidSuccess 竞价是否成功
     * @param failPrice    竞价失败价格时填充
     * @param extra        其他信息
     */
    @Override
    public void receiveBidResult(boolean isBidSuccess, double failPrice, int adnType,
                                 Map<String, Object> extra) {
        super.receiveBidResult(isBidSuccess, failPrice, adnType, extra);
    }

    public boolean isLoadFaile(){
        // True after any early return in startloadSplash, a timeout, or a posted failure that ran
        // while the request was pending, including a bid at or below the floor.
        return mState == STATE_FAIL;
    }

    @Override
    public void stopLoad() {
        // Drops every pending post on mHandler, including the timeout and any result not yet
        // delivered, so none of them reach coreListener.
        mStopLoad = true;
        mHandler.removeCallbacksAndMessages(null);
    }

}
