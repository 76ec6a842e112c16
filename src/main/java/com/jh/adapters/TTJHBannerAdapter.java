/*
 * Loads and shows a banner ad through the ByteDance openadsdk for the surrounding ad framework.
 * startRequestAd reads an "appId,placementId" pair from the platform config. loadAd initialises
 * the SDK and requests one express banner, and the load listener renders it. onRenderSuccess
 * either reports a bid price (C2S bidding) and waits for startShowAd, or reports success and
 * attaches the view at once. When mediation supplies a native ad instead, mNativeToBannerListener
 * builds a NativeBannerView layout for it, and onFinishClearCache releases the image request,
 * bitmap, views and SDK ad on the UI thread.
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
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleySingleton;
import com.android.volley.toolbox.ImageRequest;
import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdDislike;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTNativeExpressAd;
import com.bytedance.sdk.openadsdk.mediation.ad.IMediationAdSlot;
import com.bytedance.sdk.openadsdk.mediation.ad.IMediationNativeAdInfo;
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
 * log and both interval getters compare a normalized platId against ADPLAT_ID and ADPLAT_ID2; any
 * other ID gets the bidding log tag and the base-class intervals.
 */
public class TTJHBannerAdapter extends DAUBannerAdapter {
    public final static int ADPLAT_ID = 681;//pangolan平台ID
    public final static int ADPLAT_ID2 = 729;//pangolan平台ID 聚合code
    public final static int ADPLAT_ID3 = 160;//pangolan平台ID bidding
    /**
     * log rebuilds TAG from the live platId on every call before using it, so this initial value
     * is overwritten before it is printed.
     */
    private static String TAG = ADPLAT_ID + "------TTJH Express Banner ";
    /**
     * Stays -1 until getAdSlot sets it to bannerScaleSize * 56 dp; initBannerView uses it as the
     * ad height, so a request must come before showing.
     */
    private int adHeight = -1;
    /**
     * Reset to false for each request; the first onAdShow sends notifyShowAd and sets it, and
     * later onAdShow calls for the same ad are treated as mediation rotation and only reported.
     */
    private boolean isShowAd = false;

    /**
     * Set in onRenderSuccess; initBannerView does nothing while it is still null.
     */
    private View adView;
    /**
     * The first ad of the loaded list; destroyed and nulled in onFinishClearCache.
     */
    private TTNativeExpressAd mTtNativeExpressAd;
    /**
     * Created anew by each initBannerView call; addCloseButton adds into it, so it must exist
     * before that call.
     */
    private RelativeLayout bannerContainer;

    /**
     * Kept so onFinishClearCache can recycle the downloaded image.
     */
    private Bitmap mBitmap;
    /**
     * Kept so onFinishClearCache can cancel a download still in flight.
     */
    private ImageRequest mImageRequest;
    /**
     * Obtained in startRequestAd; initNativeAd only queues its image request when this is
     * non-null.
     */
    private VolleySingleton singleton;

    /**
     * 60 * 1000 = 60,000 ms, i.e. 60 seconds; returned by getBannerFailTime only for platform 729.
     */
    private int BANNER_FAIL_TIME = 60 * 1000; // bannerFail间隔
    /**
     * 3600 * 1000 = 3,600,000 ms, i.e. one hour; returned by getBannerRefreshTime only for
     * platform 729.
     */
    private int BANNER_REFRESH_TIME = 3600 * 1000;//刷新时间
    /**
     * Built by initNativeAd for mediated native ads and destroyed in onFinishClearCache.
     */
    private NativeBannerView nativeBannerView = null;

    public TTJHBannerAdapter(ViewGroup viewGroup, Context context, DAUBannerConfig adzConfig, DAUAdPlatDistribConfig adPlatConfig,
                             DAUBannerCoreListener adzCoreListener) {
        super(viewGroup, context, adzConfig, adPlatConfig, adzCoreListener);
    }

    /**
     * Returns false without requesting when offline, when the config has fewer than two
     * comma-separated values, when either ID is empty, or when the activity is finishing. True
     * only means a load was started, not that an ad arrived. For example, "5001,9002" gives appID
     * 5001 and pid 9002, while "5001" alone returns false.
     */
    @Override
    public boolean startRequestAd() {
        log("广告开始");

        if (!NetworkManager.getInstance().isConnect(ctx)) {
            return false;
        }

        // Only the first two entries are used; any extra comma-separated values are ignored.
        String[] ids = adPlatConfig.adIdVals.split(",");
        log("ids : " + ids);
        if (ids.length < 2) {
            return false;
        }

        // Reset before loading so the first onAdShow of this request counts as the real show.
        isShowAd = false;

        String appID = ids[0];
        String pid = ids[1];

        log("appid : " + appID);
        log("pid : " + pid);
        // ctx is cast to Activity here and throughout the adapter, so the adapter needs an
        // Activity context.
        if (TextUtils.isEmpty(appID) || TextUtils.isEmpty(pid) || ctx == null || ((Activity) ctx).isFinishing()) {
            return false;
        }

        // The Volley queue is needed later by initNativeAd to download native ad images.
        singleton = VolleySingleton.getInstance(UserApp.curApp());

        loadAd(appID, pid);

        hideCloseBtn();
        return true;
    }

    /**
     * The native loader is created before SDK init finishes. The banner request itself is only
     * sent from onInitSucceed, and only if the activity is still alive.
     */
    private void loadAd(String appID, String pid) {
        TTAdNative adNative = TTAdManagerHolder.getInstance().createAdNative(ctx, appID);
        TTAdManagerHolder.getInstance().initSdk(new TTAdManagerHolder.OnInitListener() {
            @Override
            public void onInitSucceed() {
                // Init completes asynchronously, so the activity may have finished in the
                // meantime.
                if (ctx == null || ((Activity) ctx).isFinishing()) {
                    return;
                }
                //聚合广告相关的参数
                int doublePop = adPlatConfig.doublePop;
                log(" 二次弹窗：" + doublePop);
                // Building the slot also sets adHeight, which initBannerView reads later.
                AdSlot mAdSlot = getAdSlot(pid, doublePop);

                if (adNative != null)
                    adNative.loadBannerExpressAd(mAdSlot, mNativeExpressAdListener);
            }

            @Override
            public void onInitFail() {
                // A failed SDK init is reported to the framework as a failed request.
                notifyRequestAdFail("init fail");
            }
        });


    }

    /**
     * View building is posted to the UI thread and skipped if the activity is finishing.
     */
    @Override
    public void startShowAd() {
        if (ctx != null && !((Activity) ctx).isFinishing()) {
            ((Activity) ctx).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    initBannerView();
                }
            });
        }
    }

    /**
     * Needs both rootView and a rendered adView. It centres the ad at adHeight dp inside a new
     * RelativeLayout with a small translucent "广告" label and a close button, then replaces
     * whatever rootView held. It is called from startShowAd, and directly from onRenderSuccess
     * when not bidding.
     */
    private void initBannerView() {
        if (rootView == null || adView == null) {
            log(" onRenderSuccess rootView == null");
            return;
        }

        log("initBannerView 1111111");

        // The ad gets a white background so the area around a narrower creative is not
        // transparent.
        adView.setBackgroundColor(Color.WHITE);

        bannerContainer = new RelativeLayout(ctx);

        RelativeLayout.LayoutParams adParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, CommonUtil.dip2px(ctx, adHeight));
        adParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
        bannerContainer.addView(adView, adParams);

        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        adParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
        TextView textView = new TextView(ctx);
        // Alpha 180 of 255 over dark grey keeps the white label text readable on any creative.
        textView.setBackgroundColor(Color.argb(180, 30, 30, 30));
        textView.setTextColor(Color.WHITE);
        textView.setTextSize(9);
        textView.setText("广告");
        RelativeLayout.LayoutParams textLp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // The label has no position rules, so RelativeLayout places it at the top-left corner,
        // over the ad.
        bannerContainer.addView(textView, textLp);

        // The close button is added after the ad and label so it is drawn on top of them.
        addCloseButton();

        // Clearing first ensures only this container is shown, even when a previous banner is
        // present.
        rootView.removeAllViews();
        rootView.addView(bannerContainer, lp);
    }

    /**
     * Skips when the drawable lookup returns -1. Otherwise it adds a 20x20 dp button at the top
     * left or top right, depending on isShowLeftCloseBtn. The button stays hidden until
     * delay_show_closeButton_banner seconds pass (for example, 3 gives a 3000 ms delay), and a
     * click clears the cache and notifies the close.
     */
    private void addCloseButton() {
        int closeImageId = CtUrlHelper.getIdByName("drawable", "ic_ad_close");
        if (closeImageId == -1) {
            return;
        }
        Drawable imgCloseDrawable = ctx.getResources().getDrawable(closeImageId);

        final Button closeBtn = new Button(ctx);
        closeBtn.setBackgroundDrawable(imgCloseDrawable);
        closeBtn.setPadding(0, 0, 0, 0);
        closeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onFinishClearCache();
                notifyCloseAd();
                log(" 点击关闭广告");
            }
        });
        // Starts as GONE and is only made visible by the delayed runnable below.
        closeBtn.setVisibility(View.GONE);
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                CommonUtil.dip2px(ctx, 20),
                CommonUtil.dip2px(ctx, 20));
        lp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        if (isShowLeftCloseBtn) {
            lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        } else {
            lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        }
        lp.setMargins(0, 0, 0, 0);

        if (bannerContainer != null) {
            bannerContainer.addView(closeBtn, lp);
        }

        // When isShowShamBtn is set, the listener is removed and clicks are disabled, so the
        // visible button does nothing when tapped.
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
    }

    /**
     * Width is the screen width converted from pixels to dp, and height is adHeight dp; for
     * example, bannerScaleSize 1.5 gives 84 dp. The mediation slot is muted with volume 0.7,
     * returns no extras and sets isBidNotify to true. It also supplies mNativeToBannerListener, so
     * that native ads served by mediation can be turned into banner views.
     */
    private AdSlot getAdSlot(String pid, int doublePop) {
        int width = BaseActivityHelper.getScreenWidth(ctx);
        int height = BaseActivityHelper.getScreenHeight(ctx);

        // The height must be set before the slot is built, because the builder below reads
        // adHeight.
        adHeight = TypeUtil.ObjectToInt(bannerScaleSize * 56.0f);
        AdSlot slot = new AdSlot.Builder()
                .setCodeId(pid) //广告位id
                .setSupportDeepLink(true)//是否支持deeplink
                .setAdCount(1) //请求广告数量
                .setExpressViewAcceptedSize(CommonUtil.px2dip(ctx, width), adHeight) //期望模板广告view的size,单位dp
                .setImageAcceptedSize(640, 100)
                .setMediationAdSlot(new IMediationAdSlot() {
                    @Override
                    public Map<String, Object> getExtraObject() {
                        return null;
                    }

                    @Override
                    public boolean isMuted() {
                        return true;
                    }

                    @Override
                    public int getRewardAmount() {
                        return 0;
                    }

                    @Override
                    public String getRewardName() {
                        return null;
                    }

                    @Override
                    public boolean isUseSurfaceView() {
                        return false;
                    }

                    @Override
                    public float getVolume() {
                        return 0.7f;
                    }

                    @Override
                    public boolean isSplashShakeButton() {
                        return false;
                    }

                    @Override
                    public boolean isSplashPreLoad() {
                        return false;
                    }

                    @Override
                    public boolean isAllowShowCloseBtn() {
                        return false;
                    }

                    @Override
                    public String getScenarioId() {
                        return null;
                    }

                    @Override
                    public float getShakeViewWidth() {
                        return 0;
                    }

                    @Override
                    public String getWxAppId() {
                        return null;
                    }

                    @Override
                    public float getShakeViewHeight() {
                        return 0;
                    }

                    @Override
                    public MediationSplashRequestInfo getMediationSplashRequestInfo() {
                        return null;
                    }

                    // This hook is what routes mediated native ads into initNativeAd.
                    @Override
                    public MediationNativeToBannerListener getMediationNativeToBannerListener() {
                        return mNativeToBannerListener;
                    }

                    @Override
                    public boolean isBidNotify() {
                        return true;
                    }
                })
                .build();
        return slot;
    }


    /**
     * Every callback here is ignored once the request has timed out or the activity is finishing,
     * so no late success or failure reaches the framework.
     */
    TTAdNative.NativeExpressAdListener mNativeExpressAdListener = new TTAdNative.NativeExpressAdListener() {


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
        public void onNativeExpressAdLoad(List<TTNativeExpressAd> list) {
            if (isTimeOut || ctx == null || ((Activity) ctx).isFinishing()) {
                return;
            }
            // An empty or null list is reported as a failed request.
            if (list == null || list.size() < 1) {
                notifyRequestAdFail("请求失败");
                return;
            }

            log(" 请求成功  ");

            // Only the first ad is used, which matches setAdCount(1) on the slot.
            mTtNativeExpressAd = list.get(0);
            // The interaction listener is attached before render() so the render callbacks are
            // delivered to it.
            mTtNativeExpressAd.setExpressInteractionListener(new TTNativeExpressAd.ExpressAdInteractionListener() {
                @Override
                public void onAdClicked(View view, int i) {
                    log(" onAdClicked ");
                    notifyClickAd();
                }

                // The displayed eCPM is parsed as a double and divided by 100 before being passed
                // on as a string; for example, 1500 becomes 15.0. It stays null when the mediation
                // manager or its show eCPM is missing.
                @Override
                public void onAdShow(View view, int i) {
                    if (!isShowAd) {
                        log(" onAdShow ");
                        String ecpm = null;
                        if (mTtNativeExpressAd != null && mTtNativeExpressAd.getMediationManager() != null &&
                                mTtNativeExpressAd.getMediationManager().getShowEcpm() != null) {
                            double ecpmDouble = TypeUtil.ObjectToDouble(mTtNativeExpressAd.getMediationManager().getShowEcpm().getEcpm());
                            ecpm = TypeUtil.ObjectToString(ecpmDouble / 100);
                        }
                        notifyShowAd(ecpm);
                        isShowAd = true;
                    } else {
                        // Repeat show callbacks for the same ad are reported as a fresh request
                        // plus a show, without calling notifyShowAd again.
                        log(" onAdShow 内部轮转");// 聚合平台内部轮转上报
                        reportRequestAd();

                        reportRequest();

                        String ecpm = null;
                        if (mTtNativeExpressAd != null && mTtNativeExpressAd.getMediationManager() != null &&
                                mTtNativeExpressAd.getMediationManager().getShowEcpm() != null) {
                            double ecpmDouble = TypeUtil.ObjectToDouble(mTtNativeExpressAd.getMediationManager().getShowEcpm().getEcpm());
                            ecpm = TypeUtil.ObjectToString(ecpmDouble / 100);
                        }
                        reportShow(ecpm);
                    }
                }

                @Override
                public void onRenderFail(View view, String message, int code) {
                    // A render failure is reported as a failed request, because no view can be
                    // shown.
                    log(" onRenderFail ");
                    notifyRequestAdFail(message);
                }

                // Falls back to getExpressAdView when the callback view is null, and returns
                // silently if both are null.
                @Override
                public void onRenderSuccess(View view, float v, float v1) {
                    if (isTimeOut) {
                        log(" onRenderSuccess isTimeOut");
                        return;
                    }
                    log(" onRenderSuccess View " + view);
                    if (view == null) {
                        view = mTtNativeExpressAd.getExpressAdView();
                        log(" onRenderSuccess ExpressAdView " + view);
                    }
                    if (view == null) {
                        return;
                    }
                    adView = view;
                    // In C2S bidding, success carries a price of bestEcpm / (rate * 100 * 1000);
                    // for example, 1500 with rate 1.0 gives 0.015. The view then waits for
                    // startShowAd. Otherwise the view is attached right away.
                    if (isC2SBidding()) {
                        double ecpm = 0;
                        if (mTtNativeExpressAd != null && mTtNativeExpressAd.getMediationManager() != null &&
                                mTtNativeExpressAd.getMediationManager().getBestEcpm() != null) {
                            double ecpmDouble = TypeUtil.ObjectToDouble(mTtNativeExpressAd.getMediationManager().getBestEcpm().getEcpm());
                            ecpm = ecpmDouble / (adPlatConfig.rate * 100.00 * 1000);
                        }
                        notifyRequestAdSuccess(ecpm);
                    } else {
                        // Without a rootView, neither success nor failure is reported, and the
                        // view stays in adView.
                        if (rootView == null) {
                            log(" onRenderSuccess rootView == null");
                            return;
                        }
                        notifyRequestAdSuccess();
                        initBannerView();
                    }
                }
            });
            mTtNativeExpressAd.render();
            // Choosing a dislike reason clears rootView and reports the ad as closed; cancelling
            // only logs.
            mTtNativeExpressAd.setDislikeCallback((Activity) ctx, new TTAdDislike.DislikeInteractionCallback() {
                @Override
                public void onSelected(int i, String s, boolean b) {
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

                @Override
                public void onShow() {

                }
            });
        }
    };

    /**
     * Mediation calls this with a native ad and gets back the layout built by initNativeAd, which
     * can be null.
     */
    MediationNativeToBannerListener mNativeToBannerListener = new MediationNativeToBannerListener() {
        @Override
        public View getMediationBannerViewFromNativeAd(IMediationNativeAdInfo iMediationNativeAdInfo) {
            log("getGMBannerView Image" + iMediationNativeAdInfo.getImageUrl());
            log("getGMBannerView Icon" + iMediationNativeAdInfo.getIconUrl());

            View bannerView = initNativeAd(iMediationNativeAdInfo);
            log("ad view " + bannerView);

            return bannerView;
        }
    };

    /**
     * Returns null when the ad or ctx is null. Image modes 5 and 15 are rendered in video style
     * with an empty FrameLayout as the media view. Other modes are rendered as images, with the
     * picture downloaded through Volley into every ImageView of the banner. The result is wrapped
     * in a container with generated IDs, bound through MediationViewBinder and registered with the
     * SDK.
     */
    private View initNativeAd(final IMediationNativeAdInfo ad) {
        if (ad == null || ctx == null) {
            log("ad null");
            return null;
        }
        log("initNativeAd 1111111111111111");

        // Only the value 1 enables button shake; a missing or unparsable value falls back to the
        // default 0, which leaves it off.
        int buttonShakeValue = TypeUtil.ObjectToIntDef(BaseActivityHelper.getOnlineConfigParams(
                UserAppHelper.curApp(), "banner_button_shake"), 0);
        boolean isButtonShake = buttonShakeValue == 1;

        // 图片模式 5、15 按视频样式渲染
        nativeBannerView = new NativeBannerView.Builder()
                .setRenderType(ad.getAdImageMode() == 5
                        || ad.getAdImageMode() == 15 ? NativeBannerView.Builder.VIDEO_TYPE : NativeBannerView.Builder.IMAGE_TYPE)
                .setButtonShake(isButtonShake)
                .setBannerScaleSize(bannerScaleSize)
                .setNeedAdsSource(false)
                .setAdsSource(ad.getSource())
                .setTitle(ad.getTitle())
                .setDescription(ad.getDescription())
                .setCtaText(ad.getActionText())
                .build(ctx);

        // Video mode gets an empty FrameLayout so that the ad's own media can be bound into it.
        if (ad.getAdImageMode() == 5 || ad.getAdImageMode() == 15) {
            FrameLayout videoView = new FrameLayout(ctx);
            nativeBannerView.getBuilder().setVideoView(videoView);
            nativeBannerView.render(new NativeBannerView.OnRenderCallback() {
                @Override
                public void onRenderSuccess(NativeBannerView nativeBanner) {
                    log("onRenderSuccess video");
                }

                @Override
                public void onRenderFail(String errorMsg) {
                    log("error " + errorMsg);
                }
            });
        } else {
            nativeBannerView.render(new NativeBannerView.OnRenderCallback() {
                @Override
                public void onRenderSuccess(NativeBannerView nativeBanner) {
                    log("onRenderSuccess image");
                }

                @Override
                public void onRenderFail(String errorMsg) {
                    log("error " + errorMsg);
                }
            });

            // With an empty image URL nothing is downloaded, and the image area keeps whatever
            // render produced.
            if (!TextUtils.isEmpty(ad.getImageUrl())) {
                mImageRequest = new ImageRequest(ad.getImageUrl(),
                        new Response.Listener<Bitmap>() {
                            @Override
                            public void onResponse(final Bitmap bitmap) {
                                // The result is ignored after a timeout or once the activity
                                // finishes; otherwise the view update is posted to the UI thread,
                                // because views must be changed there.
                                if (isTimeOut || ctx == null || ((Activity) ctx).isFinishing()) {
                                    return;
                                }
                                ((Activity) ctx).runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        log("图片请求成功");
                                        if (bitmap != null) {
                                            // Stored so that onFinishClearCache can recycle it
                                            // later.
                                            mBitmap = bitmap;
                                            List<View> imageOrVideoViewList =
                                                    nativeBannerView.getImageOrVideoViewList();
                                            // Every ImageView in the list gets the same bitmap;
                                            // entries that are not ImageViews are skipped.
                                            for (View imageView : imageOrVideoViewList) {
                                                if (imageView instanceof ImageView) {
                                                    ((ImageView) imageView).setImageBitmap(mBitmap);
                                                }
                                            }
                                        }
                                    }
                                });


                            }
                        }, 0, 0, ImageView.ScaleType.FIT_XY, Bitmap.Config.RGB_565,
                        new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {
                                log(" image down error" + error.getMessage());
                            }
                        });
                // The request is only queued once startRequestAd has fetched the Volley singleton.
                if (singleton != null) {
                    singleton.addToRequestQueue(mImageRequest);
                }
            }
        }

        FrameLayout homeContainerLayout = new FrameLayout(ctx);
        homeContainerLayout.setBackgroundColor(Color.WHITE);
        // MediationViewBinder works with view IDs, so both containers get unique generated IDs.
        homeContainerLayout.setId(View.generateViewId());

        FrameLayout.LayoutParams containerLayoutparams = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);

        RelativeLayout homeContextLayout = new RelativeLayout(ctx);
        homeContextLayout.setId(View.generateViewId());

        homeContainerLayout.addView(homeContextLayout, containerLayoutparams);
        homeContextLayout.addView(nativeBannerView);

        MediationViewBinder viewBinder = null;
        // The video binder reads text views 0 and 1 as title and description, while the image
        // binder uses text view 0 as the description. Both read the first media view and the first
        // button, so NativeBannerView must provide those entries or get() throws.
        if (ad.getAdImageMode() == 5 || ad.getAdImageMode() == 15) {
            viewBinder = new MediationViewBinder.Builder(homeContainerLayout.getId())
                    .titleId(nativeBannerView.getTextViewList().get(0).getId())
                    .descriptionTextId(nativeBannerView.getTextViewList().get(1).getId())
                    .mediaViewIdId(nativeBannerView.getImageOrVideoViewList().get(0).getId())
                    .callToActionId(nativeBannerView.getBtnViewList().get(0).getId())
                    .build();
        } else {
            //描述性文字的ID设置一下
            viewBinder = new MediationViewBinder.Builder(homeContainerLayout.getId())
                    .descriptionTextId(nativeBannerView.getTextViewList().get(0).getId())
                    .mainImageId(nativeBannerView.getImageOrVideoViewList().get(0).getId())
                    .callToActionId(nativeBannerView.getBtnViewList().get(0).getId())
                    .build();
        }

        // The container, media views and text views all count as clickable; the call-to-action
        // button is registered separately as the creative view.
        List<View> clickViewList = new ArrayList<>();
        clickViewList.add(homeContainerLayout);
        clickViewList.addAll(nativeBannerView.getImageOrVideoViewList());
        clickViewList.addAll(nativeBannerView.getTextViewList());

        List<View> creativeViewList = new ArrayList<>();
        creativeViewList.add(nativeBannerView.getBtnViewList().get(0));

        // No dislike icon is passed, so dislike is not offered on this native layout.
        ad.registerView((Activity) ctx,   //activity instance
                homeContainerLayout,  //nativeAdLayout
                clickViewList,  //all clickable view list
                creativeViewList,   //all creative view list
                null,  //dislike icon
                viewBinder //view binder
        );


        return homeContainerLayout;
    }

    /**
     * All cleanup runs on the UI thread because it removes views. The image request is cancelled
     * before the bitmap is recycled, so Volley does not deliver an image after that point. Each
     * field is nulled after release, so calling this again does nothing.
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

                if (bannerContainer != null && rootView != null) {
                    rootView.removeView(bannerContainer);
                    bannerContainer = null;
                }

                if (nativeBannerView != null) {
                    nativeBannerView.destroyNativeView();
                    nativeBannerView = null;
                }
                if (mTtNativeExpressAd != null) {
                    mTtNativeExpressAd.destroy();
                    mTtNativeExpressAd = null;
                }
            }
        });

    }

    /**
     * Only logs and then delegates to the base-class finish.
     */
    @Override
    public void requestTimeOut() {
        log(" requestTimeOut");
        finish();
    }

    /**
     * Platform IDs above 10000 are divided by 100 before comparison; for example, 72901 becomes
     * 729 and gets the "TTJH Banner" tag. IDs matching 681 get the express tag, and anything else,
     * such as 160, gets the bidding tag. The tag always shows the raw platId.
     */
    private void log(String msg) {
        int curPlatID = adPlatConfig.platId;
        if (curPlatID > 10000) {
            curPlatID = curPlatID / 100;
        }
        if (curPlatID == ADPLAT_ID) {
            TAG = adPlatConfig.platId + "------TTAd Express Banner ";
        } else if (curPlatID == ADPLAT_ID2) {
            TAG = adPlatConfig.platId + "------TTJH Banner ";
        } else {
            TAG = adPlatConfig.platId + "------TTJH Banner Biding ";
        }

        DAULogger.LogDByDebug(TAG + msg);
    }

    /**
     * Pause and resume only log; the adapter holds no lifecycle-dependent work here.
     */
    @Override
    public void onPause() {
        log(" onPause");
    }

    @Override
    public void onResume() {
        log(" onResume");
    }

    /**
     * Uses the same ID normalization as log. Only platform 729 gets the fixed 60-second failure
     * interval; all others use the base class value.
     */
    @Override
    public int getBannerFailTime() {
        int curPlatID = adPlatConfig.platId;
        if (curPlatID > 10000) {
            curPlatID = curPlatID / 100;
        }
        if (curPlatID != ADPLAT_ID2) {
            return super.getBannerFailTime();
        }
        return BANNER_FAIL_TIME;
    }

    /**
     * Only platform 729, after normalization, gets the fixed one-hour refresh; all others use the
     * base class value.
     */
    @Override
    public int getBannerRefreshTime() {
        int curPlatID = adPlatConfig.platId;
        if (curPlatID > 10000) {
            curPlatID = curPlatID / 100;
        }
        if (curPlatID != ADPLAT_ID2) {
            return super.getBannerRefreshTime();
        }
        return BANNER_REFRESH_TIME;
    }

}
