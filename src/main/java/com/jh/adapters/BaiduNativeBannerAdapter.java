/*
 * Adapts a Baidu native feed ad into the mediation framework's banner slot. startRequestAd parses
 * the app and position IDs, makes sure the shared Baidu SDK is initialised and starts a feed load
 * whose callbacks land in mFeedAdListener. Video material keeps only a VideoView, while image
 * material is first downloaded through Volley into mBitmap. Without client-side bidding the banner
 * is rendered as soon as the material is ready. Under bidding only the scaled price is reported,
 * and the view is built later by startShowAd. mNativeResponse, mBitmap, videoView and mEcpm are
 * the state shared between loading, rendering, bid reporting and teardown.
 */
package com.jh.adapters;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.VideoView;

import com.baidu.mobads.sdk.api.BaiduNativeManager;
import com.baidu.mobads.sdk.api.NativeResponse;
import com.baidu.mobads.sdk.api.RequestParameters;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleySingleton;
import com.android.volley.toolbox.ImageRequest;
import com.jh.config.DAUAdPlatDistribConfig;
import com.jh.config.DAUBannerConfig;
import com.jh.listenser.DAUBannerCoreListener;
import com.jh.utils.DAULogger;
import com.jh.view.NativeBannerView;
import com.weltaria.common.BaseActivityHelper;
import com.weltaria.common.UserAppHelper;
import com.weltaria.common.utils.TypeUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class BaiduNativeBannerAdapter extends DAUBannerAdapter {

    public static final int ADPLAT_ID = 666;//自定义id
    public static final int ADPLAT_ID2 = 889;
        private static String TAG = "------Baidu Native Banner ";

    private BaiduNativeManager mBaiduNativeManager;
    private VolleySingleton singleton;
    private ImageRequest mImageRequest;
    /**
     * Stays null for video material, and that is what makes initBannerView choose the video render
     * type.
     */
    private Bitmap mBitmap;
    private NativeResponse mNativeResponse;
    private NativeBannerView nativeBannerView = null;
    private VideoView videoView = null;
    /**
     * Raw eCPM level from the response, parsed to a double with 0 as the fallback; it is sent
     * unscaled to biddingSuccess and biddingFail, while the scaled value goes to
     * notifyRequestAdSuccess.
     */
    private double mEcpm;

    public BaiduNativeBannerAdapter(ViewGroup viewGroup, Context context, DAUBannerConfig bannerConfig, DAUAdPlatDistribConfig adPlatDistribConfig, DAUBannerCoreListener adPlatImpl) {
        super(viewGroup, context, bannerConfig, adPlatDistribConfig, adPlatImpl);
    }

    @Override
    public boolean startRequestAd() {
        log("广告开始");
        // ctx is cast to Activity throughout the adapter, so it must be an Activity; a finishing
        // activity aborts the request.
        if (ctx == null || ((Activity) ctx).isFinishing()) {
            return false;
        }
        // adIdVals holds "appId,positionId": for example "123,456" gives APPID "123" and AdPos
        // "456". Entries after the second are ignored, and fewer than two entries returns false.
        String[] adconfig = adPlatConfig.adIdVals.split(",");
        if (adconfig.length < 2) {
            return false;
        }
        //app ID
        String APPID = adconfig[0];
        //广告位ID
        String AdPos = adconfig[1];
        log("appid : " + APPID);
        log("pid : " + AdPos);

        // Returning true only means the load was started; the result arrives later when
        // mFeedAdListener calls notifyRequestAdSuccess or notifyRequestAdFail.
        if (!TextUtils.isEmpty(APPID) && !TextUtils.isEmpty(AdPos)) {
            // The image branch of onNativeLoad needs this queue to download the bitmap, so it must
            // be set before loadBanner runs.
            singleton = VolleySingleton.getInstance(UserAppHelper.curApp());
            // The feed load is issued straight after this call, without waiting for
            // BaiduSdkManager's init listener to report success.
            initSdk(APPID);
            loadBanner(AdPos);
            return true;
        }
        return false;
    }

    private void initSdk(final String appid) {
        // Init is skipped once it has succeeded; BaiduSdkManager also ignores a second call while
        // an init is still pending.
        if (!BaiduSdkManager.getInstance().isSdkInit()) {
            //初始化SDK
            BaiduSdkManager.getInstance().initSDK(ctx, appid);
        }
    }

    private void loadBanner(String adPos) {
        log("loadBanner ");
        // A fresh manager is created for every request, and it is sent with default, empty request
        // parameters.
        mBaiduNativeManager = new BaiduNativeManager(ctx, adPos);
        RequestParameters requestParams = new RequestParameters.Builder()
                .build();
        mBaiduNativeManager.loadFeedAd(requestParams, mFeedAdListener);
    }

    BaiduNativeManager.FeedAdListener mFeedAdListener = new BaiduNativeManager.FeedAdListener() {

        @Override
        public void onNativeLoad(List<NativeResponse> responses) {
            // Every load callback drops its result once the request has timed out or the activity
            // is finishing, so no success or failure is reported late.
            if (isTimeOut || ctx == null || ((Activity) ctx).isFinishing()) {
                return;
            }
            // Only the first response is used; a null list, an empty list or a null first element
            // all fall through to the failure branch.
            if (responses != null && !responses.isEmpty() && responses.get(0) != null) {
                mNativeResponse = responses.get(0);
                log("onNativeAdLoaded " + mNativeResponse.getMaterialType());
                // 处理视频素材
                if (mNativeResponse.getMaterialType() == NativeResponse.MaterialType.VIDEO
                        && !TextUtils.isEmpty(mNativeResponse.getVideoUrl())) {
                    // Nothing is downloaded for video here: the VideoView only receives its URI,
                    // and playback starts in onRenderSuccess after the view is attached.
                    log("视频素材 " + mNativeResponse.getVideoUrl());
                    videoView = new VideoView(ctx);
                    videoView.setVideoURI(Uri.parse(mNativeResponse.getVideoUrl()));
                    // Without bidding, the ad is reported as loaded and rendered at once. Under
                    // bidding only the price is reported, and rendering waits for startShowAd.
                    if (!isC2SBidding()) {
                        notifyRequestAdSuccess();
                        initBannerView();
                    } else {
                        mEcpm = TypeUtil.ObjectToDoubleDef(mNativeResponse.getECPMLevel(), 0);
                        // The raw level is scaled by the configured rate: a level of "500" with
                        // rate 1.0 gives 500 / (1.0 × 100 × 1000) = 0.005.
                        double bidEcpm = mEcpm / (adPlatConfig.rate * 100.0 * 1000.0);
                        log("ecpm: " + bidEcpm);
                        notifyRequestAdSuccess(bidEcpm);
                    }
                    // This return keeps video material from falling through into the image
                    // download below.
                    return;

                }
                // 处理图片素材
                String url = mNativeResponse.getImageUrl();
                // Image material without a URL fails right away, because there is nothing to
                // render.
                if (TextUtils.isEmpty(url)) {
                    notifyRequestAdFail("图片地址为空");
                    return;
                }
                // Volley downloads the image. A max width and height of 0 decode it without
                // resizing, and RGB_565 stores 2 bytes per pixel. The listeners check for a
                // timeout again because the download finishes later.
                mImageRequest = new ImageRequest(url,
                        new Response.Listener<Bitmap>() {
                            @Override
                            public void onResponse(Bitmap response) {
                                if (isTimeOut || ctx == null || ((Activity) ctx).isFinishing()) {
                                    return;
                                }
                                if (response != null) {
                                    mBitmap = response;
                                    if (!isC2SBidding()) {
                                        notifyRequestAdSuccess();
                                        initBannerView();
                                    } else {
                                        mEcpm = TypeUtil.ObjectToDoubleDef(mNativeResponse.getECPMLevel(), 0);
                                        double bidEcpm = mEcpm / (adPlatConfig.rate * 100.0 * 1000.0);
                                        log("ecpm: " + bidEcpm);
                                        notifyRequestAdSuccess(bidEcpm);
                                    }
                                } else {
                                    notifyRequestAdFail("请求图片错误");
                                }
                            }
                        }, 0, 0,
                        ImageView.ScaleType.FIT_XY, Bitmap.Config.RGB_565,
                        new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {
                                if (isTimeOut || ctx == null || ((Activity) ctx).isFinishing()) {
                                    return;
                                }
                                notifyRequestAdFail("请求图片失败");
                            }
                        });


                // The download only starts once it is queued. The request is kept in mImageRequest
                // so that onFinishClearCache can cancel it.
                singleton.addToRequestQueue(mImageRequest);
            } else {
                log("广告数据为空");
                notifyRequestAdFail("广告数据为空");
            }
        }

        @Override
        public void onNativeFail(int errorCode, String errorMessage) {
            if (isTimeOut || ctx == null || ((Activity) ctx).isFinishing()) {
                return;
            }
            String msg = "code: " + errorCode + " msg: " + errorMessage;
            log("onNativeFail: " + msg);
            // onNativeFail and onNoAd both report a failure that carries the SDK's error code and
            // message.
            notifyRequestAdFail("" + msg);
        }

        @Override
        public void onNoAd(int errorCode, String errorMessage) {
            if (isTimeOut || ctx == null || ((Activity) ctx).isFinishing()) {
                return;
            }
            String msg = "code: " + errorCode + " msg: " + errorMessage;
            log("onNoAd: " + msg);
            notifyRequestAdFail("" + msg);
        }

        @Override
        public void onVideoDownloadSuccess() {
            log(" onVideoDownloadSuccess ");
        }

        @Override
        public void onVideoDownloadFailed() {
            log(" onVideoDownloadFailed ");
        }

        @Override
        public void onLpClosed() {
            log(" onLpClosed");
        }
    };

    /**
     * Builds and renders the banner from the shared load state, so mNativeResponse must already be
     * set. It runs from the non-bidding load path or from startShowAd.
     */
    private void initBannerView() {
        log("initBannerView");
        NativeBannerView.Builder builder = new NativeBannerView.Builder();
        // Button shake is on only when the online parameter "banner_button_shake" parses to 1; a
        // missing or unparsable value falls back to 0.
        boolean shake = TypeUtil.ObjectToIntDef(BaseActivityHelper
                .getOnlineConfigParams(UserAppHelper.curApp(), "banner_button_shake"), 0) == 1;

        //五要素信息
        NativeBannerView.DisplayFiveElementsBean fiveElementsBean = new NativeBannerView.DisplayFiveElementsBean();
        // Brand name, app version and publisher fill the element bean that the view displays
        // because setDisplayFiveElements(true) is set.
        fiveElementsBean.setAppName(mNativeResponse.getBrandName()); //应用名称
        fiveElementsBean.setAppVersion(mNativeResponse.getAppVersion()); //应用版本号
        fiveElementsBean.setDeveloperName(mNativeResponse.getPublisher());//开发者信息

        log("DisplayFiveElementsBean " + fiveElementsBean.toString());
        // 无图片时按视频类型渲染
        nativeBannerView = builder
                .setRenderType(mBitmap == null ? NativeBannerView.Builder.VIDEO_TYPE : NativeBannerView.Builder.IMAGE_TYPE)
                .setImageBitmap(mBitmap)
                .setVideoView(videoView)
                .setButtonShake(shake)
                .setBannerScaleSize(bannerScaleSize)
                .setDisplayFiveElements(true)
                .setDisplayFiveElementsBean(fiveElementsBean)
                .setCtaText(mNativeResponse.getActButtonString())
                .setTitle(mNativeResponse.getTitle()).
                        setDescription(mNativeResponse.getDesc())
                .build(ctx);
        // Impression recording, click registration and attaching to rootView all wait until
        // rendering succeeds.
        nativeBannerView.render(new NativeBannerView.OnRenderCallback() {
            @Override
            public void onRenderSuccess(NativeBannerView view) {
                List<View> clickViews = new ArrayList<>();
                // The whole banner view is registered as the clickable area.
                clickViews.add(nativeBannerView);
                //注册点击事件
                mNativeResponse.recordImpression(nativeBannerView);
                // The impression is recorded before interaction registration, using the same
                // banner view.
                mNativeResponse.registerViewForInteraction(nativeBannerView, clickViews, null, new NativeResponse.AdInteractionListener() {

                                    @Override
                                    public void onAdClick() {
                                        log(" onAdClick");
                                        // Both click callbacks, this one and onAdUnionClick,
                                        // report a click, so either path counts.
                                        notifyClickAd();
                                    }

                                    @Override
                                    public void onADExposed() {
                                        log(" onADExposed");
                                    }

                                    @Override
                                    public void onADExposureFailed(int reason) {
                                        log(" onADExposureFailed");
                                    }

                                    @Override
                                    public void onADStatusChanged() {
                                        log(" ==onADStatusChanged==");
                                    }

                                    @Override
                                    public void onAdUnionClick() {
                                        log(" onAdUnionClick");
                                        notifyClickAd();
                                    }
                                }
                );
                // When rootView is null nothing is attached and notifyShowAd is not called.
                if (rootView != null) {
                    rootView.removeAllViews();
                    rootView.addView(nativeBannerView);
                    if (videoView != null) {
                        // The video starts only after the banner holding it is in the hierarchy.
                        videoView.start();
                    }
                    notifyShowAd();
                }
            }

            @Override
            public void onRenderFail(String msg) {
                // A render failure is only logged; neither a show nor a failure is reported.
                log("onRenderFail");
            }
        });
    }

    @Override
    public void startShowAd() {
        if (ctx == null || ((Activity) ctx).isFinishing()) {
            return;
        }
        // isAdAvailable keeps an expired response from being shown. The view is built on the UI
        // thread because it creates and attaches views.
        if (mNativeResponse != null && mNativeResponse.isAdAvailable(ctx)) {
            ((Activity) ctx).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    initBannerView();
                }
            });
        }
    }

    @Override
    public void receiveBidResult(boolean isWin, double secondPrice, int lossReason, Map<String, Object> winBidInfo) {
        // The base class handles the result first; the Baidu-specific reporting below only applies
        // under client-side bidding.
        super.receiveBidResult(isWin, secondPrice, lossReason, winBidInfo);
        log("receiveBidResult ");
        if (isC2SBidding()) {
            if (isWin) {
                if (mNativeResponse != null) {
                    log("竞价胜利：" + mEcpm);
                    // A win reports the raw level mEcpm, not the scaled bid price.
                    mNativeResponse.biddingSuccess("" + mEcpm);
                }
            } else {
                if (mNativeResponse != null) {
                    // A loss reports mEcpm plus a random amount in [0, 10): for example 500 + 3.7
                    // = 503.7.
                    double random = Math.random() * 10;
                    double winPrice = mEcpm + random;
                    log("竞败回传 win price：" + winPrice);
                    mNativeResponse.biddingFail("" + winPrice);
                }
            }
        }
    }

    @Override
    public void onPause() {

    }

    @Override
    public void onResume() {

    }
    @Override
    public void onFinishClearCache() {
        log("onFinishClearCache");
        if (ctx == null) {
            return;
        }
        ((Activity) ctx).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mFeedAdListener = null;
                mBaiduNativeManager = null;
                if (mImageRequest != null) {
                    // Cancelling the queued Volley request stops its listeners from being
                    // delivered after teardown.
                    mImageRequest.cancel();
                    mImageRequest = null;
                }
                if (mBitmap != null) {
                    mBitmap.recycle();
                    mBitmap = null;
                }

                if (nativeBannerView != null) {
                    if (rootView != null) {
                        // The banner is detached from rootView before its own destroy is called.
                        rootView.removeView(nativeBannerView);
                    }
                    nativeBannerView.destroyNativeView();
                    nativeBannerView = null;
                }
                singleton = null;
                if (videoView != null) {
                    log("销毁视频资源");
                    // stopPlayback ends playback, and suspend then releases the video's resources.
                    videoView.stopPlayback();
                    videoView.suspend();
                    videoView = null;
                }
            }
        });

    }

    @Override
    public void requestTimeOut() {
        log(" requestTimeOut");
        // On timeout the adapter only logs and delegates to finish(); later load callbacks are
        // dropped by their isTimeOut checks.
        finish();
    }

    private void log(String msg) {
        // Each message is prefixed with the platform id and tag, plus "bidding" when client-side
        // bidding is active.
        DAULogger.LogDByDebug(isC2SBidding() ? adPlatConfig.platId + TAG + "bidding " + msg : adPlatConfig.platId + TAG + msg);
    }


}
