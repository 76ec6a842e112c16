/*
 * Drives one bidding banner ad through the Ks native ad SDK. loadAd parses the bid response,
 * writes the pre-price into each bid entry and its win notice URL, then asks the SDK for a native
 * ad on the UI thread. onNativeAdLoad keeps the first ad: video material is reported loaded at
 * once, while image material is reported loaded only after its first image arrives through Volley.
 * showAd builds a NativeBannerView from the stored ad, bitmap and video view, registers it for
 * clicks and impressions, and puts it in the root view with a close button; finishAd cancels the
 * image request, recycles the bitmap and removes the banner. The context is cast to Activity in
 * every entry point, so it must be one.
 */
package com.jh.dbtbid.biddingkitAdapter.ks.controller;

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
import com.google.gson.Gson;
import com.jh.adapters.KSAdApp;
import com.jh.config.DAUBiddingConfig;
import com.jh.dbtbid.bidbase.Bid;
import com.jh.dbtbid.bidbase.DAUBaseAdController;
import com.jh.dbtbid.bidbase.DAUBidAdListener;
import com.jh.dbtbid.bidbean.BidKsResponse;
import com.jh.utils.DAULogger;
import com.jh.view.NativeBannerView;
import com.kwad.sdk.api.KsAdSDK;
import com.kwad.sdk.api.KsAdVideoPlayConfig;
import com.kwad.sdk.api.KsImage;
import com.kwad.sdk.api.KsLoadManager;
import com.kwad.sdk.api.KsNativeAd;
import com.kwad.sdk.api.KsScene;
import com.weltaria.common.BaseActivityHelper;
import com.weltaria.common.UserAppHelper;
import com.weltaria.common.ct.CtUrlHelper;
import com.weltaria.common.utils.CommonUtil;
import com.weltaria.common.utils.TypeUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class KsBannerAdController implements DAUBaseAdController, KsLoadManager.NativeAdListener {
    private Context mContext;
    private ViewGroup rootView;
    private static String TAG = " DAU-Bidding-KsBannerAdController ";
    private DAUBidAdListener mBidAdListener;
    private NativeBannerView nativeBannerView = null;
    private Button closeBtn;
    private ImageRequest mImageRequest;
    private VolleySingleton singleton;
    /**
     * Set only by a successful image response. While it is null the banner renders as video, and
     * finishAd recycles it and clears it.
     */
    private Bitmap mBitmap;
    private DAUBiddingConfig mConfig;
    private KsScene scene;
    private KsNativeAd mKsNativeAd;
    /**
     * The SDK's video view for the loaded ad, or null for image material. It is handed to the
     * banner builder in either case.
     */
    private View mediaView;
    private Bid mBid;
    /**
     * Multiplier parsed from the config. onAdShow uses it to turn the bid price into the reported
     * eCPM.
     */
    private double rate;

    public KsBannerAdController(Context mContext, DAUBiddingConfig biddingConfig){
        this.mContext = mContext;
        this.mConfig = biddingConfig;
    }

    @Override
    public void setRootView(ViewGroup rootView) {
        log(" setRootView");
        this.rootView = rootView;
    }

    @Override
    public void setAdListener(DAUBidAdListener biddingAdListener) {
        this.mBidAdListener = biddingAdListener;
    }

    @Override
    public void loadAd(Bid bid) {
        log("loadAd加载");
        if (mBidAdListener != null) {
            mBidAdListener.onAdRequest();
        }
        // adIdVals is expected as "appId,pid"; for "123,456" appId is "123" and pid is "456", and
        // parts past the second are ignored. With fewer than two parts nothing loads, and the
        // listener gets no callback after onAdRequest.
        String[] appPid = mConfig.adIdVals.split(",");
        if (appPid.length < 2) {
            return;
        }
        this.mBid = bid;

        // Double.parseDouble throws on a null or non-numeric rate, so the config must carry a
        // number here.
        this.rate = Double.parseDouble(mConfig.rate);
        final String appId = appPid[0];
        final String pid = appPid[1];
        log(" appId:" + appId + " ,pid:" + pid);
        log(" rate :" + rate);

        Gson gson = new Gson();
        // The bid's currency field holds the Ks bid response as JSON. Its entries are edited in
        // place below and serialized again for the scene.
        final BidKsResponse bidKsResponse = gson.fromJson(bid.getCurrency(), BidKsResponse.class);

        if (bidKsResponse.adBids != null && !bidKsResponse.adBids.isEmpty()) {  //客户端竞价直接，在回包中找到价格
            for (BidKsResponse.AdBid adbid : bidKsResponse.adBids) {
                // 获取当前广告eCPM
                int bidWinPrice = this.mBid.getPrePrice();
                log("bidWinPrice :" + bidWinPrice);
                adbid.bidEcpm = bidWinPrice;

                // The literal placeholder WIN_PRICE is replaced with the price. With a pre-price
                // of 350, "p=WIN_PRICE" becomes "p=350".
                adbid.winNoticeUrl = adbid.winNoticeUrl.replace("WIN_PRICE", String.valueOf(bidWinPrice));
            }
        } else {
            log("回包中竞价信息为空");
        }

        if (mContext == null || ((Activity)mContext).isFinishing()) {
            return;
        }

        // Fetched here so that onNativeAdLoad can queue the image request. If it stayed null, the
        // image path would never call back.
        singleton = VolleySingleton.getInstance(UserAppHelper.curApp());
        ((Activity)mContext).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // SDK init and the load request both run on the UI thread. Clearing the old ad
                // means showAd after a failed reload finds null and does nothing.
                KSAdApp.getInstance().initSDK(mContext, appId);
                if (mKsNativeAd != null) {
                    mKsNativeAd = null;
                }

                // pid must parse as a long. The edited response, with prices and notice URLs
                // filled in, goes into the scene, so the SDK receives those values.
                scene = new KsScene.Builder(Long.parseLong(pid)).setBidResponse(gson.toJson(bidKsResponse)).build();

                // Without a load manager the request is dropped, and neither onNativeAdLoad nor
                // onError will fire.
                if (KsAdSDK.getLoadManager() == null) {
                    return;
                }

                KsAdSDK.getLoadManager().loadNativeAd(scene, KsBannerAdController.this);
            }
        });
    }

    @Override
    public void showAd() {
        if (mContext == null || ((Activity)mContext).isFinishing()) {
            return;
        }
        log("showAd");
        ((Activity)mContext).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                params.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
                // Nothing is shown until setRootView has supplied a container.
                if (rootView == null) {
                    log("rootView == null");
                    return;
                }
                initBannerView();
            }
        });
    }

    @Override
    public void finishAd() {
        log(" finishAd ");
        if (mContext == null || ((Activity)mContext).isFinishing()) {
            return;
        }
        ((Activity)mContext).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Cancelling keeps a late image response from setting mBitmap or firing onAdLoaded
                // after the ad is torn down.
                if (mImageRequest != null) {
                    mImageRequest.cancel();
                    mImageRequest = null;
                }
                if (mBitmap != null) {
                    // The bitmap is recycled, not kept, so showing again needs a fresh load.
                    mBitmap.recycle();
                    mBitmap = null;
                }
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

    /**
     * Runs on the UI thread from showAd. It needs mKsNativeAd from a completed load, and mBitmap
     * too when the material is an image.
     */
    private void initBannerView() {
        if (mContext == null) {
            return;
        }
        if (mKsNativeAd == null) {
            log(" mKsNativeAd err null");
            return;
        }

        NativeBannerView.DisplayFiveElementsBean displayFiveElementsBean = new  NativeBannerView.DisplayFiveElementsBean();
        displayFiveElementsBean.setAppName(mKsNativeAd.getAppName());
        displayFiveElementsBean.setAppVersion(mKsNativeAd.getAppVersion());
        displayFiveElementsBean.setDeveloperName(mKsNativeAd.getCorporationName());

        // Online config "banner_button_shake" turns button shake on only when it equals 1. A
        // missing or non-numeric value falls back to 0, which is off.
        boolean bannerShake = TypeUtil.ObjectToIntDef(BaseActivityHelper.getOnlineConfigParams(UserAppHelper.curApp(), "banner_button_shake"), 0) == 1;
        // A missing or unreadable "banner_scale_size" leaves the banner at scale 1.0.
        float bannerScaleSize = TypeUtil.ObjectToFloatDef(BaseActivityHelper.getOnlineConfigParams("banner_scale_size"), 1.0F);

        // Image rendering is chosen only when a bitmap was fetched, and video rendering otherwise.
        nativeBannerView = new NativeBannerView.Builder()
                .setRenderType(mBitmap == null ? NativeBannerView.Builder.VIDEO_TYPE : NativeBannerView.Builder.IMAGE_TYPE)
                .setImageBitmap(mBitmap)
                .setVideoView(mediaView)
                .setButtonShake(bannerShake)
                .setDisplayFiveElements(true)
                .setDisplayFiveElementsBean(displayFiveElementsBean)
                .setBannerScaleSize(bannerScaleSize)
                .setTitle(mKsNativeAd.getProductName())
                .setCtaText(mKsNativeAd.getActionDescription())
                .setDescription(mKsNativeAd.getAdDescription())
                .setAdsSource(mKsNativeAd.getAdSource())
                .build(mContext);

        nativeBannerView.render(new NativeBannerView.OnRenderCallback() {
            @Override
            public void onRenderSuccess(NativeBannerView renderedView) {
                // The whole banner is registered as the single clickable view, so a tap anywhere
                // on it reaches onAdClicked.
                Map<View, Integer> clickViewMap = new HashMap<View, Integer>();
                clickViewMap.put(nativeBannerView, 1);
                mKsNativeAd.registerViewForInteraction((Activity) mContext, nativeBannerView, clickViewMap, new KsNativeAd.AdInteractionListener() {
                    @Override
                    public void onAdClicked(View view, KsNativeAd ksNativeAd) {
                        log(" onAdClicked 点击广告");
                        if (mBidAdListener != null) {
                            mBidAdListener.onAdClick();
                        }
                    }

                    @Override
                    public void onAdShow(KsNativeAd ksNativeAd) {
                        log(" onAdShow 展示广告");
                        if (mBidAdListener != null) {
                            String ecpmStr = null;
                            // The reported eCPM is price × rate × 1000; a price of 0.5 and a rate
                            // of 2 give 1000. With no ad or bid, onAdShow receives null.
                            if (mKsNativeAd != null && mBid != null) { //获取竞价成功价格
                                double ecpm = mBid.getPrice();
                                ecpmStr = TypeUtil.ObjectToString(ecpm * rate * 1000);

                                long successEcpm = mBid.getPrePrice();
                                // The pre-price is passed as both arguments, so the SDK records
                                // the same value the win notice URLs carry.
                                mKsNativeAd.setBidEcpm(successEcpm, successEcpm);  //一定要替换成竞价成功的ecpm
                                log(" successEcpm:" + successEcpm + " ecpm: " + ecpmStr);
                            }
                            mBidAdListener.onAdShow(ecpmStr);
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

                // Old children are cleared first, so at most one banner is in the root view. The
                // close button is added to the banner itself, pinned to its top-right corner.
                if (rootView != null) {
                    rootView.removeAllViews();
                    addCloseButton(nativeBannerView);
                    rootView.addView(nativeBannerView);
                }
            }

            @Override
            public void onRenderFail(String msg) {
                log("error " + msg);
            }
        });
    }

    /**
     * The close icon is looked up by resource name. When the lookup returns -1, the banner is
     * shown with no close button.
     */
    private void addCloseButton(RelativeLayout adView) {
        int resId = CtUrlHelper.getIdByName("drawable", "ic_ad_close");
        if (resId == -1) {
            return;
        }

        Drawable d = mContext.getResources().getDrawable(resId);
        closeBtn = new Button(mContext);
        closeBtn.setBackgroundDrawable(d);
        closeBtn.setPadding(0, 0, 0, 0);
        closeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                log(" 点击关闭广告");
                // finishAd posts its teardown to the UI thread, so onAdClosed can reach the
                // listener before the banner is actually removed.
                finishAd();
                if (mBidAdListener != null) {
                    mBidAdListener.onAdClosed();
                }
            }
        });

        // The button is a 20dp square, converted to pixels for this screen.
        int width = CommonUtil.dip2px(mContext, 20);
        int height = CommonUtil.dip2px(mContext, 20);

        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(width, height);
        lp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        lp.setMargins(0, 0, 0, 0);

        adView.addView(closeBtn, lp);
    }

    @Override
    public void onError(int paramInt, String paramString) {
        if (mContext == null || ((Activity)mContext).isFinishing()) {
            return;
        }
        String msg = "paramCode : " + paramInt + " paramString : " + paramString;
        log(" onError 广告请求失败 msg : " + msg);
        if (mBidAdListener != null) {
            mBidAdListener.onAdLoadFailed();
        }
    }

    @Override
    public void onNativeAdLoad(List<KsNativeAd> list) {
        if (mContext == null || ((Activity)mContext).isFinishing() || list == null || list.size() <= 0) {
            return;
        }
        mKsNativeAd = list.get(0);
        log("onNativeAdLoad 素材请求成功");
        KsAdVideoPlayConfig videoPlayConfig = new KsAdVideoPlayConfig.Builder().build();
        // A non-null video view means video material, which counts as loaded at once with no image
        // fetch.
        mediaView = mKsNativeAd.getVideoView(mContext, videoPlayConfig);
        if (mediaView != null) {
            log("视频素材");
            if (mBidAdListener != null) {
                mBidAdListener.onAdLoaded();
            }
            return;
        }

        // Without a video view, the ad is usable only if its first image exists, is valid and has
        // a non-empty URL; each failed check reports onAdLoadFailed.
        if (mKsNativeAd.getImageList() == null || mKsNativeAd.getImageList().size() <= 0) {
            log("请求失败");
            if (mBidAdListener != null) {
                mBidAdListener.onAdLoadFailed();
            }
            return;
        }

        KsImage image = mKsNativeAd.getImageList().get(0);
        if (image == null || !image.isValid()) {
            log("image == null || !image.isValid()");
            if (mBidAdListener != null) {
                mBidAdListener.onAdLoadFailed();
            }
            return;
        }

        log("image != null && image.isValid()");
        String url = image.getImageUrl();
        if (TextUtils.isEmpty(url)) {
            log("图片url为空");
            if (mBidAdListener != null) {
                mBidAdListener.onAdLoadFailed();
            }
            return;
        }

        // Max width and height of 0 let Volley decode at full size. RGB_565 uses two bytes per
        // pixel instead of four.
        mImageRequest = new ImageRequest(url, new Response.Listener<Bitmap>() {
            @Override
            public void onResponse(Bitmap bitmap) {
                // A response that arrives after the activity starts finishing is dropped, so
                // neither loaded nor failed is reported.
                if (mContext == null || ((Activity)mContext).isFinishing()) {
                    log("mContext == null || ((Activity) mContext).isFinishing()");
                    return;
                }
                log(" onResponse bitmap : " + bitmap);
                if (bitmap != null) {
                    log("网络图片请求成功");
                    mBitmap = bitmap;
                    if (mBidAdListener != null) {
                        mBidAdListener.onAdLoaded();
                    }
                } else {
                    log("请求图片错误");
                    if (mBidAdListener != null) {
                        mBidAdListener.onAdLoadFailed();
                    }
                }
            }
        }, 0, 0, ImageView.ScaleType.FIT_XY, Bitmap.Config.RGB_565, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                log("请求图片失败");
                if (mBidAdListener != null) {
                    mBidAdListener.onAdLoadFailed();
                }
            }
        });

        if (singleton != null) {
            singleton.addToRequestQueue(mImageRequest);
        }
    }

    /**
     * Every message carries TAG as a prefix, so all of this controller's output can be filtered
     * together.
     */
    private void log(String msg) {
        DAULogger.LogDByDebug(TAG + "---" + msg);
    }
}
