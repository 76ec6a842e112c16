/*
 * Loads one native feed ad through the openadsdk SDK and shows it as a banner inside the adapter's
 * root view. startRequestAd reads the app and placement ids, then loadAd initializes the SDK and
 * asks for one feed ad, whose result goes to feedAdListener. A video creative is ready at once; an
 * image creative first downloads its picture with Volley. Success is reported either plainly, with
 * the banner rendered straight away, or with an eCPM for client-side bidding, leaving rendering to
 * startShowAd. initBannerView builds a NativeBannerView, binds its views to the ad for impression
 * and click tracking, and adds a delayed close button. The fields mTTNativeAd, imgBitmap and
 * videoView carry state from loading to rendering, and onFinishClearCache releases them.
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
import com.bytedance.sdk.openadsdk.ComplianceInfo;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTFeedAd;
import com.bytedance.sdk.openadsdk.TTNativeAd;
import com.bytedance.sdk.openadsdk.mediation.ad.MediationViewBinder;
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

//穿山甲
public class TTJHNativeBannerAdapter extends DAUBannerAdapter {

    /**
     * Not final: log() rewrites it on every call, so every instance shares whichever prefix was
     * written last.
     */
    private static String TAG = "732------TTJH Native Banner ";
    // 渠道id
    public final static int ADPLAT_ID = 732;
    public final static int ADPLAT_ID2 = 162;

    /**
     * Set in startRequestAd and nulled on cleanup; while null the image request is built but never
     * queued.
     */
    private VolleySingleton singleton;

    private ImageRequest mImageRequest;

    /**
     * The first ad from the last successful load. Rendering dereferences it, and it is nulled on
     * cleanup so that a late image response returns early.
     */
    private TTFeedAd mTTNativeAd;

    /**
     * Starts at -1 and is changed only in getAdSlot, where it is scaled by bannerScaleSize and
     * sent as the accepted image height.
     */
    private int adHeight = -1;
    /**
     * Its presence switches rendering to the image layout; it is recycled on cleanup.
     */
    private Bitmap imgBitmap;

    private NativeBannerView nativeBannerView = null;
    /**
     * An empty FrameLayout set only for video creatives; when non-null, the view binder maps a
     * title and a media view instead of a main image.
     */
    private View videoView = null;

    /**
     * Holds the ad frame and the close button, and is kept so that cleanup can remove exactly this
     * view from rootView.
     */
    private RelativeLayout bannerRootView = null;

    public TTJHNativeBannerAdapter(ViewGroup parentView, Context ctx, DAUBannerConfig adsConfig, DAUAdPlatDistribConfig platConfig, DAUBannerCoreListener listener) {
        super(parentView, ctx, adsConfig, platConfig, listener);
    }

    @Override
    public boolean startRequestAd() {
        log("广告开始");
        if (!NetworkManager.getInstance().isConnect(ctx)) {
            return false;
        }
        //appid,pid
        String ids[] = adPlatConfig.adIdVals.split(",");
        log("ids : "+ids);
        if (ids.length >= 2) {
            String appid = ids[0];
            String pid = ids[1];
            log("appid : "+appid);
            log("pid : "+pid);
            if(TextUtils.isEmpty(appid) || TextUtils.isEmpty(pid) || ctx == null || ((Activity) ctx).isFinishing()){
                return false;
            }

            // Built on the application context so that the queue does not hold the activity.
            singleton = VolleySingleton.getInstance(UserAppHelper.curApp());
            loadAd(appid,pid);
            //隐藏关闭按钮
            hideCloseBtn();
            return true;
        }

        return false;
    }

    /**
     * The SDK must finish initializing before the load, so the request is made inside
     * onInitSucceed using the adNative created first. The activity is checked again because the
     * callback may come after it has closed.
     */
    private void loadAd(String appid,String pid){
        if(ctx == null){
            return;
        }
        TTAdNative adNative = TTAdManagerHolder.getInstance().createAdNative(ctx,appid);
        TTAdManagerHolder.getInstance().initSdk(new TTAdManagerHolder.OnInitListener() {
            @Override
            public void onInitSucceed() {
                if(ctx == null || ((Activity) ctx).isFinishing()){
                    return;
                }
                log("adNative : "+adNative);
                int doublePop = adPlatConfig.doublePop;
                log(" 二次弹窗："+doublePop);
                AdSlot adSlot = getAdSlot(pid,doublePop);
                if(adNative != null) {
                    adNative.loadFeedAd(adSlot, feedAdListener);
                }
            }

            @Override
            public void onInitFail() {
                notifyRequestAdFail("init fail");
            }
        });

    }

    /**
     * Both callbacks drop their result once isTimeOut is set or the activity is finishing, so a
     * late answer is never reported after a timeout. Cleanup nulls this field, and loadAd passes
     * whatever it holds at that moment.
     */
    TTAdNative.FeedAdListener feedAdListener = new TTAdNative.FeedAdListener() {
        @Override
        public void onError(int code, String message) {
            if (isTimeOut) {
                return;
            }
            if (ctx == null || ((Activity) ctx).isFinishing()) {
                return;
            }
            String msg ="paramInt : "+code+" paramString : "+message;
            log(" 请求失败 msg : " + msg);
            notifyRequestAdFail(msg);
        }

        @Override
        public void onFeedAdLoad(List<TTFeedAd> list) {
            if (isTimeOut) {
                return;
            }
            if (ctx == null || ((Activity) ctx).isFinishing()) {
                return;
            }
            log(" 请求成功  ");
            if(list!= null && list.size() >=1){

                // Only the first ad is used, which matches the slot's ad count of one.
                mTTNativeAd = list.get(0);
                // 图片模式 5 / 15 为视频素材
                boolean isVideo = mTTNativeAd.getImageMode() == 5 || mTTNativeAd.getImageMode() == 15;
                // A video creative needs no image download, so success is reported right away.
                if(isVideo){
                    log("视频素材");
                    videoView = new FrameLayout(ctx);
                    if(!isC2SBidding()){
                        notifyRequestAdSuccess();
                        initBannerView();
                    }else {
                        double ecpm =  0;
                        if(mTTNativeAd != null && mTTNativeAd.getMediationManager() != null
                                && mTTNativeAd.getMediationManager().getBestEcpm() != null){
                            // The SDK eCPM is divided by rate × 100 × 1000. For example, an eCPM
                            // of 1500 at rate 1 gives 1500 / 100000 = 0.015. When no best eCPM
                            // exists, 0 is reported.
                            ecpm = TypeUtil.ObjectToDouble(mTTNativeAd.getMediationManager().getBestEcpm().getEcpm())/(adPlatConfig.rate * 100.0 * 1000.0);
                        }
                        notifyRequestAdSuccess(ecpm);
                    }
                    return;
                }

                String title =  mTTNativeAd.getTitle();
                String deString = mTTNativeAd.getDescription();
                String reString = mTTNativeAd.getSource();
                // The first image in the list is read; with no image the icon URL is used, and with
                // neither the URL stays empty.
                String imageUri = mTTNativeAd.getImageList().size() == 0 ? (mTTNativeAd.getIcon() != null ? mTTNativeAd.getIcon().getImageUrl() : null)
                        : mTTNativeAd.getImageList().get(0).getImageUrl();
                int mode = mTTNativeAd.getImageMode();

                log(" title : " + title);
                log(" deString : " + deString);
                log(" reString : " + reString);
                log(" imageUri : " + imageUri);
                log(" mode : " + mode);

                // An ad with neither an image nor an icon URL fails the request.
                if(!TextUtils.isEmpty(imageUri)) {

                    // With a max width and height of 0, Volley decodes the image at full size.
                    // RGB_565 uses 2 bytes per pixel instead of 4, at the cost of alpha.
                    mImageRequest = new ImageRequest(imageUri, new Response.Listener<Bitmap>() {

                        @Override
                        public void onResponse(Bitmap response) {


                            // Cleanup may have nulled the ad or the activity may have closed while
                            // the download was running, so the stale result is ignored.
                            if(mTTNativeAd == null || ctx == null || ((Activity) ctx).isFinishing()){
                                return;
                            }
                            if (response != null) {
                                imgBitmap = response;
                                if(!isC2SBidding()){
                                    notifyRequestAdSuccess();
                                    initBannerView();
                                }else {
                                    double ecpm =  0;
                                    if(mTTNativeAd != null && mTTNativeAd.getMediationManager() != null
                                            && mTTNativeAd.getMediationManager().getBestEcpm() != null){
                                        ecpm = TypeUtil.ObjectToDouble(mTTNativeAd.getMediationManager().getBestEcpm().getEcpm())/(adPlatConfig.rate * 100.0 * 1000.0);
                                    }
                                    notifyRequestAdSuccess(ecpm);
                                }
                            } else {
                                notifyRequestAdFail("请求图片错误");
                            }
                        }
                    }, 0, 0, ImageView.ScaleType.FIT_XY,
                            Bitmap.Config.RGB_565, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            if (isTimeOut) {
                                return;
                            }
                            if (ctx == null || ((Activity) ctx).isFinishing()) {
                                return;
                            }
                            notifyRequestAdFail("请求图片失败");
                        }
                    });

                    // Checked again before queueing, because the ad or activity may be gone by
                    // now.
                    if(mTTNativeAd == null || ctx == null || ((Activity) ctx).isFinishing()){
                        return;
                    }
                    if (singleton != null) {
                        singleton.addToRequestQueue(mImageRequest);
                    }
                }else{
                    notifyRequestAdFail(" image null");
                }
            }else {
                notifyRequestAdFail("ad null");
            }

        }
    };

    @Override
    public void startShowAd() {
        if (ctx == null || ((Activity) ctx).isFinishing()) {
            return;
        }
        ((Activity) ctx).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                initBannerView();
            }
        });

    }

    /**
     * Requires mTTNativeAd to be non-null. The layout defaults to video and becomes image only
     * when a bitmap was downloaded.
     */
    private void initBannerView(){
        int renderType = NativeBannerView.Builder.VIDEO_TYPE;
        NativeBannerView.DisplayFiveElementsBean displayFiveElementsBean = new NativeBannerView.DisplayFiveElementsBean();
        boolean isDisplayFive = false;
        ComplianceInfo complianceInfo = mTTNativeAd.getComplianceInfo();
        // When the SDK provides compliance info, its app name, version and developer are shown as
        // extra display elements.
        if (complianceInfo != null){
            displayFiveElementsBean.setAppName(mTTNativeAd.getComplianceInfo().getAppName());
            displayFiveElementsBean.setAppVersion(mTTNativeAd.getComplianceInfo().getAppVersion());
            displayFiveElementsBean.setDeveloperName(mTTNativeAd.getComplianceInfo().getDeveloperName());
            isDisplayFive = true;
        }
        log("displayFiveElementsBean "+displayFiveElementsBean.toString());
        // The online parameter "banner_button_shake" enables button shake only when it equals 1; a
        // missing or other value falls back to 0, which means off.
        Object buttonShakeObj = BaseActivityHelper.getOnlineConfigParams(UserAppHelper.curApp(),"banner_button_shake");
        int buttonShakeValue = TypeUtil.ObjectToIntDef(buttonShakeObj,0);
        boolean isButtonShake = buttonShakeValue == 1;
        if (null != imgBitmap) {
            renderType = NativeBannerView.Builder.IMAGE_TYPE;
        }
        nativeBannerView = new NativeBannerView.Builder()
                .setRenderType(renderType)
                .setImageBitmap(imgBitmap)
                .setVideoView(videoView)
                .setButtonShake(isButtonShake)
                .setBannerScaleSize(bannerScaleSize)
                .setDisplayFiveElements(isDisplayFive).setDisplayFiveElementsBean(displayFiveElementsBean)
                .setTitle(mTTNativeAd.getTitle())
                .setCtaText(mTTNativeAd.getButtonText())
                .setDescription(mTTNativeAd.getDescription())
                .build(ctx);
        // On success, the banner is nested as frameLayout → relativeLayout → banner, and the
        // frame's generated id becomes the binder's root layout id.
        nativeBannerView.render(new NativeBannerView.OnRenderCallback() {
            @Override public void onRenderSuccess(NativeBannerView renderedView) {
                log("onRenderSuccess");
                FrameLayout frameLayout = new FrameLayout(ctx);
                frameLayout.setBackgroundColor(Color.WHITE);
                frameLayout.setId(View.generateViewId());
                FrameLayout.LayoutParams frameLayoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);
                RelativeLayout relativeLayout = new RelativeLayout(ctx);
                relativeLayout.setId(View.generateViewId());
                frameLayout.addView(relativeLayout, frameLayoutParams);
                relativeLayout.addView(nativeBannerView);
                MediationViewBinder mediationViewBinder;
                // The image layout maps text 0 to the description and view 0 to the main image.
                // The video layout maps text 0 to the title, text 1 to the description and view 0
                // to the media view. Each list must hold those entries.
                if (videoView == null) {
                    mediationViewBinder = new MediationViewBinder.Builder(frameLayout.getId())
                            .descriptionTextId(nativeBannerView.getTextViewList().get(0).getId())
                            .mainImageId(nativeBannerView.getImageOrVideoViewList().get(0).getId())
                            .callToActionId(nativeBannerView.getBtnViewList().get(0).getId())
                            .build();
                }else {
                    mediationViewBinder = new MediationViewBinder.Builder(frameLayout.getId())
                            .titleId(nativeBannerView.getTextViewList().get(0).getId())
                            .descriptionTextId(nativeBannerView.getTextViewList().get(1).getId())
                            .mediaViewIdId(nativeBannerView.getImageOrVideoViewList().get(0).getId())
                            .callToActionId(nativeBannerView.getBtnViewList().get(0).getId())
                            .build();
                }
                // The frame, the media views and the text views are registered as creative areas,
                // and only the first button as the click area. Both click callbacks report a
                // single click to the listener.
                List<View> clickViewList = new ArrayList<>();
                List<View> creativeViewList = new ArrayList<>();
                creativeViewList.add(frameLayout);
                creativeViewList.addAll(nativeBannerView.getImageOrVideoViewList());
                creativeViewList.addAll(nativeBannerView.getTextViewList());
                clickViewList.add(nativeBannerView.getBtnViewList().get(0));
                mTTNativeAd.registerViewForInteraction((Activity) ctx, frameLayout,creativeViewList,
                        clickViewList,  null, new TTNativeAd.AdInteractionListener() {
                    @Override
                    public void onAdShow(TTNativeAd ad) {
                        log(" onAdShow 展示 ");

                        // The shown price is the show eCPM divided by 100; for example, 250 gives
                        // 2.5, passed as a string. Without a show eCPM, null is passed.
                        String customData = null;
                        if (mTTNativeAd != null && mTTNativeAd.getMediationManager() != null
                                && mTTNativeAd.getMediationManager().getShowEcpm() != null) {
                            double showECPM =  TypeUtil.ObjectToDouble(mTTNativeAd.getMediationManager().getShowEcpm().getEcpm());
                            double price =  showECPM/100.0;
                            customData = TypeUtil.ObjectToString(price);
                        }
                        notifyShowAd(customData);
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
                },mediationViewBinder);
                // Whatever rootView held is replaced. The close button is added after the frame,
                // so it is drawn on top, and the whole banner is centred.
                if (rootView != null) {
                    rootView.removeAllViews();
                    RelativeLayout.LayoutParams bannerRootViewParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);
                    bannerRootViewParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
                    bannerRootView = new RelativeLayout(ctx);
                    int bannerRootViewId = View.generateViewId();
                    bannerRootView.setId(bannerRootViewId);
                    bannerRootView.addView(frameLayout,bannerRootViewParams);
                    addCloseButton(bannerRootView);
                    rootView.addView(bannerRootView, bannerRootViewParams);
                }
            }

            @Override public void onRenderFail(String s) {
                log("onRenderFail");
            }
        });
    }

    /**
     * Looks up the drawable "ic_ad_close" by name. A result of -1 means it was not found, and no
     * close button is added.
     */
    private void addCloseButton(RelativeLayout rl){
        int resId = CtUrlHelper.getIdByName("drawable","ic_ad_close");
        if(resId == -1){
            return;
        }
        Drawable d = ctx.getResources().getDrawable(resId);
        final Button closeBtn = new Button(ctx);
        closeBtn.setBackgroundDrawable(d);
        closeBtn.setPadding(0,0,0,0);
        closeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //关闭清理
                onFinishClearCache();

                notifyCloseAd();
                log(" 点击关闭广告");
            }
        });
        // The button becomes visible after delay_show_closeButton_banner seconds; for example, 3
        // gives a postDelayed of 3000 ms.
        closeBtn.setVisibility(View.GONE);//延迟显示

        int width = CommonUtil.dip2px(ctx,20);
        int height = CommonUtil.dip2px(ctx,20);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(width, height);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        // isShowLeftCloseBtn chooses the top-left corner; otherwise the button sits top-right.
        if(isShowLeftCloseBtn){
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        }else{
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        }

        layoutParams.setMargins(0, 0, 0, 0);
        if(rl != null){
            rl.addView(closeBtn, layoutParams);
        }

        // A sham button is still shown, but its listener is removed and it cannot be clicked, so
        // tapping it does nothing.
        if(isShowShamBtn){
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
     * Builds a banner-type slot for one ad with deep links allowed. The accepted size is dip2px of
     * the screen width by the scaled adHeight.
     */
    private AdSlot getAdSlot(String codeId,int doublePop) {
        int screenWidth = BaseActivityHelper.getScreenWidth(ctx);
        BaseActivityHelper.getScreenHeight(ctx);
        adHeight = TypeUtil.ObjectToInt(adHeight*bannerScaleSize);//获取高度后 再缩放
        log("getAdSlot adHeight ： "+adHeight);
        return new AdSlot.Builder()
                .setCodeId(codeId)
                .setSupportDeepLink(true)
                .setImageAcceptedSize(CommonUtil.dip2px(ctx, screenWidth),adHeight)
                .setNativeAdType(AdSlot.TYPE_BANNER)
                // 可以设置同时请求的广告数量， 会返回一组广告
                .setAdCount(1)
                .build();
    }

    @Override
    public void onFinishClearCache() {
        log("onFinishClearCache");
        if(ctx == null){
            return;
        }
        ((Activity) ctx).runOnUiThread(new Runnable() {
            @Override
            public void run() {

                if (mImageRequest != null) {
                    mImageRequest.cancel();
                    mImageRequest = null;
                }

                if (mTTNativeAd != null) {
                    mTTNativeAd = null;
                }
                if (singleton != null) {
                    singleton = null;
                }

                if (feedAdListener != null) {
                    feedAdListener = null;
                }

                if (imgBitmap != null) {
                    imgBitmap.recycle();
                    imgBitmap = null;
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

    @Override
    public void requestTimeOut() {
        log(" requestTimeOut");
        finish();
    }

    /**
     * Ids above 10000 are divided by 100 before comparing with ADPLAT_ID. For example, 73201 → 732
     * gives the plain tag, while 16201 → 162 gives the "Biding" tag. The tag keeps the full
     * platId.
     */
    private void log(String msg) {
        int adPlatId = adPlatConfig.platId;
        int platId = adPlatId;
        if(adPlatId > 10000){
            platId = adPlatId/100;
        }
        if(platId == ADPLAT_ID){
            TAG = adPlatConfig.platId + "------TTJH Native Banner ";
        }else{
            TAG = adPlatConfig.platId + "------TTJH Native Banner Biding ";
        }
        DAULogger.LogDByDebug(TAG + msg);
    }

    @Override
    public void onPause() {
        log(" onPause");
    }

    @Override
    public void onResume() {
        log(" onResume");
    }

}
