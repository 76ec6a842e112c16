/*
 * Loads one feed ad through the feed ad SDK and shows it as a banner inside the slot's rootView.
 * startRequestAd checks the network and the "appId,pid" config, and loadAd initializes the SDK and
 * requests one ad. mFeedAdListener then either takes the ad's own video view or downloads its
 * first image through Volley before reporting success. initBannerView builds a NativeBannerView
 * from the ad's text, creative and compliance info, registers its click views with the ad, and
 * swaps it into rootView with a delayed close button. onFinishClearCache releases the image
 * request, bitmap and views on the UI thread.
 */
package com.jh.adapters;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleySingleton;
import com.android.volley.toolbox.ImageRequest;
import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTFeedAd;
import com.bytedance.sdk.openadsdk.TTNativeAd;
import com.jh.config.DAUAdPlatDistribConfig;
import com.jh.config.DAUBannerConfig;
import com.jh.listenser.DAUBannerCoreListener;
import com.jh.utils.DAULogger;
import com.jh.view.NativeBannerView;
import com.weltaria.common.BaseActivityHelper;
import com.weltaria.common.UserAppHelper;
import com.weltaria.common.ct.CtUrlHelper;
import com.weltaria.common.net.NetworkManager;
import com.weltaria.common.utils.CommonUtil;
import com.weltaria.common.utils.TypeUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 描述：头条原生广告（通过渲染成时Banner）
 */

public class TTAdNativeWithBannerAdapter extends DAUBannerAdapter {

    public final static int ADPLAT_ID = 682;
    /**
     * This is only the first prefix; log() rebuilds it from adPlatConfig.platId on every call.
     */
    private static String TAG="682------TTAd Native with Banner ";
    private TTFeedAd mTTFeedAd;
    private VolleySingleton singleton;
    /**
     * Requested image height, set by getAdSlot from bannerScaleSize; -1 until the first request.
     */
    private int adHeight = -1;
    /**
     * The pending Volley image download is kept here so onFinishClearCache can cancel it before it
     * delivers.
     */
    private ImageRequest mImageRequest = null;
    private NativeBannerView nativeBannerView = null;
    /**
     * Holds the downloaded image. A non-null mBitmap makes initBannerView render the image type;
     * otherwise it renders the video type with videoView.
     */
    private Bitmap mBitmap = null;
    private View videoView = null;
    /**
     * Wrapper that holds nativeBannerView and the close button; this wrapper is what gets added to
     * and removed from rootView.
     */
    private RelativeLayout bannerRootView = null;


    public TTAdNativeWithBannerAdapter(ViewGroup viewGroup, Context context, DAUBannerConfig adzConfig, DAUAdPlatDistribConfig adPlatConfig, DAUBannerCoreListener listener) {
        super(viewGroup, context, adzConfig, adPlatConfig, listener);
    }

    @Override
    public boolean startRequestAd() {
        log("广告开始");
        if (!NetworkManager.getInstance().isConnect(ctx)) {
            return false;
        }
        String[] ids = adPlatConfig.adIdVals.split(",");
        log("ids : " + ids);
        if (ids.length >= 2) {
            String appId = ids[0];
            String pid = ids[1];
            log("appid : " + appId);
            log("pid : " + pid);
            if (!TextUtils.isEmpty(appId) && !TextUtils.isEmpty(pid)
                    && ctx != null && !((Activity) ctx).isFinishing()) {
                // The Volley singleton must be set before loadAd, because the image path of
                // mFeedAdListener queues its download on it.
                singleton = VolleySingleton
                        .getInstance(UserAppHelper.curApp());
                loadAd(appId, pid);
                hideCloseBtn();
            } else {
                return false;
            }
        } else {
            return false;
        }
        return true;
    }
    /**
     * Creates the native loader first and then starts SDK init. The feed request is sent only from
     * onInitSucceed, and is dropped with no report if the Activity has finished by then.
     */
    private void loadAd(String appId, final String pid) {
        // 步骤三：创建TTAdNative对象,用于调用广告请求接口
        final TTAdNative adNative = TTAdManagerHolder.getInstance().createAdNative(ctx,appId);
        // An SDK init failure fails the request at once.
        TTAdManagerHolder.getInstance().initSdk(new TTAdManagerHolder.OnInitListener() {
            @Override
            public void onInitSucceed() {
                if(ctx != null && !((Activity) ctx).isFinishing()) {
                    // 步骤四:创建广告请求参数AdSlot
                    int doublePop = adPlatConfig.doublePop;
                    log(" 二次弹窗：" + doublePop);
                    AdSlot adSlot = getAdSlot(pid, doublePop);
                    // 步骤五:调用loadFeedAd方法, 请求广告, 结果通过广告回调接口返回
                    if (adNative != null) {
                        adNative.loadFeedAd(adSlot, mFeedAdListener);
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
     * Shared callback for loadFeedAd. Each branch first drops the result when isTimeOut is set or
     * the Activity is finishing, so late answers report neither success nor failure.
     */
    TTAdNative.FeedAdListener mFeedAdListener = new TTAdNative.FeedAdListener() {
        @Override
        public void onError(int code, String message) {
            if(!isTimeOut && ctx != null && !((Activity) ctx).isFinishing()) {
                String errorLog = "paramInt : " + code
                        + " paramString : " + message;
                log(" 请求失败 msg : " + errorLog);
                notifyRequestAdFail(errorLog);
            }
        }

        @Override
        public void onFeedAdLoad(List<TTFeedAd> list) {
            if(!isTimeOut &&  ctx != null && !((Activity) ctx).isFinishing()) {
                log(" 请求成功  ");
                // An empty or null list fails the request.
                if (list == null || list.size() < 1) {
                    notifyRequestAdFail("ad null");
                    return;
                }
                log("TTNativeAd size:" + list.size());
                // Only the first ad is used; getAdSlot asks for a single ad with setAdCount(1).
                mTTFeedAd = list.get(0);
                String title = mTTFeedAd.getTitle();
                String deString = mTTFeedAd.getDescription();
                String reString = mTTFeedAd.getSource();
                // An empty image list fails the request only when there is no video view either;
                // a video feed ad without images goes on to the video path below.
                if(mTTFeedAd.getImageList().size() == 0 && mTTFeedAd.getAdView() == null){
                    notifyRequestAdFail(" image null");
                    return;
                }
                // This is null when the image list is empty, which past the check above happens
                // only for an ad that has a video view.
                String imageUri = mTTFeedAd.getImageList().size() == 0 ? null : mTTFeedAd.getImageList().get(0).getImageUrl();
                int mode = mTTFeedAd.getImageMode();
                log(" title : "  + title);
                log(" deString : "  + deString);
                log(" reString : "  + reString);
                log(" imageUri : "  + imageUri);
                log(" mode : "  + mode);
                log(" adview : "  + mTTFeedAd.getAdView());
                // A video view takes priority over any image: success is reported at once and no
                // image is downloaded.
                if(mTTFeedAd.getAdView() != null){
                    videoView = mTTFeedAd.getAdView();
                    notifyRequestAdSuccess();
                    initBannerView();
                    return;
                }
                if (!TextUtils.isEmpty(imageUri)) {
                    // A maximum width and height of 0 lets Volley decode the image at full size,
                    // and RGB_565 uses 2 bytes per pixel.
                    mImageRequest = new ImageRequest(imageUri,
                            new Response.Listener<Bitmap>() {
                                @Override
                                public void onResponse(Bitmap bitmap) {
                                    // A null bitmap is reported as a failure instead of rendering
                                    // an empty banner.
                                    if (!isTimeOut && mTTFeedAd != null && ctx != null && !((Activity) ctx).isFinishing()) {
                                        log(" onResponse bitmap : " + bitmap);
                                        if (bitmap != null) {
                                            mBitmap = bitmap;
                                            notifyRequestAdSuccess();
                                            initBannerView();
                                        }else {
                                            notifyRequestAdFail("请求图片错误");
                                        }
                                    }
                                }
                            }, 0, 0, ImageView.ScaleType.FIT_XY, Bitmap.Config.RGB_565,
                            new Response.ErrorListener() {

                                @Override
                                public void onErrorResponse(VolleyError volleyError) {
                                    if (!isTimeOut && ctx != null && !((Activity) ctx).isFinishing()) {
                                        notifyRequestAdFail("请求图片失败");
                                    }
                                }
                            });
                    singleton.addToRequestQueue(mImageRequest);
                }

            }
        }
    };


    @Override
    public void startShowAd() {
        // The banner is built again once the slot shows it, now attached to rootView.
        if (mTTFeedAd != null && ctx != null && !((Activity) ctx).isFinishing()) {
            initBannerView();
        }
    }

    /**
     * Called once at load, when rootView may still be null, and again from startShowAd. Each call
     * builds a fresh NativeBannerView and overwrites nativeBannerView and bannerRootView.
     */
    private void initBannerView() {

        NativeBannerView.DisplayFiveElementsBean displayFiveElementsBean = new NativeBannerView.DisplayFiveElementsBean();
        boolean isQuestionLogo = false;
        // When compliance info is present, it fills the app name, version and developer and turns
        // on the five-elements display. Without it the bean stays empty and the display is off.
        if (mTTFeedAd.getComplianceInfo() != null) {
            displayFiveElementsBean.setAppName(mTTFeedAd.getComplianceInfo().getAppName());
            displayFiveElementsBean.setAppVersion(mTTFeedAd.getComplianceInfo().getAppVersion());
            displayFiveElementsBean.setDeveloperName(mTTFeedAd.getComplianceInfo().getDeveloperName());

            isQuestionLogo = true;
        }
        // 根据远程配置 设置 按钮是否上下抖动
        boolean isButtonShake = false;
        Object onlineButtonShake = BaseActivityHelper.getOnlineConfigParams(UserAppHelper.curApp(),"banner_button_shake");
        // Only a converted value of exactly 1 turns the shake on; 0 is passed as the default.
        int buttonShake = TypeUtil.ObjectToIntDef(onlineButtonShake, 0);
        if(buttonShake == 1){
            isButtonShake = true;
        }
        // The render type follows mBitmap. The image path sets it before calling here and the
        // video path leaves it null, so the video type is chosen together with videoView.
        nativeBannerView = new NativeBannerView.Builder()
                .setRenderType(mBitmap!= null?NativeBannerView.Builder.IMAGE_TYPE:NativeBannerView.Builder.VIDEO_TYPE)
                .setImageBitmap(mBitmap)
                .setVideoView(videoView)
                .setButtonShake(isButtonShake)
                .setDisplayFiveElements(isQuestionLogo)
                .setDisplayFiveElementsBean(displayFiveElementsBean)
                .setAdsSource(mTTFeedAd.getSource())
                .setBannerScaleSize(bannerScaleSize)
                .setTitle(mTTFeedAd.getTitle()).setDescription(mTTFeedAd.getDescription()).setCtaText(mTTFeedAd.getButtonText())
                .build(ctx);
        nativeBannerView.render(new NativeBannerView.OnRenderCallback() {

            @Override
            public void onRenderSuccess(NativeBannerView view) {
                log("onRenderSuccess");

                //获取广告view中可以被点击的view
                List<View> clickViews = new ArrayList<>();
                // Text, button and image or video views count as ordinary clicks, while the whole
                // banner is the creative view. Both routes end in notifyClickAd.
                clickViews.addAll(nativeBannerView.getTextViewList());
                clickViews.addAll(nativeBannerView.getBtnViewList());
                clickViews.addAll(nativeBannerView.getImageOrVideoViewList());

                //获取广告view中可以被创意点击的view
                List<View> creativeViews = new ArrayList<>();
                creativeViews.add(nativeBannerView);

                mTTFeedAd.registerViewForInteraction(nativeBannerView, clickViews, creativeViews, new TTNativeAd.AdInteractionListener() {
                    @Override
                    public void onAdShow(TTNativeAd ad) {
                        log(" onAdShow 展示 ");
                    }

                    @Override
                    public void onAdCreativeClick(View view, TTNativeAd ad) {
                        log(" onAdCreativeClick 点击 ");
                        notifyClickAd();
                    }

                    @Override
                    public void onAdClicked(View view, TTNativeAd ad) {
                        log(" onAdClicked 点击 ");
                        notifyClickAd();
                    }
                });
                // A new wrapper is made for each render. Because RelativeLayout draws later
                // children on top, the close button added afterwards sits over the banner.
                bannerRootView = new RelativeLayout(ctx);
                bannerRootView.addView(nativeBannerView);

                // Without rootView the ad is registered but nothing is attached and notifyShowAd
                // is not called; attaching waits for the render from startShowAd.
                if (rootView != null) {
                    rootView.removeAllViews();
                    // This call must follow the assignment of bannerRootView, because
                    // addCloseButton attaches the button only to a non-null bannerRootView.
                    addCloseButton();
                    rootView.addView(bannerRootView);

                    notifyShowAd();
                }
            }

            @Override
            public void onRenderFail(String msg) {
                log("onRenderFail " + msg);

            }
        });

    }

    /**
     * Builds a 20dp by 20dp close button in the top-left or top-right corner, depending on
     * isShowLeftCloseBtn. Returns without a button when the ic_ad_close drawable id comes back as
     * -1.
     */
    private void addCloseButton() {
        int resId = CtUrlHelper.getIdByName("drawable", "ic_ad_close");
        if(resId == -1 ){
            return;
        }
        Drawable drawable = ctx.getResources().getDrawable(resId);
        final Button closeBtn = new Button(ctx);
        closeBtn.setBackgroundDrawable(drawable);
        closeBtn.setPadding(0, 0, 0, 0);
        closeBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                log(" 点击关闭广告");
                // Clearing first removes the banner from rootView and frees the bitmap before the
                // close is reported.
                onFinishClearCache();
                notifyCloseAd();

            }
        });
        // The button starts hidden and becomes visible after delay_show_closeButton_banner
        // seconds; for example, 3 gives a 3000 ms delay.
        closeBtn.setVisibility(View.GONE);
        int width = CommonUtil.dip2px(ctx, 20);
        int height = CommonUtil.dip2px(ctx, 20);

        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                width, height);
        lp.addRule(RelativeLayout.ALIGN_PARENT_TOP);

        if (isShowLeftCloseBtn) {
            lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        } else {
            lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        }
        lp.setMargins(0, 0, 0, 0);

        if(bannerRootView != null){
            bannerRootView.addView(closeBtn, lp);
        }
        // In sham mode the button still appears after the delay, but its listener is removed and
        // it is not clickable, so taps do nothing.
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
     * Asks for one ad with deep links allowed. The height is bannerScaleSize * 56 converted by
     * TypeUtil.ObjectToInt, so a scale of 1 gives 56 and a scale of 2 gives 112.
     */
    private AdSlot getAdSlot(String pid, int is2Window) {


        int widgetWidth = BaseActivityHelper.getScreenWidth(ctx);
        int widgetHeight = BaseActivityHelper.getScreenHeight(ctx);
        adHeight = TypeUtil.ObjectToInt(bannerScaleSize * 56);
        return new AdSlot.Builder()
                .setCodeId(pid)

                .setSupportDeepLink(true)
                .setImageAcceptedSize(CommonUtil.dip2px(ctx,widgetWidth), adHeight)
                .setAdCount(1)
                .build();
    }


    @Override
    public void onFinishClearCache() {
        log("onFinishClearCache");
        if (ctx != null) {
            ((Activity) ctx).runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    if (mImageRequest != null) {
                        mImageRequest.cancel();
                        mImageRequest = null;
                    }
                    if(mBitmap!= null) {
                        mBitmap.recycle();
                        mBitmap = null;
                    }
                    if(bannerRootView != null){
                        if (rootView != null) {
                            rootView.removeView(bannerRootView);
                        }
                        bannerRootView = null;
                    }
                    if(nativeBannerView != null){
                        nativeBannerView.destroyNativeView();
                        nativeBannerView = null;
                    }
                }
            });
        }
    }


    @Override
    public void requestTimeOut() {
        log(" requestTimeOut");
        finish();
    }

    private void log(String msg) {
        TAG=adPlatConfig.platId+"------TTAd Native with Banner ";
        DAULogger.LogDByDebug(TAG+msg);
    }

    @Override
    public void onResume() {
        log("onResume");
    }

    @Override
    public void onPause() {
        log("onPause");
    }

}
