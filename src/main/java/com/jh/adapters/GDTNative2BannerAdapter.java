/*
 * Adapts the GDT unified native ad SDK to a banner slot: startRequestAd reads an app id and a
 * placement id, starts the SDK and asks for one ad, and the load listener keeps the first ad and,
 * for non-video ads, downloads its picture through Volley before reporting success. Without C2S
 * bidding a loaded ad is shown at once; with bidding only the converted price is reported, and
 * display waits for startShowAd. initBannerView builds a NativeBannerView from the stored bitmap
 * or a MediaView, wraps it in a NativeAdContainer and binds the ad for clicks and exposure. The
 * load callbacks do nothing after a timeout or once the Activity is finishing, and
 * onFinishClearCache tears down the shared state on the UI thread.
 */
package com.jh.adapters;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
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
import com.weltaria.common.BaseActivityHelper;
import com.weltaria.common.UserAppHelper;
import com.weltaria.common.ct.CtUrlHelper;
import com.weltaria.common.utils.CommonUtil;
import com.weltaria.common.utils.DevicesUtils;
import com.weltaria.common.utils.TypeUtil;
import com.qq.e.ads.cfg.VideoOption;
import com.qq.e.ads.nativ.MediaView;
import com.qq.e.ads.nativ.NativeADEventListener;
import com.qq.e.ads.nativ.NativeADMediaListener;
import com.qq.e.ads.nativ.NativeADUnifiedListener;
import com.qq.e.ads.nativ.NativeUnifiedAD;
import com.qq.e.ads.nativ.NativeUnifiedADData;
import com.qq.e.ads.nativ.widget.NativeAdContainer;
import com.qq.e.comm.util.AdError;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class GDTNative2BannerAdapter extends DAUBannerAdapter {
	public static final int ADPLAT_ID = 667;
	public static final int ADPLAT_ID2 = 193;
	/**
	 * Starts with ADPLAT_ID, but log() rebuilds it from adPlatConfig.platId on every call, so this
	 * value only lasts until the first log line.
	 */
	private static String TAG = ADPLAT_ID + "------GDT Native 2.0 Banner ";

	private NativeUnifiedAD mAdManager;
	private VolleySingleton singleton;
	private NativeUnifiedADData mAdData;
	private ImageRequest imageRequest ;
	private Button closeBtn;
	/**
	 * Set at the start of each request so that the image download log can report elapsed
	 * milliseconds.
	 */
	private long time = 0;  //统计图片请求耗时
	/**
	 * Guards against reporting a close twice when the close button and the delayed close after a
	 * click both fire.
	 */
	private boolean isClosed = false;
	/**
	 * Null means video rendering: initBannerView and addClickView both choose between the image
	 * and video paths by this field.
	 */
	private Bitmap mBitmap = null ;
	private MediaView mediaView ;//媒体资源
	private NativeBannerView nativeBannerView = null;
	private NativeAdContainer mContainer;
	public GDTNative2BannerAdapter(ViewGroup viewGroup, Context context, DAUBannerConfig bannerConfig, DAUAdPlatDistribConfig adPlatConfig, DAUBannerCoreListener bannerListener) {
		super(viewGroup, context, bannerConfig, adPlatConfig, bannerListener);
	}

	@Override
	public boolean startRequestAd() {
		log("广告开始");
		isClosed = false;
		if(DevicesUtils.isTabletDevice(ctx)) {
			log("屏蔽平板广告请求");
			return false;
		}
		// adIdVals is "appid,pid", for example "a,b" gives appid "a" and pid "b"; a value with no
		// comma gives one element and the request is refused.
		String[] ids = adPlatConfig.adIdVals.split(",");
		time = System.currentTimeMillis();
		if (ids.length < 2){
			return false;
		}
		String appid = ids[0];
		String pid = ids[1];
		// ctx is cast to Activity here and in every callback, so the adapter needs an Activity
		// context.
		if (TextUtils.isEmpty(appid) || TextUtils.isEmpty(pid) || ctx == null || ((Activity) ctx).isFinishing()) {
			return false;
		}
		GDTAdApp.getInstance().initSDK(ctx,appid);
		log(" appid : " + appid);
		log(" pid : " + pid);
		DisplayMetrics dm = new DisplayMetrics();
		WindowManager wm = (WindowManager) ctx.getSystemService(Context.WINDOW_SERVICE);
		wm.getDefaultDisplay().getMetrics(dm);
		// Hides any close button left from an earlier banner before the new request starts.
		hideCloseBtn();

		singleton = VolleySingleton.getInstance(UserAppHelper.curApp());

		mAdManager = new NativeUnifiedAD(ctx, pid, mNativeADUnifiedListener);
		// Asks for a single ad; only the first entry of the result list is used in onADLoaded.
		mAdManager.loadData(1);
		return true;
	}

	@Override
	public void startShowAd() {
		// Used on the bidding path, where the load callbacks only report a price; without bidding
		// the banner is already built in onADLoaded.
		if(ctx == null || ((Activity) ctx).isFinishing() || isTimeOut){
			return;
		}
		((Activity) ctx).runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// isValid is checked because a bid-won ad can sit unused for a while before it is
				// shown.
				if (mAdData == null || rootView == null || !mAdData.isValid()) {
					return;
				}
				initBannerView();
			}
		});
	}

	@Override
	public void receiveBidResult(boolean winResult, double price, int type, Map<String, Object> option) {
		super.receiveBidResult(winResult, price, type, option);

		log(" 收到竞价结果：win " + winResult);
		// Win and loss notices are only sent back to GDT when this placement bids client-side.
		if (isC2SBidding()){
			if (winResult){
				if (mAdData != null) {
					log("竞价胜利：" + mAdData.getECPM());
					mAdData.sendWinNotification(mAdData.getECPM());
				}
			}else{
				if (mAdData != null) {
					double oldPrice = mAdData.getECPM();
					log("竞败回传 old price：" + oldPrice);
					// The loss price is the ad's own ECPM plus a random amount from 0 up to 10,
					// converted to an int with 0 as fallback, e.g. ECPM 500 becomes a value from
					// 500 to 509.
					double newPrice = (oldPrice + Math.random() * 10);
					log("竞败回传 price："+ newPrice);
					mAdData.sendLossNotification(TypeUtil.ObjectToIntDef(newPrice, 0), 1, "2");
				}
			}
		}

	}

	/**
	 * Runs after loadData: either fails the request, reports a video ad straight away, or starts
	 * an image download that reports success only once the bitmap arrives.
	 */
	NativeADUnifiedListener mNativeADUnifiedListener = new NativeADUnifiedListener() {
		@Override
		public void onADLoaded(List<NativeUnifiedADData> ads) {
			if(isTimeOut){
				return;
			}
			if (ctx == null || ((Activity) ctx).isFinishing()){ //页面已经销毁
				return;
			}
			if (ads == null || ads.size() == 0) {
				log(" ads is null or size = 0");
				notifyRequestAdFail("ads is null or size = 0");
				return;
			}

			log("广告成功  ads.size() : " + ads.size());
			// The ad kept here is the one later rendered, bound, resumed and destroyed by the rest
			// of the adapter.
			mAdData = ads.get(0);
			log("广告类型:"+mAdData.getAdPatternType());
			log("视频素材 ： "+ mAdData.getCustomizeVideo());
			// 2 为视频素材
			if (mAdData.getAdPatternType() == 2) {
				log("视频素材");
				if (!isC2SBidding()) {
					notifyRequestAdSuccess();
					initBannerView();
				}else{
					// Converts the SDK ECPM into the price unit used by the mediation layer, e.g.
					// ECPM 5000 with rate 1 gives 5000 / 100000 = 0.05.
					double price = mAdData.getECPM() / (adPlatConfig.rate * 100.0 * 1000.0);
					log(" 原始ecpm:"+mAdData.getECPM() + " , 转换后ecpm:"+price);
					notifyRequestAdSuccess(price);
				}
			} else {
				String urlPath = null ;
				if (mAdData != null && mAdData.getImgUrl() != null) {
					urlPath = mAdData.getImgUrl();
					log("url 的地址："+urlPath);
				}
				if (!TextUtils.isEmpty(urlPath)) {
					// Width and height 0 ask Volley for the full-size image; RGB_565 halves memory
					// per pixel compared with ARGB_8888.
					imageRequest = new ImageRequest(urlPath, new Response.Listener<Bitmap>() {
						@Override
						public void onResponse(Bitmap bitmap) {
							if(isTimeOut){
								return;
							}
							if (ctx == null || ((Activity) ctx).isFinishing() || bitmap == null){
								return;
							}

							if (bitmap != null) {
								mBitmap = bitmap ;
								log("网络图片请求成功，耗时："+(System.currentTimeMillis() - time));
								//图片请求成功及准备就绪
								if (!isC2SBidding()) {
									notifyRequestAdSuccess();
									initBannerView();
								}else{
									double price = mAdData.getECPM() / (adPlatConfig.rate * 100.0 * 1000.0);
									log(" 原始ecpm:"+mAdData.getECPM() + " , 转换后ecpm:"+price);
									notifyRequestAdSuccess(price);
								}
							}else{
								log("网络图片请求失败");
								notifyRequestAdFail("网络图片请求失败");
							}

						}
					}, 0, 0, ImageView.ScaleType.FIT_XY, Bitmap.Config.RGB_565, new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError volleyError) {
							if(isTimeOut){
								return;
							}
							if (ctx == null || ((Activity) ctx).isFinishing() ){
								return;
							}
							log("网络图片请求失败");
							notifyRequestAdFail("网络图片请求失败");
						}
					});
					// The request is kept in imageRequest so onFinishClearCache can cancel a
					// download still in flight.
					singleton.addToRequestQueue(imageRequest);
				}else{
					notifyRequestAdFail("url is null");
					log("url is null");
				}

			}
		}

		@Override
		public void onNoAD(AdError error) {
			if(isTimeOut){
				return;
			}
			if (ctx == null || ((Activity) ctx).isFinishing()){
				return;
			}
			String str = String.format("fail code:%s, msg:%s", error.getErrorCode(), error.getErrorMsg());
			log(str);
			notifyRequestAdFail(str);
		}

	};

	private void initBannerView(){
		// Online config "banner_button_shake" set to 1 makes the call-to-action button shake; a
		// missing or other value defaults to 0, no shake.
		int isShake = TypeUtil.ObjectToIntDef(BaseActivityHelper.getOnlineConfigParams(UserAppHelper.curApp(), "banner_button_shake"),0);
		boolean isVideoBtnShake = (isShake==1);
		boolean isShowDisplayElements = false;
		NativeBannerView.DisplayFiveElementsBean displayFiveElementsBean = new NativeBannerView.DisplayFiveElementsBean();
		// The app name, version and developer are only displayed when the ad carries download-app
		// info; otherwise the bean stays empty and is hidden.
		if (mAdData.getAppMiitInfo() != null){
			isShowDisplayElements = true;
			displayFiveElementsBean.setAppName(mAdData.getAppMiitInfo().getAppName());
			displayFiveElementsBean.setAppVersion(mAdData.getAppMiitInfo().getVersionName());
			displayFiveElementsBean.setDeveloperName(mAdData.getAppMiitInfo().getAuthorName());
		}
		mediaView = new MediaView(ctx);
		log("displayFiveElementsBean "+displayFiveElementsBean.toString());
		// A bitmap means an image ad was downloaded, so image rendering is chosen; without one the
		// MediaView is given as the video surface.
		nativeBannerView = new NativeBannerView.Builder()
				.setRenderType(mBitmap == null ? NativeBannerView.Builder.VIDEO_TYPE : NativeBannerView.Builder.IMAGE_TYPE)
				.setImageBitmap(mBitmap)
				.setVideoView(mediaView)
				.setButtonShake(isVideoBtnShake)
				.setBannerScaleSize(bannerScaleSize)
				.setTitle(mAdData.getTitle())
				.setDescription(mAdData.getDesc())
				.setCtaText(mAdData.getButtonText())
				.setNeedAdsSource(false)
				.setDisplayFiveElements(isShowDisplayElements)
				.setDisplayFiveElementsBean(displayFiveElementsBean)
				.build(ctx);

		nativeBannerView.render(new NativeBannerView.OnRenderCallback() {
			@Override
			public void onRenderSuccess(NativeBannerView view) {
				log("onRenderSuccess");
				//增加关闭按钮
				addCloseButton(nativeBannerView);
				// The banner is wrapped in a NativeAdContainer because bindAdToView in
				// addClickView is given this container as the ad's root view.
				mContainer = new NativeAdContainer(ctx);
				mContainer.addView(nativeBannerView);
				addClickView();

				RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
						RelativeLayout.LayoutParams.MATCH_PARENT,
						RelativeLayout.LayoutParams.WRAP_CONTENT);
				layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
				if (rootView != null) {
					// Clears whatever was in the slot before, so only one banner shows at a time.
					rootView.removeAllViews();
					rootView.addView(mContainer,layoutParams);

				}
			}

			@Override
			public void onRenderFail(String errorMsg) {
				log("onRenderFail " + errorMsg);
			}
		});
	}

	// 添加关闭到banner上
	private void addCloseButton(RelativeLayout relativeLayout) {
		// Returns -1 when the app has no ic_ad_close drawable; then no close button is added and
		// closeBtn keeps its old value.
		int id = CtUrlHelper.getIdByName("drawable", "ic_ad_close");
		if (id == -1) { // 没这图标
			return;
		}

		Drawable drawable = ctx.getResources().getDrawable(id);
		closeBtn = new Button(ctx);
		closeBtn.setBackgroundDrawable(drawable);
		closeBtn.setPadding(0, 0, 0, 0);
		closeBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onFinishClearCache();
				notifyCloseAd();
				isClosed = true;
				log(" 点击关闭广告");
			}
		});
		// The button stays hidden for delay_show_closeButton_banner seconds and is shown by the
		// delayed runnable below.
		closeBtn.setVisibility(View.GONE);
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
				CommonUtil.dip2px(ctx, 20), CommonUtil.dip2px(ctx, 20));

		lp.addRule(RelativeLayout.ALIGN_PARENT_TOP);// 顶部对齐
		if (isShowLeftCloseBtn){
			lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		}else{
			lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		}
		lp.setMargins(0, 0, 0, 0);

		// In sham mode the button is still shown but its listener is removed, so tapping it
		// neither closes the banner nor notifies anyone.
		if (isShowShamBtn){
			log(" 设置 sham 关闭按钮");
			closeBtn.setOnClickListener(null);
			closeBtn.setClickable(false);
		}
		closeBtn.postDelayed(new Runnable() {
			@Override
			public void run() {
				if(closeBtn != null ){
					log(" 关闭按钮显示");
					closeBtn.setVisibility(View.VISIBLE);
				}
			}
		},delay_show_closeButton_banner * 1000);
		relativeLayout.addView(closeBtn, lp);

	}

	private void addClickView(){
		List<View> clickViews = new ArrayList<View>();
		ViewGroup parent = mContainer;
		// Collects the container's direct children, which at this point is just the
		// NativeBannerView, so the whole banner, close button included, counts as clickable.
		for(int i = 0; i< parent.getChildCount(); i++){
			clickViews.add(parent.getChildAt(i));
		}
		mAdData.bindAdToView(ctx,mContainer, null, clickViews);
		// Same null test as the render type: only video ads get the MediaView bound, playing muted
		// automatically.
		if (mBitmap == null) {
			mAdData.bindMediaView(mediaView, new VideoOption.Builder()
					.setAutoPlayMuted(true)
					.build(), new NativeADMediaListener() {
				@Override
				public void onVideoInit() {
					log("onVideoInit");
				}

				@Override
				public void onVideoLoading() {
					log("onVideoLoading");
				}

				@Override
				public void onVideoReady() {
					log("onVideoReady");
				}

				@Override
				public void onVideoLoaded(int i) {
					log("onVideoLoaded");
				}

				@Override
				public void onVideoStart() {
					log("onVideoStart");
				}

				@Override
				public void onVideoPause() {
					log("onVideoPause");
				}

				@Override
				public void onVideoResume() {
					log("onVideoResume");
				}

				@Override
				public void onVideoCompleted() {
					log("onVideoCompleted");
				}

				@Override
				public void onVideoError(AdError adError) {
					log("onVideoError");
				}

				@Override
				public void onVideoStop() {
					log("onVideoStop");
				}

				@Override
				public void onVideoClicked() {
					log("onVideoClicked");
				}
			});
		}
		// Exposure and click are the only events forwarded to the mediation layer; the others are
		// logged only.
		mAdData.setNativeAdEventListener(new NativeADEventListener() {
			@Override
			public void onADStatusChanged() {
				log("onADStatusChanged");
			}

			@Override
			public void onADExposed() {
				log("onADExposed");
				notifyShowAd();
			}

			@Override
			public void onADError(AdError adError) {
				log("onADError");
			}

			@Override
			public void onADClicked() {
				notifyClickAd();
				log("onADClicked");
				// The delayed removal is posted on closeBtn, so if no close button was created the
				// banner stays after a click.
				if (closeBtn != null){
					closeBtn.postDelayed(new Runnable() {
						@Override
						public void run() {
							log("点击广告2秒后移除广告");
							onFinishClearCache();
							// isClosed stops a second close notice if the user already pressed the
							// close button during the two seconds.
							if (!isClosed) {
								notifyCloseAd();
								isClosed = true;
							}

						}
					},2000);
				}
			}
		});
	}

	@Override
	public void onResume() {
		if (mAdData != null) {
			mAdData.resume();
		}
	}

	@Override
	public void onPause() {
		log("onPause");
	}

	@Override
	public void onFinishClearCache() {
		log(" onFinishClearCache");
		if(ctx == null){
			return;
		}
		((Activity) ctx).runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (imageRequest != null) {
					imageRequest.cancel();
				}

				if (mBitmap != null) {
					// The bitmap is recycled and cleared, so a later initBannerView without a new
					// download takes the video path.
					mBitmap.recycle();
					mBitmap = null ;
				}

				if(mContainer != null) {
					if (rootView != null) {
						rootView.removeView(mContainer);
					}
					mContainer.removeAllViews();
				}
				if(mNativeADUnifiedListener != null) {
					// Clearing the listener and the manager means any later request builds new
					// ones in startRequestAd.
					mNativeADUnifiedListener = null;
				}
				if (mAdData != null) {
					mAdData.setNativeAdEventListener(null);
					mAdData.destroy();
				}

				if (mAdManager != null) {
					mAdManager = null;
				}
				if (nativeBannerView != null){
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
	 * Rebuilds TAG from the configured platform id and marks bidding requests so their log lines
	 * can be told apart.
	 */
	private void log(String msg) {
		if (isC2SBidding()){
			TAG = this.adPlatConfig.platId + "------GDT Native 2.0 Banner -Bidding- " ;
		}else{
			TAG = this.adPlatConfig.platId + "------GDT Native 2.0 Banner " ;
		}
		DAULogger.LogDByDebug(TAG  + msg);
	}

}
