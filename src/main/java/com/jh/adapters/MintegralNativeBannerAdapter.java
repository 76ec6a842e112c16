/*
 * Loads one Mintegral native ad and shows it in the host rootView as a banner made of a video
 * media view, an AdChoices badge and a close button that appears after a delay. startRequestAd
 * parses "appid,appkey,unitid" from the platform config and, on the UI thread, either loads at
 * once or waits for MintegralManager to finish initializing. onAdLoaded reports success and builds
 * the banner from the first campaign, and startShowAd builds it again from the stored campaign. A
 * click reports itself and removes the banner two seconds later. The close button and
 * onFinishClearCache destroy the media view, release the handler and detach the views.
 */
package com.jh.adapters;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.jh.config.DAUAdPlatDistribConfig;
import com.jh.config.DAUBannerConfig;
import com.jh.listenser.DAUBannerCoreListener;
import com.jh.utils.DAULogger;
import com.jh.view.NativeBannerView;
import com.mbridge.msdk.nativex.view.MBMediaView;
import com.mbridge.msdk.out.Campaign;
import com.mbridge.msdk.out.Frame;
import com.mbridge.msdk.out.MBNativeHandler;
import com.mbridge.msdk.out.NativeListener;
import com.mbridge.msdk.out.OnMBMediaViewListener;
import com.mbridge.msdk.widget.MBAdChoice;
import com.weltaria.common.BaseActivityHelper;
import com.weltaria.common.UserAppHelper;
import com.weltaria.common.ct.CtUrlHelper;
import com.weltaria.common.utils.CommonUtil;
import com.weltaria.common.utils.TypeUtil;

import java.util.List;
import java.util.Map;

public class MintegralNativeBannerAdapter extends DAUBannerAdapter {

    /**
     * Overwritten by log() with the configured platform id on every call.
     */
    private static String TAG = "821------MTG NativeBanner ";//log标志

    public static final int ADPLAT_ID = 821;//平台id
    /**
     * Makes sure a close is reported once after a click; reset at each request and set by the
     * close button too.
     */
    private boolean isClosed = false;
    private MBNativeHandler nativeHandler;
    private Button closeBtn;
    private NativeBannerView nativeBannerView = null;
    private RelativeLayout bannerRootView = null;
    private NativeListener.NativeAdListener listener = new NativeListener.NativeAdListener() {

        @Override
        public void onAdLoaded(List<Campaign> campaignList, int templateType) {
            // Results that arrive after a timeout, or once the activity is gone, are dropped
            // without any report; ctx is cast to Activity here and elsewhere.
            if(isTimeOut || ctx == null || ((Activity)ctx).isFinishing()){
                return;
            }
            log("onAdLoaded");
            // Only the first campaign is used, matching the ad_num of 1 requested in loadAd.
            if (campaignList != null && campaignList.size() > 0) {
                Campaign campaign = campaignList.get(0);
                if(campaign == null){
                    notifyRequestAdFail("null");
                    return;
                }
                // Success is reported before the view exists; the banner is attached later, in the
                // render callback of initBannerView.
                notifyRequestAdSuccess();
                initBannerView(campaign);
            } else {
                notifyRequestAdFail("null");
            }
        }

        @Override
        public void onAdLoadError(String message) {
            log("onAdLoadError");
            notifyRequestAdFail(message);
        }

        @Override
        public void onAdClick(Campaign campaign) {
            log("onAdClick: ");
            // A click on the native ad goes through the same click-then-remove path as a video
            // click.
            closeAd();
        }

        @Override
        public void onAdFramesLoaded(List<Frame> list) {
            log("onAdFramesLoaded: " + list);
        }

        @Override
        public void onLoggingImpression(int adSourceType) {
            log("onLoggingImpression: " + adSourceType);
            // The SDK's impression log is what reports the banner as shown.
            notifyShowAd();
        }
    };

    private NativeListener.NativeTrackingListener trackingListener = new NativeListener.NativeTrackingListener() {
        @Override
        public void onStartRedirection(Campaign campaign, String s) {
            log("onStartRedirection");
        }

        @Override
        public void onRedirectionFailed(Campaign campaign, String s) {
            log("onRedirectionFailed");
        }

        @Override
        public void onFinishRedirection(Campaign campaign, String s) {
            log("onFinishRedirection");
        }

        @Override
        public void onDownloadStart(Campaign campaign) {
            log("onDownloadStart");
        }

        @Override
        public void onDownloadFinish(Campaign campaign) {
            log("onDownloadFinish");
        }

        @Override
        public void onDownloadProgress(int i) {
            log("onDownloadProgress");
        }

        @Override
        public void onShowLoading(Campaign campaign) {
            log("onShowLoading");
        }

        @Override
        public void onDismissLoading(Campaign campaign) {
            log("onDismissLoading");
        }

        // Always answers false to the SDK for this query.
        @Override
        public boolean onInterceptDefaultLoadingDialog() {
            return false;
        }
    };
    private MBMediaView mbMediaView = null;
    /**
     * Kept so that startShowAd can build the banner again from the loaded ad.
     */
    private Campaign mCampaign = null;

    public MintegralNativeBannerAdapter(ViewGroup rootView, Context context, DAUBannerConfig config, DAUAdPlatDistribConfig adplat, DAUBannerCoreListener listener) {
        super(rootView, context, config, adplat, listener);
    }

    @Override
    public void requestTimeOut() {
        log(" requestTimeOut 请求超时");
        // A timeout tears down through the inherited finish().
        finish();
    }

    @Override
    public boolean startRequestAd() {
        log(" 广告开始");
        isClosed = false;
        // Android versions below 6.0 (API 23) are declined with false before any parsing.
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.M){
            DAULogger.LogDByDebug(" MTG 6.0 以下不再请求广告 ");
            return false;
        }
        //参数格式：appid,appkey,unitid
        String keyStr = adPlatConfig.adIdVals;
        // For example, "a1,k1,u1" gives appid a1, appkey k1 and unitid u1. "a1,k1," splits to two
        // parts, because split drops trailing empty strings, so it returns false. Parts after the
        // third are ignored.
        String[] keys = keyStr.split(",");
        if (keys.length < 3) {
            return false;
        }
        final String appid = keys[0];
        final String appkey = keys[1];
        final String unitid = keys[2];

        log("appid : " + appid);
        log(" pid : " + unitid);

        // appkey is not checked, so "a1,,u1" still goes ahead with an empty key.
        if (TextUtils.isEmpty(appid) || TextUtils.isEmpty(unitid)) {
            return false;
        }

        // Returning true only means the request was started; its result arrives through the
        // listener callbacks.
        if (ctx != null && !((Activity) ctx).isFinishing()) {
            ((Activity) ctx).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    hideCloseBtn();
                    try {
                        // If init never succeeds, the queued listener never fires, and this path
                        // neither loads nor reports a failure.
                        if (MintegralManager.getInstance().isInit()) {
                            loadAd(unitid);
                        } else {
                            MintegralManager.getInstance().initSDK(ctx, appid, appkey, new MintegralManager.onInitListener() {
                                @Override
                                public void onInitSucceed() {
                                    loadAd(unitid);
                                }
                            });
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                        // Exceptions thrown while starting the load are reported as a failed
                        // request.
                        notifyRequestAdFail(e.getMessage());
                    }
                }
            });
            return true;
        }
        return false;
    }

    /**
     * Builds a new handler for each load, asking for one ad and wiring the shared ad and tracking
     * listeners to it.
     */
    private void loadAd(String unitid) {
        Map<String, Object> properties = MBNativeHandler.getNativeProperties("", unitid);
        properties.put("ad_num", 1);
        nativeHandler = new MBNativeHandler(properties, ctx);
        nativeHandler.setAdListener(listener);
        nativeHandler.setTrackingListener(trackingListener);
        nativeHandler.load();
    }

    /**
     * The click is reported at once. Removal and the close report happen 2000 ms later, and only
     * when a close button was created, since the delay is posted on that button.
     */
    private void closeAd() {
        notifyClickAd();
        if (closeBtn != null) {
            closeBtn.postDelayed(new Runnable() {
                @Override
                public void run() {
                    log("点击广告2秒后移除广告");
                    onFinishClearCache();

                    // A close already reported through the close button is not reported again.
                    if (!isClosed) {
                        notifyCloseAd();
                        isClosed = true;
                    }
                }
            }, 2000);
        }
    }

    @Override
    public void startShowAd() {
        // The banner is built again once the slot shows it, now attached to rootView.
        if (mCampaign != null && ctx != null && !((Activity) ctx).isFinishing()) {
            initBannerView(mCampaign);
        }
    }

    /**
     * Runs on load and again from startShowAd. Each run replaces mbMediaView and nativeBannerView,
     * and the banner is attached only if rootView is set when rendering succeeds.
     */
    private void initBannerView(final Campaign campaign) {
        mCampaign = campaign;
        mbMediaView = new MBMediaView(ctx);
        mbMediaView.setAllowLoopPlay(true);
        mbMediaView.setAllowVideoRefresh(true);
        mbMediaView.setOnMediaViewListener(new OnMBMediaViewListener() {
            @Override
            public void onEnterFullscreen() {
                log("onEnterFullscreen");
            }

            @Override
            public void onExitFullscreen() {
                log("onExitFullscreen");
            }

            @Override
            public void onStartRedirection(Campaign campaign, String s) {
                log("onStartRedirection");
            }

            @Override
            public void onFinishRedirection(Campaign campaign, String s) {
                log("onFinishRedirection");
            }

            @Override
            public void onRedirectionFailed(Campaign campaign, String s) {
                log("onRedirectionFailed");
            }

            @Override
            public void onVideoAdClicked(Campaign campaign) {
                log("onVideoAdClicked");
                closeAd();
            }

            @Override
            public void onVideoStart() {
                log("onVideoStart");
            }
        });

        // Only an online value of 1 enables the shaking button; anything else, including the
        // default 0, leaves it off.
        boolean isButtonShake = TypeUtil.ObjectToIntDef(BaseActivityHelper.getOnlineConfigParams(UserAppHelper.curApp(), "banner_button_shake"), 0) == 1;

        nativeBannerView = new NativeBannerView.Builder()
                .setRenderType(NativeBannerView.Builder.VIDEO_TYPE)
                .setVideoView(mbMediaView)
                .setButtonShake(isButtonShake)
                .setBannerScaleSize(bannerScaleSize)
                .setTitle(campaign.getAppName())
                .setDescription(campaign.getAppDesc())
                .setCtaText(campaign.getAdCall())
                .build(ctx);


        nativeBannerView.render(new NativeBannerView.OnRenderCallback() {
            @Override
            public void onRenderSuccess(NativeBannerView adView) {
                // The AdChoices badge goes inside the banner view and is bound to the campaign
                // before the media view receives the ad.
                MBAdChoice choice = new MBAdChoice(ctx);
                nativeBannerView.addView(choice);
                choice.setCampaign(campaign);
                mbMediaView.setNativeAd(campaign);

                // A centred, wrap-content container lets the close button sit over a top corner of
                // the banner.
                bannerRootView = new RelativeLayout(ctx);
                RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
                bannerRootView.addView(nativeBannerView, layoutParams);
                addClosedView(bannerRootView);
                if (rootView != null) {
                    // Clears whatever the slot held before so that only this banner is shown.
                    rootView.removeAllViews();
                    rootView.addView(bannerRootView);
                    //将自渲染的控件进行注册
                    nativeHandler.registerView(nativeBannerView, campaign);
                }
            }

            @Override
            public void onRenderFail(String errorMsg) {
                // A render failure is only logged; no request failure is reported.
                log("error " + errorMsg);
            }
        });
    }

    /**
     * If the icon resource is not found, no button is made and closeBtn keeps its earlier value,
     * which also decides whether closeAd later removes the banner.
     */
    private void addClosedView(RelativeLayout adView) {
        final int iconId = CtUrlHelper.getIdByName("drawable", "ic_ad_close");
        if (iconId == -1) {
            return;
        }

        Drawable drawable = ctx.getResources().getDrawable(iconId);
        closeBtn = new Button(ctx);
        closeBtn.setBackgroundDrawable(drawable);
        closeBtn.setPadding(0, 0, 0, 0);
        closeBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // A user close tears down, reports the close and marks it, so a click removal
                // still pending will not report again.
                onFinishClearCache();
                notifyCloseAd();
                isClosed = true;
                log(" 点击关闭广告");
            }
        });
        // Hidden at first and shown after delay_show_closeButton_banner seconds; for example, 3
        // gives a 3000 ms delay.
        closeBtn.setVisibility(View.GONE);
        // A 20 dp square pinned to the top left or top right, depending on isShowLeftCloseBtn.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                CommonUtil.dip2px(ctx, 20), CommonUtil
                .dip2px(ctx, 20));
        params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        if (isShowLeftCloseBtn) {
            params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        } else {
            params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        }
        params.setMargins(0, 0, 0, 0);
        // The sham button is shown but has no listener and ignores taps.
        if (isShowShamBtn) {
            log(" 设置 sham 关闭按钮");
            closeBtn.setOnClickListener(null);
            closeBtn.setClickable(false);
        }

        closeBtn.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (closeBtn != null) {
                    log(" 关闭按钮显示");
                    closeBtn.setVisibility(View.VISIBLE);
                }

            }
        }, delay_show_closeButton_banner * 1000);

        adView.addView(closeBtn, params);
    }

    @Override
    public void onFinishClearCache() {
        // Teardown runs on the UI thread, also while the activity is finishing. The media view is
        // destroyed and the handler released before the views are detached.
        if (ctx != null) {
            ((Activity) ctx).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        log(" onFinishClearCache");
                        if (mbMediaView != null) {
                            mbMediaView.destory();
                            mbMediaView = null;
                        }

                        if (nativeHandler != null) {
                            nativeHandler.release();
                        }

                        if (bannerRootView != null) {
                            if (rootView != null) {
                                // Only the container added by this adapter is removed, so any
                                // other children of rootView stay.
                                rootView.removeView(bannerRootView);
                            }
                            bannerRootView = null;
                        }

                        if (nativeBannerView != null) {
                            nativeBannerView.destroyNativeView();
                            nativeBannerView = null;
                        }

                    } catch (Exception e) {
                        // Errors during teardown are caught and logged rather than thrown on the
                        // UI thread.
                        e.printStackTrace();
                        log("onFinishClearCache  e :" + e.getMessage());
                    }

                }
            });
        }
    }

    @Override
    public void onResume() {

    }

    @Override
    public void onPause() {

    }

    /**
     * Recomputes TAG from adPlatConfig.platId, so the log prefix follows the configured platform
     * id.
     */
    private void log(String msg) {
        TAG = adPlatConfig.platId + "------MTG NativeBanner ";
        DAULogger.LogDByDebug(TAG + msg);
    }
}
