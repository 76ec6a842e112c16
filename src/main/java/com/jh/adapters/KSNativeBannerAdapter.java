/*
 * Adapts a Kuaishou (KsAdSDK) native ad into a self-rendered banner for the DAU banner framework.
 * startRequestAd reads the app key and space id from the platform config and asks the SDK for one
 * native ad. nativeAdListener takes the result down a video path or an image path, where the first
 * image is fetched with Volley, and then reports success. Outside client-side bidding the banner
 * is built at once. Under bidding only the converted ECPM is reported, and startShowAd builds the
 * banner later. Each async callback drops its result once the base timeout flag is set or the
 * activity is finishing.
 */
package com.jh.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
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
import com.jh.config.DAUAdPlatDistribConfig;
import com.jh.config.DAUBannerConfig;
import com.jh.listenser.DAUBannerCoreListener;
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
import com.weltaria.common.UserAppHelper;
import com.weltaria.common.ct.CtUrlHelper;
import com.weltaria.common.utils.CommonUtil;
import com.weltaria.common.utils.TypeUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Works through state inherited from DAUBannerAdapter (ctx, rootView, adPlatConfig, isTimeOut, the
 * close-button flags and the notify methods). ctx is cast to Activity everywhere, so it must be an
 * Activity.
 */
public class KSNativeBannerAdapter extends DAUBannerAdapter {


    public final static int ADPLAT_ID = 720;

    public final static int ADPLAT_ID2 = 834;

    /**
     * This is only an initial value: log() rewrites this static tag from adPlatConfig.platId on
     * every call, so all instances share whichever tag was written last.
     */
    private static String TAG = ADPLAT_ID + "------KS Native Banner ";

    private NativeBannerView nativeBannerView = null;
    /**
     * Set only by the image path. initBannerView reads null here as "render the video view
     * instead".
     */
    private Bitmap mBitmap;
    private KsNativeAd mKsNativeAd;
    private VolleySingleton singleton;
    private ImageRequest mImageRequest;
    /**
     * Non-null only when the loaded ad carries a video. It then takes precedence over the image
     * list.
     */
    private View mediaView;

    public KSNativeBannerAdapter(ViewGroup rootViewGroup, Context ctx, DAUBannerConfig adsBean, DAUAdPlatDistribConfig adPlatConfig, DAUBannerCoreListener listener) {
        super(rootViewGroup, ctx, adsBean, adPlatConfig, listener);
    }

    /**
     * Built once per adapter and reused by later requests, so a changed space id in the config has
     * no effect after the first request.
     */
    private KsScene scene;
    private Button closeBtn;

    @Override
    public boolean startRequestAd() {
        log("广告开始");
        // For example, "abc,123" gives app key "abc" and space id 123. "abc" alone has length 1
        // and fails the request, and extra fields after the second are ignored.
        String[] adIdVals = adPlatConfig.adIdVals.split(",");
        if (adIdVals.length < 2) {
            return false;
        }
        String appkey = adIdVals[0];
        String spaceid = adIdVals[1];

        log("appid : " + appkey);
        log("pid : " + spaceid);
        // A space id that is not a valid long makes Long.parseLong below throw
        // NumberFormatException out of this method instead of returning false.
        if (!TextUtils.isEmpty(appkey) && !TextUtils.isEmpty(spaceid) && ctx != null && !((Activity) ctx).isFinishing()) {

            KSAdApp.getInstance().initSDK(ctx, appkey);
            if (scene == null) {
                scene = new KsScene.Builder(Long.parseLong(spaceid))
                        .adNum(1) // 请求广告数量
                        .build();
            }

            // Without a load manager no request is issued, and false tells the caller the request
            // never started.
            if (KsAdSDK.getLoadManager() == null) {
                return false;
            }
            singleton = VolleySingleton.getInstance(UserAppHelper.curApp());
            KsAdSDK.getLoadManager().loadNativeAd(scene, nativeAdListener);
            hideCloseBtn();
            return true;
        }

        return false;
    }

    KsLoadManager.NativeAdListener nativeAdListener = new KsLoadManager.NativeAdListener() {
        @Override
        public void onError(int code, String msg) {
            // Once the base class has flagged a timeout, late SDK errors are dropped so that no
            // failure is reported after requestTimeOut has already finished the adapter.
            if (isTimeOut) {
                return;
            }
            if (ctx == null || ((Activity) ctx).isFinishing()) {
                return;
            }
            String errorString = "onError code:  " + code + "  msg:  " + msg;
            log(errorString);
            notifyRequestAdFail(errorString);
        }

        @Override
        public void onNativeAdLoad(List<KsNativeAd> ads) {

            if (isTimeOut) {
                return;
            }
            if (ctx == null || ((Activity) ctx).isFinishing()) {
                return;
            }
            // Only the first ad is used, since the scene asks for exactly one.
            if (ads == null || ads.isEmpty() || ads.get(0) == null) {
                log("广告数据为空");
                notifyRequestAdFail("广告数据为空");
                return;
            }
            log("广告成功" + "  refs.size() : " + ads.size());

            mKsNativeAd = ads.get(0);
            // Raw ECPM is divided by rate × 100 × 1000 before reporting; a losing bid multiplies
            // the winning price by the same factor to turn it back into raw units.
            double ecpm = mKsNativeAd.getECPM() / (adPlatConfig.rate * 100 * 1000);
            // With rate 1.0, a raw ECPM of 150000 becomes 150000 / (1.0 × 100 × 1000) = 1.5.
            log(" 原始ecpm:" + mKsNativeAd.getECPM() + " , 转换后ecpm:" + ecpm);
            KsAdVideoPlayConfig videoPlayConfig = new KsAdVideoPlayConfig.Builder()
                    .build();
            mediaView = mKsNativeAd.getVideoView(ctx, videoPlayConfig);
            if (mediaView != null) {
                log("存在视频素材");
                // Outside bidding, success and rendering happen together. Under bidding the price
                // is only reported here, and rendering waits for startShowAd.
                if (!isC2SBidding()){
                    notifyRequestAdSuccess();
                    initBannerView();
                }else {
                    notifyRequestAdSuccess(ecpm);
                }
            } else if (mKsNativeAd.getImageList() != null && mKsNativeAd.getImageList().size() > 0) {
                KsImage image = mKsNativeAd.getImageList().get(0);
                if (image == null || !image.isValid()) {
                    notifyRequestAdFail("图片url为空");
                    return;
                }
                String imgUrl = image.getImageUrl();
                if (!TextUtils.isEmpty(imgUrl)) {
                    // Volley treats the 0, 0 size limits as no downscaling. RGB_565 decodes with 2
                    // bytes per pixel and no alpha.
                    mImageRequest = new ImageRequest(imgUrl,
                            new Response.Listener<Bitmap>() {
                                @Override
                                public void onResponse(Bitmap bitmap) {
                                    if (isTimeOut) {
                                        return;
                                    }
                                    if (ctx == null || ((Activity) ctx).isFinishing()) {
                                        return;
                                    }
                                    log(" onResponse bitmap : " + bitmap);
                                    // mKsNativeAd is checked again because onFinishClearCache may
                                    // have run while the download was in flight.
                                    if (bitmap != null && mKsNativeAd != null) {
                                        mBitmap = bitmap;
                                        log("网络图片请求成功");
                                        if (!isC2SBidding()){
                                            notifyRequestAdSuccess();
                                            initBannerView();
                                        }else {
                                            // ecpm is captured from the enclosing onNativeAdLoad
                                            // call, so the bid uses the price of the ad this image
                                            // belongs to.
                                            notifyRequestAdSuccess(ecpm);
                                        }
                                    } else {
                                        notifyRequestAdFail("请求图片错误");
                                    }

                                }
                            }, 0, 0, ImageView.ScaleType.FIT_XY, Bitmap.Config.RGB_565, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError volleyError) {

                            if (isTimeOut) {
                                return;
                            }
                            if (ctx == null || ((Activity) ctx).isFinishing()) {
                                return;
                            }
                            notifyRequestAdFail("请求图片失败");
                        }
                    });
                    // If the singleton is null the request is never queued, and neither success
                    // nor failure is reported for this load.
                    if (singleton != null) {
                        singleton.addToRequestQueue(mImageRequest);//volley: 发出图片加载请求
                    }
                } else {
                    log("图片url为空");
                    notifyRequestAdFail("图片url为空");
                }
            }else {
                notifyRequestAdFail("图片url为空");
            }

        }
    };

    /**
     * Requires mKsNativeAd to be set, and either mBitmap or mediaView. It rebuilds a fresh
     * NativeBannerView on every call, replacing the field's previous instance.
     */
    private void initBannerView() {

        log("getAdSource " + mKsNativeAd.getAdSource());
        NativeBannerView.DisplayFiveElementsBean displayFiveElementsBean = new NativeBannerView.DisplayFiveElementsBean();
        displayFiveElementsBean.setAppName(mKsNativeAd.getAppName());
        displayFiveElementsBean.setAppVersion(mKsNativeAd.getAppVersion());
        displayFiveElementsBean.setDeveloperName(mKsNativeAd.getCorporationName());
        String buttonShakeStr = BaseActivityHelper.getOnlineConfigParams(UserAppHelper.curApp(), "banner_button_shake");
        int buttonShakeInt = TypeUtil.ObjectToIntDef(buttonShakeStr, 0);
        // Only an online value that converts to 1 turns shake on. A missing or other value turns
        // it off.
        boolean buttonShake = buttonShakeInt == 1;//是否开启摇一摇效果

        nativeBannerView = new NativeBannerView.Builder()
                .setRenderType(mBitmap == null ? NativeBannerView.Builder.VIDEO_TYPE : NativeBannerView.Builder.IMAGE_TYPE)//渲染类型
                .setImageBitmap(mBitmap)//广告图片
                .setVideoView(mediaView)//广告视频
                .setButtonShake(buttonShake)//是否开启摇一摇效果
                .setDisplayFiveElements(true)//是否展示完整的广告五要素
                .setDisplayFiveElementsBean(displayFiveElementsBean)//广告五要素
                .setBannerScaleSize(bannerScaleSize)//广告栏宽度缩放大小
                .setTitle(mKsNativeAd.getProductName())//设置广告主标题
                .setCtaText(mKsNativeAd.getActionDescription())//设置广告行动号召描述
                .setDescription(mKsNativeAd.getAdDescription())//设置广告描述
                .setAdsSource(mKsNativeAd.getAdSource())//设置广告来源描述
                .build(ctx);
        // The banner is attached and the show is reported only on render success. onRenderFail
        // just logs, so a failed render leaves no banner and sends no notification.
        nativeBannerView.render(new NativeBannerView.OnRenderCallback() {
            @Override
            public void onRenderSuccess(NativeBannerView bannerView) {
                Map<View, Integer> clickViews = new HashMap<>();
                // The whole banner is the single click view. Its mapped value is 2 when the
                // config's doublePop is 1, and 1 otherwise.
                clickViews.put(nativeBannerView, adPlatConfig.doublePop == 1 ? 2 : 1);
                mKsNativeAd.registerViewForInteraction((Activity) ctx, nativeBannerView, clickViews, new KsNativeAd.AdInteractionListener() {
                    @Override
                    public void onAdClicked(View view, KsNativeAd ksNativeAd) {
                        if (ksNativeAd != null) {
                            log(" onAdClicked 点击广告");
                            notifyClickAd();
                        }
                    }

                    @Override
                    public void onAdShow(KsNativeAd ksNativeAd) {
                        if (ksNativeAd != null) {
                            log(" onAdShow 展示广告");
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
                    public boolean handleDownloadDialog(DialogInterface.OnClickListener clickListener) {

                        // Returning false leaves the download confirmation dialog to the SDK.
                        return false;
                    }
                });
                // The view is added unless a bitmap exists and has already been recycled.
                // Recycling happens in onFinishClearCache, so this stops a cleared image banner
                // from being attached.
                boolean isCanAddView = true;
                if (mBitmap == null || !mBitmap.isRecycled()) {
                } else {
                    isCanAddView = false;
                }
                log("isCanAddView : " + isCanAddView);
                if (rootView != null && isCanAddView) {

                    // Clearing the root first keeps a single banner in the container when
                    // startShowAd renders again.
                    rootView.removeAllViews();
                    addCloseButton(nativeBannerView);
                    rootView.addView(nativeBannerView);

                    // notifyShowAd fires only when the view was actually attached, not from the
                    // SDK's onAdShow callback.
                    notifyShowAd();
                }
            }

            @Override
            public void onRenderFail(String reason) {

                log("渲染失败 : " + reason);
            }
        });

    }

    //add close button to a top corner with custom ui image
    private void addCloseButton(RelativeLayout nativeBannerView) {

        // The button is a 20dp square. When the drawable named ic_ad_close cannot be resolved, the
        // method returns and the banner has no close button.
        final int buttonSize = CommonUtil.dip2px(ctx, 20);
        int imageID = CtUrlHelper.getIdByName("drawable", "ic_ad_close");
        if (imageID == -1) {
            return;
        }
        Drawable drawableImage = ctx.getResources().getDrawable(imageID);

        closeBtn = new Button(ctx);
        closeBtn.setBackgroundDrawable(drawableImage);
        closeBtn.setPadding(0, 0, 0, 0);
        closeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                log(" 点击关闭广告");
                onFinishClearCache();
                notifyCloseAd();
            }
        });

        // The button starts hidden and becomes visible only after the delayed runnable below.
        closeBtn.setVisibility(View.GONE);

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(buttonSize, buttonSize);

        // 将按钮放置于顶部左侧或右侧
        params.addRule(RelativeLayout.ALIGN_PARENT_TOP);

        if (isShowLeftCloseBtn) {
            params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        } else {
            params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        }
        params.setMargins(0, 0, 0, 0);

        // 将按钮添加到广告视图中
        nativeBannerView.addView(closeBtn, params);
        // In sham mode the button is still added and shown later, but its listener is removed and
        // it is made unclickable, so tapping it neither clears nor closes the banner.
        if (isShowShamBtn){
            log(" 设置 sham 关闭按钮");
            closeBtn.setOnClickListener(null);
            closeBtn.setClickable(false);
        }

        // The base-class delay is in seconds. A value of 3, for example, shows the button after
        // 3000 ms.
        closeBtn.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (null != closeBtn){
                    log(" 关闭按钮显示");
                    closeBtn.setVisibility(View.VISIBLE);
                }
            }
        }, delay_show_closeButton_banner * 1000);
    }

    @Override
    public void startShowAd() {
        // Rendering touches views, so it is posted to the UI thread. Nothing happens if the
        // activity is finishing or no ad has been loaded.
        if (ctx != null && !((Activity) ctx).isFinishing()) {
            ((Activity) ctx).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (rootView != null && mKsNativeAd != null) {
                        initBannerView();
                    }
                }
            });
        }
    }

    @Override
    public void onResume() {
        log("onResume");
    }

    @Override
    public void onPause() {
        log("onPause");
    }

    @Override
    public void receiveBidResult(boolean win, double outPrice, int adnType, Map<String, Object> bidding_info) {
        // The base class handles the result first. The SDK is told only when this adapter takes
        // part in client-side bidding.
        super.receiveBidResult(win, outPrice, adnType, bidding_info);
        log(" 收到竞价结果：win " + win);
        if (isC2SBidding()){
            if (win){
                if (mKsNativeAd != null){
                    // On a win, the ad's own raw ECPM is passed as both arguments of setBidEcpm.
                    int fristPrice = mKsNativeAd.getECPM();
                    log("竞价胜利 setBidEcpm " + fristPrice);
                    mKsNativeAd.setBidEcpm(fristPrice, fristPrice);
                }
            }else {
                if (mKsNativeAd != null){
                    AdExposureFailedReason adExposureFailedReason = new AdExposureFailedReason();
                    // A losing bid reports the winning price, turned back into raw units, as winEcpm.
                    adExposureFailedReason.winEcpm = TypeUtil.ObjectToInt(outPrice * adPlatConfig.rate * 100 * 1000);//竞胜价格(胜出出价)
                    log("竞价失败：" + outPrice * adPlatConfig.rate * 100 * 1000);
                    // On a loss with outPrice 1.5 and rate 1.0, winEcpm is 1.5 × 100000 = 150000.
                    mKsNativeAd.reportAdExposureFailed(2,adExposureFailedReason);
                }
            }
        }
    }

    @Override
    public void onFinishClearCache() {
        log("onFinishClearCache");
        // Cleanup runs on the UI thread, also while the activity is finishing.
        if (ctx != null) {
            ((Activity) ctx).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The pending download is cancelled before the bitmap is recycled, so a late
                    // Volley response cannot hand a new bitmap to a banner that is being torn
                    // down.
                    if (mImageRequest != null) {
                        mImageRequest.cancel();
                        mImageRequest = null;
                    }
                    if (mBitmap != null) {
                        mBitmap.recycle();
                        mBitmap = null;
                    }
                    // The view is detached from the root before it is destroyed, and the field is
                    // nulled so startShowAd builds a new one.
                    if (nativeBannerView != null) {
                        if (rootView != null) {
                            rootView.removeView(nativeBannerView);
                        }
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
        // finish() comes from the base class. From that point the isTimeOut checks in the
        // callbacks drop late results.
        finish();
    }

    private void log(String msg) {
        // The tag is rebuilt from platId on every call, so bidding and non-bidding logs of the
        // same instance carry different prefixes.
        if (isC2SBidding()) {
            TAG = adPlatConfig.platId + "------KS Native Banner -Bidding-";
        } else {
            TAG = adPlatConfig.platId + "------KS Native Banner ";
        }
        DAULogger.LogDByDebug(TAG + msg);
    }

}
