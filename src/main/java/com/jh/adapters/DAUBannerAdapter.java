package com.jh.adapters;

import android.content.Context;
import android.os.Handler;
import android.view.ViewGroup;

import com.jh.config.DAUAdPlatDistribConfig;
import com.jh.config.DAUBannerConfig;
import com.jh.dbtbid.utils.DAUBidConstant;
import com.jh.listenser.DAUBannerCoreListener;
import com.jh.utils.DAULogger;
import com.jh.utils.NumUtil;
import com.weltaria.common.BaseActivityHelper;
import com.weltaria.common.UserAppHelper;
import com.weltaria.common.utils.TypeUtil;

import java.util.HashMap;

/**
 * Base of the banner adapters. A banner renders into rootView, the slot's container: a waterfall
 * banner shows itself once loaded, a C2S bidder once the slot shows it. Load callbacks are re-posted to mHandler, and each
 * checks mState first, so only the first of success, failure or timeout acts on one request. A
 * failed platform is requested again after getBannerFailTime.
 */
public abstract class DAUBannerAdapter extends DAUAdsAdapter {
    protected ViewGroup rootView;
    protected DAUBannerCoreListener coreListener;
    /** Online parameter banner_scale_size: the banner's size against the basic one. */
    protected float bannerScaleSize;
    /** Online parameter delay_show_closeButton_banner: seconds before the close button shows. */
    protected int delay_show_closeButton_banner;
    /** Online parameter isShowLeftCloseBtn (1): the close button sits on the left. */
    protected boolean isShowLeftCloseBtn;
    /** Online parameter isShowShamBtn (1): the close button shows but does not close. */
    protected boolean isShowShamBtn;
    private final Handler mHandler;
    private boolean mStopLoad = false;

    public DAUBannerAdapter(ViewGroup rootView, Context ctx, DAUBannerConfig adzConfig, DAUAdPlatDistribConfig adPlatConfig, DAUBannerCoreListener listener) {
        this.ctx = ctx;
        this.rootView = rootView;
        this.adzConfig = adzConfig;
        this.adPlatConfig = adPlatConfig;
        this.coreListener = listener;
        this.mHandler = new Handler();
        this.bannerScaleSize = TypeUtil.ObjectToFloatDef(getOnlineParam("banner_scale_size"), 1.0f);
        hideCloseBtn();
    }

    private static String getOnlineParam(String key) {
        return BaseActivityHelper.getOnlineConfigParams(UserAppHelper.curApp(), key);
    }

    /**
     * Reads the close-button settings for the banner about to load: the button starts hidden and
     * shows after delay_show_closeButton_banner seconds.
     */
    protected void hideCloseBtn() {
        delay_show_closeButton_banner = TypeUtil.ObjectToIntDef(getOnlineParam("delay_show_closeButton_banner"), 0);
        isShowLeftCloseBtn = TypeUtil.ObjectToIntDef(getOnlineParam("isShowLeftCloseBtn"), 0) == 1;
        isShowShamBtn = TypeUtil.ObjectToIntDef(getOnlineParam("isShowShamBtn"), 0) == 1;
    }

    /**
     * Milliseconds after which the slot refreshes this banner once shown.
     */
    public int getBannerRefreshTime() {
        return (int) (((DAUBannerConfig) adzConfig).refreshTime * 1000);
    }

    /**
     * Milliseconds after which this platform is requested again once it failed.
     */
    public int getBannerFailTime() {
        return (int) (((DAUBannerConfig) adzConfig).failTime * 1000);
    }

    /**
     * 请求广告
     */
    public abstract boolean startRequestAd();

    /**
     * 结束时清空广告数据和视图
     */
    public abstract void onFinishClearCache();

    @Override
    public boolean handle(int loadTime) {
        isTimeOut = false;
        mHandler.removeCallbacks(retryRunnable);
        if (mStopLoad || !NumUtil.getInstance().canReqMaxNum(adPlatConfig, 2)) {
            mState = STATE_FAIL;
            return false;
        }
        mState = STATE_REQUEST;
        mHandler.postDelayed(timeDownRunnable, getReqOutTime());
        if (isC2SBidding()) {
            biddingPrice = 0;
        }
        if (startRequestAd()) {
            if (isCacheRequest()) {
                reportRequestAd();
            }
            if (isC2SBidding()) {
                reportBidPriceRequest();
            }
            addNumCount(0);
            return true;
        }
        mHandler.removeCallbacks(timeDownRunnable);
        if (isC2SBidding()) {
            notifyRequestAdFail("do not load");
        } else {
            mState = STATE_FAIL;
        }
        return false;
    }

    private final Runnable timeDownRunnable = new Runnable() {
        @Override
        public void run() {
            if (mState != STATE_REQUEST) {
                return;
            }
            mState = STATE_FAIL;
            reportTimeOutFail();
            if (coreListener != null) {
                coreListener.onReceiveAdFailed(DAUBannerAdapter.this, "time out");
            }
            mHandler.postDelayed(retryRunnable, getBannerFailTime());
        }
    };

    private final Runnable retryRunnable = new Runnable() {
        @Override
        public void run() {
            if (mState == STATE_FAIL) {
                log("retry after fail time");
                handle(0);
            }
        }
    };

    @Override
    public boolean isLoaded() {
        return mState == STATE_SUCCESS;
    }

    @Override
    public void notifyRequestAdSuccess() {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mState != STATE_REQUEST) {
                    return;
                }
                mState = STATE_SUCCESS;
                mHandler.removeCallbacks(timeDownRunnable);
                log("notifyRequestAdSuccess");
                if (coreListener != null) {
                    coreListener.onReceiveAdSuccess(DAUBannerAdapter.this);
                }
                if (isCacheRequest()) {
                    reportRequestAdScucess();
                }
                addNumCount(1);
            }
        });
    }

    /**
     * A C2S bid: it counts only above the floor, otherwise it loses at the floor.
     */
    public void notifyRequestAdSuccess(double price) {
        log("notifyRequestAdSuccess c2s price: " + price + " floorPrice: " + floorPrice);
        if (price > floorPrice) {
            if (isC2SBidding()) {
                biddingPrice = price;
            }
            notifyRequestAdSuccess();
        } else {
            receiveBidResult(false, floorPrice + Math.random() / 100, 1, new HashMap<String, Object>());
            if (price != 0) {
                reportRequest();
            }
            biddingPrice = 0;
            notifyRequestAdFail(" 小于bidding设置低价");
        }
        if (isC2SBidding()) {
            reportBidPriceRequestSuccess();
        }
    }

    @Override
    public void notifyRequestAdFail(final String msg) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mState != STATE_REQUEST) {
                    return;
                }
                mState = STATE_FAIL;
                mHandler.removeCallbacks(timeDownRunnable);
                log("notifyRequestAdFail: " + msg);
                reportRequestAdFail(msg);
                if (coreListener != null) {
                    coreListener.onReceiveAdFailed(DAUBannerAdapter.this, msg);
                }
                mHandler.postDelayed(retryRunnable, getBannerFailTime());
            }
        });
    }

    @Override
    public void notifyShowAd() {
        notifyShowAd(null);
    }

    /**
     * @param realPrice 展示价格; a C2S show reports its bid price scaled by 1000 and the rate
     */
    public void notifyShowAd(String realPrice) {
        if (isC2SBidding()) {
            if (adPlatConfig.rate == 6.4902 && DAUBidConstant.rate != 6.38) {
                adPlatConfig.rate = DAUBidConstant.rate;
            }
            realPrice = TypeUtil.ObjectToString(biddingPrice * 1000 * adPlatConfig.rate);
        }
        log("notifyShowAd");
        addNumCount(2);
        reportShowAd(realPrice);
        if (coreListener != null) {
            coreListener.onShowAd(this);
        }
    }

    /**
     * Reports a show that the slot is not told of, such as a network rotating inside its banner.
     */
    public void reportShow(String realPrice) {
        reportShowAd(realPrice);
    }

    @Override
    public void notifyShowAdError(int code, String msg) {
        reportShowAdError(code, msg);
    }

    @Override
    public void notifyClickAd() {
        log("notifyClickAd");
        reportClickAd();
        if (coreListener != null) {
            coreListener.onClickAd(this);
        }
        addNumCount(3);
    }

    /**
     * The banner is gone from the screen; this adapter shows nothing more.
     */
    public void notifyCloseAd() {
        log("notifyCloseAd");
        mState = STATE_START;
        rootView = null;
        reportCloseAd();
        if (coreListener != null) {
            coreListener.onCloseAd(this);
        }
    }

    /**
     * Takes the current ad down. The adapters drop their network listeners with it, so a finished
     * adapter loads and shows no more, and its slot makes a new one.
     */
    @Override
    public void finish() {
        onFinishClearCache();
        stopLoad();
        mState = STATE_START;
        rootView = null;
    }

    @Override
    public void stopLoad() {
        mStopLoad = true;
        mHandler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onResume() {
    }

    @Override
    public void onPause() {
    }

    @Override
    public void onShowDelay() {
    }

    private void log(String message) {
        DAULogger.LogDByDebug(adPlatConfig.platId + " " + getClass().getSimpleName() + " " + message);
    }
}
