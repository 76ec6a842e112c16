/*
 * Loads a JD native ad for a ByteDance mediation banner slot and shows it as an image banner. load
 * builds a 320x50 JADSlot from the slot id and starts loading. The load listener takes the first
 * material, and initNative downloads its first image through Volley. When the image arrives, the
 * adapter reports success (with the clamped bid price when bidding), then builds and renders a
 * NativeBannerView. The render callback registers that view for exposure, click and close events
 * and sets isLoadSuccess, which isReadyCondition reads; onDestroy tears down the request, bitmap
 * and view on the main thread.
 */
package com.jh.adapters.customer;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleySingleton;
import com.android.volley.toolbox.ImageRequest;
import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.mediation.MediationConstant;
import com.bytedance.sdk.openadsdk.mediation.bridge.custom.banner.MediationCustomBannerLoader;
import com.bytedance.sdk.openadsdk.mediation.custom.MediationCustomServiceConfig;
import com.jd.ad.sdk.dl.addata.JADMaterialData;
import com.jd.ad.sdk.dl.model.JADSlot;
import com.jd.ad.sdk.nativead.JADNative;
import com.jd.ad.sdk.nativead.JADNativeInteractionListener;
import com.jd.ad.sdk.nativead.JADNativeLoadListener;
import com.jh.adapters.report.CustomerReportManagerHolder;
import com.jh.configmanager.DAULocalConfig;
import com.jh.utils.DAULogger;
import com.jh.view.NativeBannerView;
import com.weltaria.common.BaseActivityHelper;
import com.weltaria.common.UserApp;
import com.weltaria.common.UserAppHelper;
import com.weltaria.common.utils.TypeUtil;

import java.util.ArrayList;
import java.util.List;

public class JDTCustomerBannerAdapter extends MediationCustomBannerLoader {

    /**
     * Replaced on every load call; the image callback reads its bid price from it and the render
     * callback registers the banner view with it.
     */
    private JADNative mJadNativeAd;

    /**
     * Set true only after the rendered view is registered with the JD ad; cleared on each load,
     * load failure, render failure, close and destroy. isReadyCondition reports ready only while
     * it is true and the ad exists.
     */
    private boolean isLoadSuccess = false;
    private Context ctx;
    private String pid;
    private VolleySingleton singleton;
    /**
     * Bid price read from the JD ad in bidding mode and clamped to at least 0; the exposure
     * listener sends a price report only when it is non-zero.
     */
    private int ecpm = 0;
    ImageRequest mImageRequest;
    /**
     * Read from the online config key banner_scale_size on each load, with 1 as the default, and
     * passed to the banner view builder.
     */
    float bannerScaleSize;
    private static final String TAG = "JDTCustomerBannerAdapter ";
    private JADMaterialData mMaterialData;
    private NativeBannerView nativeBannerView = null;
    private Bitmap mBitmap;

    private static final String ERROR_MESSAGE = "广告数据为空";

    @Override
    public void load(Context context, AdSlot adSlot, MediationCustomServiceConfig serviceConfig) {
        // Cleared first so an earlier successful ad is not reported ready while the new one loads.
        this.isLoadSuccess = false;
        ctx = context;
        pid = serviceConfig.getADNNetworkSlotId();
        singleton = VolleySingleton.getInstance(UserApp.curApp());
        bannerScaleSize = TypeUtil.ObjectToFloatDef(BaseActivityHelper.getOnlineConfigParams("banner_scale_size"), 1f);
        DAULogger.LogD(" banner_scale_size: " + bannerScaleSize);

        // Asks JD for a 320x50 image material; the ad type value 2 is passed as given.
        JADSlot jadSlot = new JADSlot.Builder()
                .setSlotID(pid)
                .setImageSize(320,50)
                .setAdType(2).build();

        mJadNativeAd = new JADNative(jadSlot);

        //上报
        CustomerReportManagerHolder.getInstance().reportRequestAd(pid);
        // The request is reported before loadAd, so it is counted even when loading later fails;
        // the result arrives on mJadNativeAdCallback.
        mJadNativeAd.loadAd(mJadNativeAdCallback);
    }

    /**
     * Only the first material is used. A null or empty list returns null, and the caller reports
     * the load failure.
     */
    private JADMaterialData getJADMaterialData(List<JADMaterialData> jadMaterialDataList) {
        if (jadMaterialDataList == null || jadMaterialDataList.isEmpty()) {
            log("JADMaterialData error");
            return null;
        }
        return jadMaterialDataList.get(0);
    }

    /**
     * Called only from onLoadSuccess after mMaterialData is set non-null. An empty first-image URL
     * fails the load at once with code 10001; otherwise the image goes onto the shared Volley
     * queue and the flow continues in its callbacks.
     */
    private void initNative() {
        log("MaterialData title: " + mMaterialData.getTitle() + " Description: " + mMaterialData.getDescription() + " imageUrls: " + mMaterialData.getImageUrls());
        String imgUrl = getImageUrl();
        if(imgUrl.isEmpty()){
            log("get ImageUrl is empty");
            callLoadFail(10001, ERROR_MESSAGE);
            return;
        }
        mImageRequest = new ImageRequest(imgUrl, new Response.Listener<Bitmap>() {
            @Override
            public void onResponse(Bitmap bitmap) {
                // A response that arrives after the context is gone or its Activity is finishing
                // is dropped without reporting success or failure. ctx must be an Activity, or
                // this cast throws ClassCastException.
                if (ctx == null || ((Activity) ctx).isFinishing()) {
                    return;
                }
                if(bitmap !=null) {
                    mBitmap = bitmap;
                    log("请求成功");
                    // In bidding mode success carries the JD price, clamped so a negative price
                    // becomes 0 (for example -5 is reported as 0); otherwise success is reported
                    // without a price.
                    if (isBidding()) {
                        ecpm = mJadNativeAd.getJADExtra().getPrice();
                        if(ecpm<0){ecpm=0;}
                        log("ecpm: " + ecpm);
                        callLoadSuccess(ecpm);
                    } else {
                        callLoadSuccess();
                    }
                    // The banner view is built after success is reported, so getAdView returns
                    // null until this assigns nativeBannerView.
                    initBannerView();
                } else {
                    log("请求图片错误");
            	    callLoadFail(10001, "请求图片错误");
                }
            }
        }, 0, 0, ImageView.ScaleType.FIT_XY, Bitmap.Config.RGB_565, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                callLoadFail(10001, ERROR_MESSAGE);
            }
        });

        singleton.addToRequestQueue(mImageRequest);
    }

    /**
     * Returns the first image URL, or an empty string when the list is null or empty, which
     * initNative treats as a load failure.
     */
    private String getImageUrl() {
        List<String> imageList = mMaterialData.getImageUrls();
        if (imageList != null && !imageList.isEmpty()) {
            return imageList.get(0);
        } else {
            log("JADMaterialData ImageUrls is empty");
            return "";
        }
    }

    private void initBannerView() {
        // Button shake is on only when the online config banner_button_shake equals 1; the default
        // 0 and any other value turn it off.
        int bannerShake = TypeUtil.ObjectToIntDef(BaseActivityHelper.getOnlineConfigParams(UserAppHelper.curApp(), "banner_button_shake"), 0);
        boolean isShake = bannerShake == 1;
        nativeBannerView = new NativeBannerView.Builder()
                .setRenderType(NativeBannerView.Builder.IMAGE_TYPE)
                .setImageBitmap(mBitmap)
                .setButtonShake(isShake)
                .setBannerScaleSize(bannerScaleSize)
                .setTitle(mMaterialData.getTitle())
                .setAdsSource(mMaterialData.getResource())
                .setDescription(mMaterialData.getDescription()).build(ctx);
        nativeBannerView.render(new NativeBannerView.OnRenderCallback() {
            @Override
            public void onRenderSuccess(NativeBannerView nativeAdView) {
                ArrayList<View> ignoredViewList = new ArrayList<>();
                ArrayList<View> nativeView = new ArrayList<>();
                nativeView.add(nativeBannerView);
                // The whole banner is the only clickable view and no views are ignored. The
                // listener forwards exposure, click and close to the mediation callbacks and the
                // report manager.
                mJadNativeAd.registerNativeView((Activity) ctx, nativeBannerView, nativeView, ignoredViewList, new JADNativeInteractionListener() {
                    @Override
                    public void onExposure() {
                        log("展示广告");

                        callBannerAdShow();
                        // Since ecpm is clamped to zero or more, the price report goes out only
                        // for a positive bid in bidding mode, and always before the plain show
                        // report.
                        if (ecpm != 0 && isBidding()) {
                            CustomerReportManagerHolder.getInstance().reportShowAdPrice(pid, ecpm, DAULocalConfig.ADS_TYPE_BANNER);
                        }
                        // reportShowAd also arms one-click and one-completion tracking for this
                        // pid, so a click is counted only if this ran first.
                        CustomerReportManagerHolder.getInstance().reportShowAd(pid);
                    }

                    @Override
                    public void onClick(View view) {
                        log("点击广告 ");
                        callBannerAdClick();
                        CustomerReportManagerHolder.getInstance().reportClickAd(pid);
                    }

                    @Override
                    public void onClose(View view) {
                        log(" 关闭广告");
                        // A closed banner stays not ready until the next load succeeds.
                        isLoadSuccess = false;
                        callBannerAdClosed();
                    }
                });
                // Readiness and the success report come only after registration, so a render
                // failure leaves the ad not ready and sends no success report.
                isLoadSuccess = true;
                CustomerReportManagerHolder.getInstance().reportRequestAdScucess(pid);
            }

            @Override
            public void onRenderFail(String errorMsg) {
                isLoadSuccess = false;
                log("error: " + errorMsg);
            }
        });
    }

    public boolean isBidding() {
        // Bidding type 1 is the only value treated as bidding.
        return this.getBiddingType() == 1;
    }

    @Override
    public View getAdView() {
        return nativeBannerView;
    }

    @Override
    public MediationConstant.AdIsReadyStatus isReadyCondition() {
        if (mJadNativeAd != null && isLoadSuccess) {
            return MediationConstant.AdIsReadyStatus.AD_IS_READY;
        }
        return MediationConstant.AdIsReadyStatus.AD_IS_NOT_READY;
    }

    @Override
    public void onDestroy() {
        log("onDestroy");
        // Teardown runs on the main thread: a call from another thread is posted to the main
        // looper, while isLoadSuccess is cleared right away in both cases.
        if (Looper.getMainLooper() != Looper.myLooper()) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    destroyBannerView();
                }
            });
        } else {
            destroyBannerView();
        }
        isLoadSuccess = false;
        super.onDestroy();
    }

    /**
     * Cancels any pending image request, recycles the bitmap and destroys the view; the bitmap and
     * view are nulled so a repeated call skips them.
     */
    private void destroyBannerView() {
        if (mImageRequest != null) {
            mImageRequest.cancel();
        }

        if (mBitmap != null) {
            mBitmap.recycle();
            mBitmap = null;
        }

        if (nativeBannerView != null) {
            nativeBannerView.destroyNativeView();
            nativeBannerView = null;
        }

    }

    private void log(String msg) {
        DAULogger.LogDByDebug(TAG + msg);
    }

    /**
     * onLoadSuccess continues to initNative only when both the ad and its first material exist,
     * and every other path fails the load with code 10001. An SDK failure passes its own code and
     * message through.
     */
    JADNativeLoadListener mJadNativeAdCallback = new JADNativeLoadListener() {

        @Override
        public void onLoadSuccess() {
            if (mJadNativeAd != null) {
                List<JADMaterialData> jadMaterialDataList = mJadNativeAd.getDataList();
                mMaterialData = getJADMaterialData(jadMaterialDataList);
                if (mMaterialData != null) {
                    initNative();
                } else {
                    log("JADMaterialData is null");
                    callLoadFail(10001, ERROR_MESSAGE);
                }
            } else {
                log("mJadNativeAd is null");
                callLoadFail(10001, ERROR_MESSAGE);
            }

        }

        @Override
        public void onLoadFailure(int code, String msg) {
            isLoadSuccess = false;

            String error = " code:" + code + " msg:" + msg;
            log("请求失败" + error);
            callLoadFail(code, msg);
        }
    };
}
