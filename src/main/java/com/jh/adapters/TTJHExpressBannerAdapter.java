/*
 * Loads one feed ad through the mediation SDK as a template banner, renders it, and places it in
 * the adapter's root view with a delayed close button. startRequestAd checks the network and the
 * "appid,pid" config, then loadAd initialises the SDK and requests a feed ad using the slot from
 * getAdSlot. feedAdListener takes the first ad, renders it, and on render success builds
 * bannerContainer and attaches it. When the mediation layer turns a native ad into a banner,
 * mNativeToBannerListener calls initNativeAd, which builds a NativeBannerView, loads its image
 * with Volley and registers its click views. onFinishClearCache releases the request, bitmap, ad
 * and views on the UI thread, and these callbacks share those fields.
 */
package com.jh.adapters;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleySingleton;
import com.android.volley.toolbox.ImageRequest;
import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdDislike;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTFeedAd;
import com.bytedance.sdk.openadsdk.mediation.ad.IMediationAdSlot;
import com.bytedance.sdk.openadsdk.mediation.ad.IMediationNativeAdInfo;
import com.bytedance.sdk.openadsdk.mediation.ad.MediationExpressRenderListener;
import com.bytedance.sdk.openadsdk.mediation.ad.MediationNativeToBannerListener;
import com.bytedance.sdk.openadsdk.mediation.ad.MediationSplashRequestInfo;
import com.bytedance.sdk.openadsdk.mediation.ad.MediationViewBinder;
import com.jh.config.DAUAdPlatDistribConfig;
import com.jh.config.DAUBannerConfig;
import com.jh.listenser.DAUBannerCoreListener;
import com.jh.utils.DAULogger;
import com.jh.view.NativeBannerView;
import com.weltaria.common.BaseActivityHelper;
import com.weltaria.common.UserApp;
import com.weltaria.common.UserAppHelper;
import com.weltaria.common.ct.CtUrlHelper;
import com.weltaria.common.net.NetworkManager;
import com.weltaria.common.utils.CommonUtil;
import com.weltaria.common.utils.TypeUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * @des TT banner 模板
 */
public class TTJHExpressBannerAdapter extends DAUBannerAdapter {
    /**
     * log rewrites TAG from the configured platform id on every call, so this initial value lasts
     * only until the first log line.
     */
    private static String TAG = "731------TTJH Express Banner ";
    public final static int ADPLAT_ID = 731;

    private TTFeedAd ttFeedAd;
    private RelativeLayout bannerContainer;
    /**
     * Banner height set by getAdSlot, and -1 until a slot has been built. It is passed as the
     * express view height and later converted with dip2px, so it is a dp value.
     */
    private int adHeight = -1;
    /**
     * Native layout built by initNativeAd; onFinishClearCache destroys it and clears this field.
     */
    private NativeBannerView nativeBannerView = null;
    /**
     * Last downloaded creative image, held here so that cleanup can recycle it.
     */
    private Bitmap mBitmap = null;
    /**
     * Volley queue holder set in startRequestAd. If it is null, initNativeAd still builds the
     * image request but never queues it.
     */
    private VolleySingleton singleton;
    /**
     * Pending image download, cancelled and cleared by onFinishClearCache.
     */
    private ImageRequest mImageRequest;

    public TTJHExpressBannerAdapter(ViewGroup viewGroup, Context context, DAUBannerConfig adzConfig
            , DAUAdPlatDistribConfig adPlatConfig, DAUBannerCoreListener dauBannerCoreListener) {
        super(viewGroup, context, adzConfig, adPlatConfig, dauBannerCoreListener);
    }

    /**
     * Returns false without requesting when the device is offline, when adIdVals splits into fewer
     * than two comma parts, when either part is empty, or when ctx is null or its activity is
     * finishing. Otherwise it starts an asynchronous load and returns true. For example, "A,B"
     * gives appid "A" and pid "B", while "A" alone fails. ctx is cast to Activity here, so it must
     * be one.
     */
    @Override
    public boolean startRequestAd() {
        log("广告开始");
        if (!NetworkManager.getInstance().isConnect(ctx)) {
            return false;
        }
        String[] ids = adPlatConfig.adIdVals.split(",");
        log("ids : " + ids);
        if (ids.length < 2) {
            return false;
        }
        String appid = ids[0];
        String pid = ids[1];
        log("appid : " + appid);
        log("pid : " + pid);
        if (TextUtils.isEmpty(appid) || TextUtils.isEmpty(pid) || ctx == null || ((Activity) ctx).isFinishing()) {
            return false;
        }
        // The queue must exist before loading starts, because initNativeAd queues image downloads
        // through it during the ad callbacks.
        singleton = VolleySingleton.getInstance(UserApp.curApp());
        loadAd(appid, pid);
        return true;
    }

    /**
     * Creates the native loader first and requests the feed ad only after initSdk reports success;
     * the result goes to feedAdListener. An init failure is reported as a request failure.
     */
    private void loadAd(String appId, String adId) {
        TTAdNative mTTAdNative = TTAdManagerHolder.getInstance().createAdNative(ctx, appId);
        TTAdManagerHolder.getInstance().initSdk(new TTAdManagerHolder.OnInitListener() {
            @Override
            public void onInitSucceed() {
                // The activity may finish while the SDK initialises, and in that case no request
                // is sent.
                if (ctx != null && !((Activity) ctx).isFinishing()) {
                    int secondPop = adPlatConfig.doublePop;
                    log(" 二次弹窗：" + secondPop);
                    AdSlot adSlot = getAdSlot(adId, secondPop);
                    if (mTTAdNative != null) {
                        mTTAdNative.loadFeedAd(adSlot, feedAdListener);
                    }
                }
            }

            @Override
            public void onInitFail() {
                notifyRequestAdFail("init fail");
            }

        });

    }

    /**
     * Adds a 20 dp close button to bannerContainer at the top left or top right, depending on
     * isShowLeftCloseBtn. The button starts hidden and appears after a delay. A tap clears
     * resources and reports the close. The method returns early when the drawable lookup gives -1.
     */
    private void addCloseButton() {
        int close = CtUrlHelper.getIdByName("drawable", "ic_ad_close");
        if (close == -1) {
            return;
        }
        final Drawable closeDrawable = ctx.getResources().getDrawable(close);
        final Button btnClose = new Button(ctx);
        btnClose.setBackgroundDrawable(closeDrawable);

        btnClose.setPadding(0, 0, 0, 0);
        btnClose.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // Cleanup runs before the close notice, so the container is already queued for
                // removal from rootView.
                onFinishClearCache();
                notifyCloseAd();
                log(" 点击关闭广告");
            }
        });
        btnClose.setVisibility(View.GONE);

        int width = CommonUtil.dip2px(ctx, 20);
        int height = CommonUtil.dip2px(ctx, 20);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(width, height);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        if (isShowLeftCloseBtn) {
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        } else {
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        }
        layoutParams.setMargins(0, 0, 0, 0);
        // If no container exists yet, the button is built but never attached.
        if (bannerContainer != null) {
            bannerContainer.addView(btnClose, layoutParams);
        }

        // In sham mode the button is attached and later shown, but its listener is removed, so
        // tapping it does nothing.
        if (isShowShamBtn) {
            log(" 设置 sham 关闭按钮");
            btnClose.setOnClickListener(null);
            btnClose.setClickable(false);
        }

        // The configured delay is in seconds and is multiplied to milliseconds; for example, 3
        // gives 3000 ms.
        btnClose.postDelayed(new Runnable() {
            public void run() {
                if (btnClose != null) {
                    log(" 关闭按钮显示");
                    btnClose.setVisibility(View.VISIBLE);
                }
            }
        }, delay_show_closeButton_banner * 1000);
    }

    /**
     * @param secondPop 二次弹窗
     */
    private AdSlot getAdSlot(String adId, int secondPop) {
        // Screen width is in pixels and is converted to dp for the express view size.
        int width = BaseActivityHelper.getScreenWidth(ctx);
        int screenHeight = BaseActivityHelper.getScreenHeight(ctx);
        // Height is 56 scaled by bannerScaleSize; for example, a scale of 1.5 gives 84.
        adHeight = TypeUtil.ObjectToInt(56 * bannerScaleSize);
        // The slot asks for a single ad, muted, with bid notification, and it hands
        // native-to-banner conversion to mNativeToBannerListener. The SDK's own close button is
        // disallowed, and addCloseButton supplies one instead.
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(adId)
                .setSupportDeepLink(true)
                .setAdCount(1)
                .setExpressViewAcceptedSize(CommonUtil.px2dip(ctx, width), adHeight)
                .setImageAcceptedSize(640, 100)
                .setMediationAdSlot(new IMediationAdSlot() {
                    @Override
                    public float getVolume() {
                        return 0.7f;
                    }

                    @Override
                    public boolean isMuted() {

                        return true;
                    }

                    @Override
                    public float getShakeViewWidth() {
                        return 0;
                    }

                    @Override
                    public float getShakeViewHeight() {
                        return 0;
                    }

                    @Override
                    public boolean isUseSurfaceView() {
                        return false;
                    }

                    @Override
                    public boolean isSplashPreLoad() {
                        return false;
                    }

                    @Override
                    public boolean isBidNotify() {
                        return true;
                    }

                    @Override
                    public String getScenarioId() {
                        return null;
                    }

                    @Override
                    public String getRewardName() {
                        return null;
                    }

                    @Override
                    public int getRewardAmount() {
                        return 0;
                    }

                    @Override
                    public MediationNativeToBannerListener getMediationNativeToBannerListener() {
                        // Through this hook the mediation layer asks initNativeAd to build a
                        // banner view from a native ad.
                        return mNativeToBannerListener;
                    }

                    @Override
                    public Map<String, Object> getExtraObject() {
                        return null;
                    }

                    @Override
                    public String getWxAppId() {
                        return null;
                    }

                    @Override
                    public boolean isSplashShakeButton() {
                        return false;
                    }

                    @Override
                    public boolean isAllowShowCloseBtn() {
                        return false;
                    }

                    @Override
                    public MediationSplashRequestInfo getMediationSplashRequestInfo() {
                        return null;
                    }
                })
                .build();
        return adSlot;
    }

    /**
     * TAG is rebuilt from adPlatConfig.platId on each call, so adPlatConfig must be set before
     * anything is logged.
     */
    private void log(String content) {
        TAG = adPlatConfig.platId + "------TTJH Express Banner ";
        DAULogger.LogDByDebug(TAG + content);
    }

    /**
     * Returns at once if ctx is null. Otherwise the cleanup is posted to the UI thread, because it
     * removes and destroys views. The image request is cancelled first so that Volley does not
     * deliver a late response after the bitmap is recycled.
     */
    @Override
    public void onFinishClearCache() {
        log(" onFinishClearCache");
        if (ctx == null) {
            return;
        }
        ((Activity) ctx).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mImageRequest != null) {
                    mImageRequest.cancel();
                    mImageRequest = null;
                }
                if (mBitmap != null) {
                    mBitmap.recycle();
                    mBitmap = null;
                }
                if (ttFeedAd != null) {
                    ttFeedAd.destroy();
                }
                // The container is removed only when both it and rootView exist. Clearing the
                // field stops startShowAd from attaching it again.
                if (bannerContainer != null && rootView != null) {
                    rootView.removeView(bannerContainer);
                    bannerContainer = null;
                }
                if (nativeBannerView != null) {
                    nativeBannerView.destroyNativeView();
                    nativeBannerView = null;
                }
            }
        });
    }

    /**
     * A timeout is handled by the base class finish().
     */
    @Override
    public void requestTimeOut() {
        log(" requestTimeOut");

        finish();

    }

    @Override
    public void onPause() {
        log(" onPause");
    }

    @Override
    public void onResume() {
        log(" onResume");
    }

    /**
     * Attaches the container only if it exists and has no parent, for example when onRenderSuccess
     * built it but returned early on a timeout. A container already in rootView is left unchanged.
     */
    @Override
    public void startShowAd() {
        // The banner was rendered when it loaded; it is attached once the slot shows it.
        if (bannerContainer != null && rootView != null && bannerContainer.getParent() == null) {
            rootView.removeAllViews();
            rootView.addView(bannerContainer, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT));
        }
    }

    /**
     * Handles the load result. Both callbacks ignore results that arrive after a timeout or once
     * the activity is gone or finishing.
     */
    TTAdNative.FeedAdListener feedAdListener = new TTAdNative.FeedAdListener() {


        @Override
        public void onError(int code, String message) {

            if (isTimeOut || ctx == null || ((Activity) ctx).isFinishing()) {
                return;
            }

            String msg = "paramInt : " + code + " paramString : " + message;
            log(" 请求失败 msg : " + msg);
            notifyRequestAdFail(msg);
        }

        @Override
        public void onFeedAdLoad(List<TTFeedAd> ads) {

            if (isTimeOut || ctx == null || ((Activity) ctx).isFinishing()) {
                return;
            }

            // A null or empty list counts as a failure. Only the first ad is used, matching the
            // slot's ad count of one.
            if (ads == null || ads.size() < 1) {
                notifyRequestAdFail("请求失败");
                return;
            } else {

                log(" 请求成功  ");
                ttFeedAd = ads.get(0);
                // The render listener is set before render() is called, so the render callbacks
                // reach it.
                ttFeedAd.setExpressRenderListener(new MediationExpressRenderListener() {

                    @Override
                    public void onRenderFail(View view, String message, int code) {
                        log(" onRenderFail ");
                        notifyRequestAdFail(message);
                    }

                    @Override
                    public void onAdClick() {
                        log(" onAdClicked ");
                        notifyClickAd();
                    }

                    @Override
                    public void onAdShow() {
                        log(" onAdShow ");

                        //ecpm转化 元
                        String ecpm = null;
                        // ecpm stays null unless the mediation manager and its show ecpm both
                        // exist. The raw value is divided by 100 as the existing note states; for
                        // example, "250" becomes 2.5.
                        if (ttFeedAd != null && ttFeedAd.getMediationManager() != null && ttFeedAd.getMediationManager().getShowEcpm() != null) {
                            double ecpmD = TypeUtil.ObjectToDouble(ttFeedAd.getMediationManager().getShowEcpm().getEcpm()) / 100.0;
                            ecpm = TypeUtil.ObjectToString(ecpmD);
                        }


                        notifyShowAd(ecpm);
                    }

                    @Override
                    public void onRenderSuccess(View view, float width, float height, boolean isExpress) {
                        log(" onRenderSuccess " + view);

                        // When render passes no view, the ad's own view is used instead. If both
                        // are null the method returns without reporting success.
                        View adView = null;
                        if (view == null) {
                            adView = ttFeedAd.getAdView();
                            log(" onRenderSuccess AdView " + adView);
                        } else {
                            adView = view;
                        }
                        if (adView == null) {
                            return;
                        }
                        notifyRequestAdSuccess();
                        adView.setBackgroundColor(Color.WHITE);
                        // The container holds the ad at adHeight converted from dp to pixels; for
                        // example, 56 at density 2 gives 112 px.
                        bannerContainer = new RelativeLayout(ctx);
                        RelativeLayout.LayoutParams adLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, CommonUtil.dip2px(ctx, adHeight));
                        adLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
                        bannerContainer.addView(adView, adLayoutParams);
                        // After a timeout the container is kept but gets no close button and is
                        // not attached; startShowAd can attach it later.
                        if (isTimeOut) {
                            return;
                        }
                        RelativeLayout.LayoutParams layoutParamsWW = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                        layoutParamsWW.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
                        // The close button is added only after bannerContainer exists, because
                        // addCloseButton attaches the button to it.
                        addCloseButton();
                        if (rootView == null) {
                            return;
                        }
                        // Clearing rootView first leaves this banner as its only child.
                        rootView.removeAllViews();
                        rootView.addView(bannerContainer, layoutParamsWW);

                    }
                });
                ttFeedAd.render();
                // Choosing a dislike reason empties rootView and reports a close, but only when
                // rootView exists.
                ttFeedAd.setDislikeCallback((Activity) ctx, new TTAdDislike.DislikeInteractionCallback() {
                    @Override
                    public void onShow() {

                    }

                    @Override
                    public void onSelected(int position, String value, boolean enforce) {
                        if (rootView != null) {
                            rootView.removeAllViews();
                            notifyCloseAd();
                        }
                        log(" onSelected ");
                    }

                    @Override
                    public void onCancel() {
                        log(" onCancel ");
                    }
                });
            }
        }
    };


    /**
     * The mediation layer calls this with native ad info and receives the view built by
     * initNativeAd, which may be null.
     */
    MediationNativeToBannerListener mNativeToBannerListener = new MediationNativeToBannerListener() {
        @Override
        public View getMediationBannerViewFromNativeAd(IMediationNativeAdInfo iMediationNativeAdInfo) {

            log("getGMBannerView Image" + iMediationNativeAdInfo.getImageUrl());
            log("getGMBannerView Icon" + iMediationNativeAdInfo.getIconUrl());
            View adView = initNativeAd(iMediationNativeAdInfo);
            log("ad view " + adView);
            return adView;
        }
    };


    /**
     * Builds a NativeBannerView from the ad's text and an online shake flag, then renders it as a
     * video or image variant. It wraps the view in a container with generated ids, binds the parts
     * through MediationViewBinder and registers the clickable views. Returns null when the info or
     * ctx is null.
     */
    private View initNativeAd(IMediationNativeAdInfo iMediationNativeAdInfo) {
        if (iMediationNativeAdInfo == null || ctx == null) {
            log("ad null");
            return null;
        }
        log("initNativeAd 1111111111111111");

        // Shake is enabled only when the online parameter "banner_button_shake" equals 1, with 0
        // as the default.
        int shakeInt = TypeUtil.ObjectToIntDef(BaseActivityHelper.getOnlineConfigParams(UserAppHelper.curApp(), "banner_button_shake"), 0);
        boolean buttonShake = false;
        if (shakeInt == 1) {
            buttonShake = true;
        }

        // image mode 5 / 15: video creatives
        nativeBannerView = new NativeBannerView.Builder()
                .setRenderType(iMediationNativeAdInfo.getAdImageMode() == 5
                        || iMediationNativeAdInfo.getAdImageMode() == 15 ?
                        NativeBannerView.Builder.VIDEO_TYPE : NativeBannerView.Builder.IMAGE_TYPE)
                .setButtonShake(buttonShake)
                .setBannerScaleSize(bannerScaleSize)
                .setNeedAdsSource(false)
                .setAdsSource(iMediationNativeAdInfo.getSource())
                .setTitle(iMediationNativeAdInfo.getTitle())
                .setDescription(iMediationNativeAdInfo.getDescription())
                .setCtaText(iMediationNativeAdInfo.getActionText())
                .build(ctx);

        // For video modes an empty FrameLayout is passed to the builder as the video view. Both
        // render callbacks only log.
        if (iMediationNativeAdInfo.getAdImageMode() == 5
                || iMediationNativeAdInfo.getAdImageMode() == 15) {

            FrameLayout mediaView = new FrameLayout(ctx);
            nativeBannerView.getBuilder().setVideoView(mediaView);
            nativeBannerView.render(new NativeBannerView.OnRenderCallback() {
                @Override
                public void onRenderSuccess(NativeBannerView view) {
                    log("bannerView id : " + view.getImageOrVideoViewList().get(0).getId());
                    log("mediaView id : " + mediaView.getId());
                }

                @Override
                public void onRenderFail(String errorStr) {
                    log("error " + errorStr);
                }
            });


        } else {
            log("图片");
            //图片
            nativeBannerView.render(new NativeBannerView.OnRenderCallback() {
                @Override
                public void onRenderSuccess(NativeBannerView view) {

                }

                @Override
                public void onRenderFail(String errorStr) {
                    log("error " + errorStr);
                }
            });
            // createImageRequest
            if (!TextUtils.isEmpty(iMediationNativeAdInfo.getImageUrl())) {
                // Fetches the image at its natural size (0 max width and height) in RGB_565.
                // Responses that arrive after a timeout or a finishing activity are dropped, and
                // errors are only logged.
                mImageRequest = new ImageRequest(
                        iMediationNativeAdInfo.getImageUrl(),
                        new Response.Listener<Bitmap>() {
                            @Override
                            public void onResponse(final Bitmap bitmap) {
                                if (isTimeOut || ctx == null || ((Activity) ctx).isFinishing()) {
                                    return;
                                }
                                ((Activity) ctx).runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (bitmap != null) {
                                            // Keeping the bitmap lets onFinishClearCache recycle
                                            // it. The same bitmap is set on every ImageView in the
                                            // banner.
                                            mBitmap = bitmap;
                                            for (View view : nativeBannerView.getImageOrVideoViewList()) {
                                                if (view instanceof ImageView) {
                                                    ((ImageView) view).setImageBitmap(mBitmap);
                                                }
                                            }
                                        }
                                    }
                                });

                            }
                        }, 0, 0,
                        ImageView.ScaleType.FIT_XY,
                        Bitmap.Config.RGB_565,
                        new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError volleyError) {
                                log(" image down error" + volleyError.getMessage());
                            }
                        });
                if (singleton != null) {
                    singleton.addToRequestQueue(mImageRequest);
                }
            }
        }

        // This container is the root registered with the SDK. Its generated id is passed to the
        // view binder, so the id must be set before the binder is built.
        FrameLayout adContainer = new FrameLayout(ctx);
        adContainer.setBackgroundColor(Color.WHITE);
        //生成唯一ID
        adContainer.setId(View.generateViewId());
        ViewGroup.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // A full-width RelativeLayout with its own generated id sits between the container and the
        // banner view.
        RelativeLayout rootLayout = new RelativeLayout(ctx);
        rootLayout.setId(View.generateViewId());
        adContainer.addView(rootLayout, layoutParams);
        rootLayout.addView(nativeBannerView);


        // Binder ids come from the NativeBannerView lists. The video layout needs at least two
        // text views (title, then description) and a media view. The image layout binds the first
        // text view as the description and the first image as the main image. Both need at least
        // one button, and a shorter list makes get() throw.
        MediationViewBinder viewBinder;
        if (iMediationNativeAdInfo.getAdImageMode() == 5
                || iMediationNativeAdInfo.getAdImageMode() == 15) {
            viewBinder = new MediationViewBinder.Builder(adContainer.getId())
                    .titleId(nativeBannerView.getTextViewList().get(0).getId())
                    .descriptionTextId(nativeBannerView.getTextViewList().get(1).getId())
                    .mediaViewIdId(nativeBannerView.getImageOrVideoViewList().get(0).getId())
                    .callToActionId(nativeBannerView.getBtnViewList().get(0).getId())
                    .build();
        } else {
            viewBinder = new MediationViewBinder.Builder(adContainer.getId())
                    .descriptionTextId(nativeBannerView.getTextViewList().get(0).getId())
                    .mainImageId(nativeBannerView.getImageOrVideoViewList().get(0).getId())
                    .callToActionId(nativeBannerView.getBtnViewList().get(0).getId())
                    .build();
        }

        // The container, media views and text views are registered as click views, and the first
        // button is registered separately as the creative view.
        List<View> clickViewList = new ArrayList<>();
        clickViewList.add(adContainer);
        clickViewList.addAll(nativeBannerView.getImageOrVideoViewList());
        clickViewList.addAll(nativeBannerView.getTextViewList());

        List<View> creativeViewList = new ArrayList<>();
        creativeViewList.add(nativeBannerView.getBtnViewList().get(0));
        // Registration needs ctx to be an Activity. The returned container becomes the banner that
        // the mediation layer shows.
        iMediationNativeAdInfo.registerView((Activity) ctx, adContainer, clickViewList, creativeViewList, null, viewBinder);
        return adContainer;

    }
}
