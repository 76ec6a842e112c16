/*
 * Loads one Ks native ad for a mediation banner slot and turns it into a NativeBannerView. load
 * builds a one-ad scene from the slot id and sends the request from a worker thread. The shared
 * listener takes the first ad and renders at once if the ad has a video view; otherwise it first
 * downloads the first image through Volley, then calls initBannerView. initBannerView renders the
 * template, registers it for clicks and exposure, and reports load success (with ecpm when
 * bidding), after which getAdView and isReadyCondition expose the result. receiveBidResult feeds
 * the auction outcome back to the ad, and onDestroy frees the request, bitmap and view on the main
 * thread.
 */
package com.jh.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleySingleton;
import com.android.volley.toolbox.ImageRequest;
import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.mediation.MediationConstant;
import com.bytedance.sdk.openadsdk.mediation.bridge.custom.banner.MediationCustomBannerLoader;
import com.bytedance.sdk.openadsdk.mediation.custom.MediationCustomServiceConfig;
import com.jh.adapters.report.CustomerReportManagerHolder;
import com.jh.configmanager.DAULocalConfig;
import com.jh.utils.DAULogger;
import com.jh.view.NativeBannerView;
import com.kwad.sdk.api.KsAdSDK;
import com.kwad.sdk.api.KsAdVideoPlayConfig;
import com.kwad.sdk.api.KsImage;
import com.kwad.sdk.api.KsLoadManager;
import com.kwad.sdk.api.KsNativeAd;
import com.kwad.sdk.api.KsScene;
import com.kwad.sdk.api.model.AdExposureFailedReason;
import com.weltaria.common.BaseActivityHelper;
import com.weltaria.common.UserApp;
import com.weltaria.common.UserAppHelper;
import com.weltaria.common.utils.ThreadUtils;
import com.weltaria.common.utils.TypeUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * One instance holds one ad at a time: fields filled during load are read later by the render
 * callbacks, the bid callback and destroy.
 */
public class TTJHKsCustomerBannerAdapter extends MediationCustomBannerLoader {


    private RelativeLayout bannerRootView = null;
    private Context ctx;
    private KsNativeAd mKsNativeAd;
    /**
     * Downloaded image for image creatives. Whether it is null also picks the render type:
     * non-null renders the image template, null the video template.
     */
    private Bitmap mBitmap;
    private int adWidth = -1;
    private float density = 0;
    private View mediaView;
    /**
     * Set to true only after render succeeds and load success is reported. It is cleared at the
     * start of load, on listener and render failures, and in onDestroy.
     */
    private boolean isLoadSuccess = false;
    private String pid;
    /**
     * Stays 0 until a bidding render reads the ad's ECPM. The same value is then used for the
     * show-price report and the bid-win call.
     */
    private int ecpm = 0;
    private NativeBannerView nativeBannerView = null;
    ImageRequest mImageRequest;
    private VolleySingleton singleton;
    /**
     * Scale read from the online parameter "banner_scale_size", falling back to 1f, and passed to
     * the banner builder.
     */
    float bannerScaleSize ;

    @Override
    public void load(Context context, AdSlot adSlot, MediationCustomServiceConfig mediationCustomServiceConfig) {
        isLoadSuccess = false;
        this.ctx = context;
        pid = mediationCustomServiceConfig.getADNNetworkSlotId();
        // The slot id must be numeric: Long.parseLong throws NumberFormatException on any other
        // text before any load callback fires.
        KsScene scene = new KsScene.Builder(Long.parseLong(mediationCustomServiceConfig.getADNNetworkSlotId())).adNum(1).build();
        // With no load manager the load fails at once.
        if (KsAdSDK.getLoadManager() == null) {
            callLoadFail(10001, "KsAdSDK not init");
            return;
        }
        singleton = VolleySingleton.getInstance(UserApp.curApp());
        // 设置banner图片的缩放
        bannerScaleSize = TypeUtil.ObjectToFloatDef(BaseActivityHelper.getOnlineConfigParams("banner_scale_size"), 1f);
        DAULogger.LogD(" banner_scale_size: " +bannerScaleSize);
        // 发起广告请求
        log(" load ad");

        // The request is counted through reportRequestAd before loadNativeAd is called, so it is
        // counted even when the SDK then fails. The results come back through the shared
        // nativeAdListener.
        ThreadUtils.getInstance("TTJHKsCustomerBannerAdapter").getThreadPool().execute(new Runnable() {
            @Override
            public void run() {
                CustomerReportManagerHolder.getInstance().reportRequestAd(pid);
                KsAdSDK.getLoadManager().loadNativeAd(scene, nativeAdListener);
            }
        });

    }

    /**
     * Kept as a field, so every load on this instance reports through the same listener and writes
     * the same ad fields.
     */
    KsLoadManager.NativeAdListener nativeAdListener = new KsLoadManager.NativeAdListener() {
        @Override
        public void onError(int code, String msg) {
            callLoadFail(code, msg);
            isLoadSuccess = false;
        }

        @Override
        public void onNativeAdLoad(List<KsNativeAd> ksNativeAds) {
            // The scene asks for one ad, so only the first entry is used. A null or empty list
            // fails the load before any field changes.
            if (ksNativeAds == null || ksNativeAds.isEmpty() || ksNativeAds.get(0) == null) {
                callLoadFail(10001, "广告数据为空");
                isLoadSuccess = false;
                return;
            }
            mKsNativeAd = ksNativeAds.get(0);
            // Video creatives play muted.
            KsAdVideoPlayConfig config = new KsAdVideoPlayConfig.Builder().videoSoundEnable(false).build();
            // A non-null video view marks a video creative, which renders without downloading any
            // image.
            mediaView = mKsNativeAd.getVideoView(ctx, config);
            if (mediaView != null) {
                log("存在视频素材");
                initBannerView();
            } else {
                // 图片素材
                if (mKsNativeAd.getImageList() == null || mKsNativeAd.getImageList().size() <= 0) {
                    callLoadFail(10002, "图片url为空");
                    return;
                }
                KsImage image = mKsNativeAd.getImageList().get(0);
                if (image==null||!image.isValid()){
                    callLoadFail(10002, "图片url为空");
                    return;
                }
                String url = image.getImageUrl();
                if (TextUtils.isEmpty(url)) {
                    log("图片url为空");
                    callLoadFail(10002, "图片url为空");
                    return;
                }
                // In Volley, a max width and height of 0 mean the image is not scaled down.
                // RGB_565 takes 2 bytes per pixel, so a 600x100 image needs 120,000 bytes instead
                // of 240,000 with ARGB_8888.
                mImageRequest = new ImageRequest(url, new Response.Listener<Bitmap>() {
                    @Override
                    public void onResponse(Bitmap response) {
                        log(" onResponse bitmap : " + response);
                        if (response != null) {
                            mBitmap = response;
                            log("网络图片请求成功");
                            initBannerView();
                        } else {
                            callLoadFail(10002, "图片下载失败");
                        }
                    }
                }, 0, 0, ImageView.ScaleType.FIT_XY, Bitmap.Config.RGB_565,
                        new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError volleyError) {
                                callLoadFail(10002, "图片下载失败");
                            }
                        });
                if (singleton != null) {
                    singleton.addToRequestQueue(mImageRequest);
                }
            }
        }

    };


    private void initBannerView() {
        // This guard fails the load rather than build a view without an ad or a context.
        if (mKsNativeAd ==null ||ctx ==null){
            callLoadFail(10002,"mKsNativeAd err null");
            return;
        }
        log("getAdSource " + mKsNativeAd.getAdSource());


        //可以使用默认的渲染模板创建NativeBannerView，也可以自定义五要素内容。
        NativeBannerView.DisplayFiveElementsBean bean = new NativeBannerView.DisplayFiveElementsBean();
        bean.setAppName(mKsNativeAd.getAppName());// app名称
        bean.setAppVersion(mKsNativeAd.getAppVersion()); // app版本号
        bean.setDeveloperName(mKsNativeAd.getCorporationName());
        // Only the value 1 turns on the button shake; a missing parameter (read as 0) or any other
        // number leaves it off.
        int bannerButtonShake = TypeUtil.ObjectToIntDef(BaseActivityHelper.getOnlineConfigParams(UserAppHelper.curApp(), "banner_button_shake"), 0);
        boolean isNeedButtonShake =false;
        if (bannerButtonShake==1){
            isNeedButtonShake =true;
        }
        nativeBannerView = new NativeBannerView.Builder().

                setRenderType(mBitmap == null ? NativeBannerView.Builder.VIDEO_TYPE : NativeBannerView.Builder.IMAGE_TYPE) //0：图片素材；1：视频素材
                .setImageBitmap(mBitmap)
                .setVideoView(mediaView)
                .setButtonShake(isNeedButtonShake)
                .setDisplayFiveElements(true)//显示五要素内容
                .setDisplayFiveElementsBean(bean) //模板的五要素内容
                .setBannerScaleSize(bannerScaleSize)
                .setNeedAdsSource(false) //不显示广告来源
                .setTitle(mKsNativeAd.getProductName()) //标题
                .setCtaText(mKsNativeAd.getActionDescription()) //广告点击区域文案
                .setDescription(mKsNativeAd.getAdDescription()) //广告描述
                .build(ctx);
        //NativeBannerView初始化之后，需要调用render回调方法，开启广告渲染，RenderView即为渲染成功可以添加到ViewGroup的View
        nativeBannerView.render(new NativeBannerView.OnRenderCallback() {
                    @Override
                    public void onRenderSuccess(NativeBannerView view) {
                        log(" 加载成功");
                        // The whole banner view is the only click view. The context given to load
                        // must be an Activity, because the cast here throws ClassCastException
                        // otherwise.
                        Map<View, Integer> clickViews = new HashMap<>();
                        clickViews.put(nativeBannerView, 1);
                        mKsNativeAd.registerViewForInteraction((Activity) ctx, nativeBannerView, clickViews, new KsNativeAd.AdInteractionListener() {
                            @Override
                            public void onAdClicked(View view, KsNativeAd ksNativeAd) {
                                if (ksNativeAd != null) {
                                    log(" onAdClicked 点击广告");
                                    callBannerAdClick();
                                    // Clicks and shows are reported only when the SDK passes a
                                    // non-null ad back.
                                    CustomerReportManagerHolder.getInstance().reportClickAd(pid);
                                }
                            }

                            @Override
                            public void onAdShow(KsNativeAd ksNativeAd) {
                                if (ksNativeAd != null) {
                                    log(" onAdShow 展示广告");
                                    callBannerAdShow();
                                    // In bidding mode the show report also carries the stored ecpm
                                    // for the banner ad type.
                                    if (isBidding()) {
                                        CustomerReportManagerHolder.getInstance().reportShowAdPrice(pid, ecpm, DAULocalConfig.ADS_TYPE_BANNER);
                                    }
                                    CustomerReportManagerHolder.getInstance().reportShowAd(pid);
                                }
                            }

                            @Override
                            public void onDownloadTipsDialogShow() {
                                log(" onDownloadTipsDialogShow");
                            }

                            @Override
                            public void onDownloadTipsDialogDismiss() {
                                log(" onDownloadTipsDialogDismiss");
                            }

                            @Override
                            public boolean handleDownloadDialog(DialogInterface.OnClickListener onClickListener) {
                                return false;
                            }
                        });
                        // The price is read only in bidding mode and clamped at 0: a reported -1
                        // becomes 0 and is passed to callLoadSuccess(0).
                        if (isBidding()) {
                            ecpm = mKsNativeAd.getECPM();
                            if (ecpm < 0) {
                                ecpm = 0;
                            }
                            log("ecpm:" + ecpm);
                            callLoadSuccess(ecpm);
                        } else {
                            callLoadSuccess();
                        }
                        // The ready flag is set only after success has been reported, so
                        // isReadyCondition cannot turn true before the callback.
                        isLoadSuccess = true;
                        CustomerReportManagerHolder.getInstance().reportRequestAdScucess(pid);
                    }

                    @Override
                    public void onRenderFail(String errorMsg) {
                        // A render failure clears the ready flag and fails the load with the
                        // template's error message.
                        isLoadSuccess = false;
                        callLoadFail(10002, "error " + errorMsg);
                    }
                });

    }
    @Override
    public View getAdView() {
        return nativeBannerView;
    }

    @Override
    public MediationConstant.AdIsReadyStatus isReadyCondition() {
        // Both the ad and the success flag must be present; either one missing reports the ad as
        // not ready.
        if (mKsNativeAd != null && isLoadSuccess) {
            return MediationConstant.AdIsReadyStatus.AD_IS_READY;
        } else {
            return MediationConstant.AdIsReadyStatus.AD_IS_NOT_READY;
        }
    }


    /**
     * The bidding type value 1 decides whether a price goes into load success, the show report and
     * the bid-win call.
     */
    public boolean isBidding() {
        return getBiddingType() == 1;
    }

    /**
     * 竞价结果回调
     */
    @Override
    public void receiveBidResult(boolean win, double winnerPrice, int loseReason, Map<String, Object> extraData) {
        super.receiveBidResult(win, winnerPrice, loseReason, extraData);
        log(" win:" + win + " winnerPrice:" + winnerPrice + " loseReason:" + loseReason);
        // On a win the SDK gets this ad's own ecpm for both arguments; winnerPrice is only logged.
        // On a loss, winnerPrice is truncated to int as winEcpm and reported with the code 2.
        if (win) {
            log("竞胜回传：" + TypeUtil.ObjectToInt(winnerPrice));
            if (mKsNativeAd != null) {
                mKsNativeAd.setBidEcpm(ecpm, ecpm);
            }
        } else {
            // 竞价失败，上报曝光失败原因
            if (mKsNativeAd != null) {
                AdExposureFailedReason reason = new AdExposureFailedReason();
                reason.winEcpm = TypeUtil.ObjectToInt(winnerPrice);
                mKsNativeAd.reportAdExposureFailed(2, reason);
            }
        }

    }
    @Override
    public void onDestroy() {
       log("onDestroy");

        // destroyBannerView touches views, so it runs on the main thread. When called from another
        // thread it is posted there, so the field cleanup runs later, while the ready flag and
        // super.onDestroy take effect at once.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            destroyBannerView();
        } else {
            Handler mainThread = new Handler(Looper.getMainLooper());
            mainThread.post(new Runnable() {
                @Override
                public void run() {
                    destroyBannerView();
                }
            });
        }
        isLoadSuccess = false;
        super.onDestroy();
    }

    private void destroyBannerView(){


        // The request is cancelled first, because Volley does not deliver a response to a
        // cancelled request, so no late bitmap can reach initBannerView.
        if (mImageRequest!=null){
            mImageRequest.cancel();
            mImageRequest = null;
        }
        if (mBitmap!=null){
            // Recycling frees the pixel memory; the view is released right after, so the bitmap is
            // no longer drawn.
            mBitmap.recycle();
            mBitmap = null;
        }
        if (nativeBannerView!=null){
            nativeBannerView.destroyNativeView();
            nativeBannerView = null;
        }

    }
    /**
     * Tags each message with a fixed banner prefix and writes it through the debug-only logger.
     */
    private void log(String content) {
        DAULogger.LogDByDebug("------KS CustomBanner " + content);
    }
}
