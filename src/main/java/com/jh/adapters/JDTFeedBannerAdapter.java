/*
 * Loads one native feed ad through the JADNative SDK and shows it as an image banner inside
 * rootView. startRequestAd reads an app id and slot id from adPlatConfig.adIdVals and makes sure
 * the SDK is initialised through JDTManager, then loadAd requests the ad. The load callback takes
 * the first material, and initNative downloads its first image with Volley. Without bidding, the
 * image response reports success and renders at once; under C2S bidding it reports the converted
 * ecpm, and rendering waits for startShowAd. Each asynchronous callback first checks isTimeOut and
 * the Activity state, so results that arrive after a timeout or finish are dropped.
 */
package com.jh.adapters;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleySingleton;
import com.android.volley.toolbox.ImageRequest;
import com.jd.ad.sdk.dl.addata.JADMaterialData;
import com.jd.ad.sdk.dl.model.JADSlot;
import com.jd.ad.sdk.nativead.JADNative;
import com.jd.ad.sdk.nativead.JADNativeInteractionListener;
import com.jd.ad.sdk.nativead.JADNativeLoadListener;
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

public class JDTFeedBannerAdapter extends DAUBannerAdapter {


    public static final int ADPLAT_ID = 727;
    public static final int ADPLAT_ID2 = 119;
	private static String TAG = "------JDT Feed Banner ";
	private JADNative		mJadNativeAd;
	private NativeBannerView nativeBannerView = null;
	private Bitmap mBitmap;
	private ImageRequest mImageRequest;
	private VolleySingleton singleton;
	private JADMaterialData mMaterialData;
	private double ecpm;
	public JDTFeedBannerAdapter(ViewGroup viewGroup, Context context, DAUBannerConfig adViewConfig,
			DAUAdPlatDistribConfig adPlatConfig, DAUBannerCoreListener adListener) {
		super(viewGroup, context, adViewConfig, adPlatConfig, adListener);

	}


	@Override
	public boolean startRequestAd() {
		// ctx must be an Activity, because it is cast for isFinishing and runOnUiThread here and
		// in every later callback.
		if (ctx == null || ((Activity) ctx).isFinishing()) {
			return false;
		}
		log(" 广告开始");
		String appid_posid = adPlatConfig.adIdVals;
		// adIdVals is expected as "appid,posid". Java's split drops trailing empty strings, so
		// "123," yields one element and fails the length check, while ",456" yields an empty appid
		// that the isEmpty check below rejects.
		String [] sp = appid_posid.split(",");
		if (sp.length < 2) {
			return false;
		}
		String appid = sp[0];
		String posid = sp[1];
		log("appid : " + appid);
		log(" pid : " + posid);
		if (TextUtils.isEmpty(appid) || TextUtils.isEmpty(posid)) {
			return false;
		}
		// initNative queues the image download on this field, so it must be set before any load
		// callback arrives.
		singleton = VolleySingleton.getInstance(UserAppHelper.curApp());
		((Activity)ctx).runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// If the SDK is not yet initialised, the load waits until the init listener
				// reports success. This listener only reacts to success, so nothing is loaded if
				// init does not succeed.
				if (JDTManager.getInstance().isSdkInit()) {
					loadAd(posid);
				} else {
					JDTManager.getInstance().initSDK(UserAppHelper.curApp(), appid, new JDTManager.JDTInitListener() {
						@Override
						public void onInitSucceed() {
							loadAd(posid);
						}
					});
				}
			}
		});

		// true only means the request was started; the outcome arrives later through the load and
		// image callbacks.
		return true;
	}


	private void loadAd(String posid){
		JADSlot slotParams = new JADSlot.Builder()
				.setSlotID(posid)
				// 广告期望的宽高，单位dp
				.setImageSize(320f, 50f)
				// 此接口设置2表示开发者接入原生信息流广告
				.setAdType(2)
				.build();
		mJadNativeAd = new JADNative(slotParams);
		mJadNativeAd.loadAd(mJadNativeAdCallback);

	}

	JADNativeLoadListener mJadNativeAdCallback = new JADNativeLoadListener() {
		@Override
		public void onLoadSuccess() {
			if(isTimeOut || ctx == null || ((Activity)ctx).isFinishing()){
				return;
			}
			if (mJadNativeAd != null) {
				List<JADMaterialData> JADMaterialDataList = mJadNativeAd.getDataList();
				// Worked example: a raw price of 5000 with rate 1 gives 5000 / (1 * 100.0 * 1000)
				// = 0.05.
				ecpm = mJadNativeAd.getJADExtra().getPrice() / (adPlatConfig.rate * 100.0 * 1000);
				log(" 原始ecpm:" + mJadNativeAd.getJADExtra().getPrice() +" , 转换后ecpm:" + ecpm);
				mMaterialData = getJADMaterialData(JADMaterialDataList);
				if (mMaterialData != null) {
					initNative();
				} else {
					log("JADMaterialData is null" );
					notifyRequestAdFail("load fail");
				}
			} else {
				log("mJadNativeAd is null");
				notifyRequestAdFail("load fail");
			}
		}

		@Override
		public void onLoadFailure(int code, String msg) {
			if(isTimeOut || ctx == null || ((Activity)ctx).isFinishing()){
				return;
			}
			String error = " code:" +code + " msg:" + msg;
			log("请求失败" + error);
			notifyRequestAdFail(error);
		}
	};
	/**
	 * Returns the first entry. For a null or empty list it logs, reports the load as failed and
	 * returns null.
	 */
	private JADMaterialData getJADMaterialData(List<JADMaterialData> JADMaterialDataList ) {
		if (JADMaterialDataList == null || JADMaterialDataList.isEmpty()) {
			log("JADMaterialData error");
			notifyRequestAdFail("load fail");
			return null;
		}
		return JADMaterialDataList.get(0);
	}


	private void initNative( ){

		log("MaterialData title: " + mMaterialData.getTitle() +
				" Description: " + mMaterialData.getDescription() + " imageUrls: " + mMaterialData.getImageUrls());


		String image_url = getImageUrl();
		if (image_url.isEmpty()) {
			log("get ImageUrl is empty");
			notifyRequestAdFail("load fail");
			return;
		}
		 // A target size of 0x0 makes Volley decode the image at full size, and RGB_565 stores two
		 // bytes per pixel with no alpha.
		 mImageRequest = new ImageRequest(image_url, new Response.Listener<Bitmap>() {
			@Override
			public void onResponse(Bitmap response) {
				if(isTimeOut || ctx == null || ((Activity)ctx).isFinishing()){
					return;
				}
				if (response != null) {
					mBitmap = response;
					log("请求成功");
					// Without bidding, success is reported and the banner renders right away. With
					// bidding, only the ecpm is reported, and startShowAd renders later from the
					// stored mBitmap and mMaterialData.
					if (!isC2SBidding()) {
						notifyRequestAdSuccess();
						initBannerView();
					}else{
						notifyRequestAdSuccess(ecpm);
					}

				} else {
					notifyRequestAdFail("请求图片错误");
				}
			}
		}, 0, 0, ImageView.ScaleType.FIT_XY, Bitmap.Config.RGB_565, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				if(isTimeOut || ctx == null || ((Activity)ctx).isFinishing()){
					return;
				}
				notifyRequestAdFail("请求图片失败");
			}
		});
		singleton.addToRequestQueue(mImageRequest);

	}

	/**
	 * Returns the first image URL, or an empty string when there are none; initNative treats the
	 * empty string as failure.
	 */
	private String getImageUrl() {
		if (mMaterialData.getImageUrls() == null || mMaterialData.getImageUrls().isEmpty()) {
			log("JADMaterialData ImageUrls is empty");
			notifyRequestAdFail("load fail");
			return "";
		}
		return mMaterialData.getImageUrls().get(0);
	}

	private void initBannerView() {
		// Button shake is on only when the online value banner_button_shake converts to 1, with 0
		// passed as the fallback.
		boolean isButtonShake = TypeUtil.ObjectToIntDef(BaseActivityHelper.getOnlineConfigParams(UserAppHelper.curApp(), "banner_button_shake"), 0) == 1;
		nativeBannerView = new NativeBannerView.Builder()
				.setRenderType(NativeBannerView.Builder.IMAGE_TYPE)
				.setImageBitmap(mBitmap)
				.setButtonShake(isButtonShake)
				.setBannerScaleSize(bannerScaleSize)
				.setTitle(mMaterialData.getTitle())
				.setDescription(mMaterialData.getDescription())
				.setAdsSource(mMaterialData.getResource())
				.build(ctx);
		nativeBannerView.render( new NativeBannerView.OnRenderCallback() {
			@Override
			public void onRenderSuccess(NativeBannerView nativeView) {
				// Only the banner itself is registered as the native view, with an empty click
				// list. SDK click and close events are forwarded to notifyClickAd and
				// notifyCloseAd.
				ArrayList<View> clickViews = new ArrayList<>();
				List<View> nativeViews = new ArrayList<>();
				nativeViews.add(nativeBannerView);
				mJadNativeAd.registerNativeView((Activity) ctx,
						nativeBannerView, nativeViews, clickViews, new JADNativeInteractionListener() {
							@Override
							public void onExposure() {
								log("展示广告");
							}
							@Override
							public void onClick(View view){
								log("点击广告 ");
								notifyClickAd();
							}
							@Override
							public void onClose(View view){
								log(" 关闭广告");
								notifyCloseAd();
							}
						});
				// The banner replaces whatever rootView held, and the show is reported only when a
				// rootView exists.
				if (rootView != null) {
					rootView.removeAllViews();
					rootView.addView(nativeBannerView);
					notifyShowAd();
				}
			}

			@Override
			public void onRenderFail(String errorMsg) {
				log("error");
			}
		});
	}

	@Override
    public void onPause() {

	}

	@Override
    public void onResume() {

	}
	
	@Override
    public void startShowAd() {
		// Needs mBitmap, mMaterialData and mJadNativeAd from a completed load, and builds views on
		// the UI thread.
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


	@Override
	public void requestTimeOut() {
		log(" 请求超时");
		finish();
	}


	@Override
	public void onFinishClearCache() {
		// Releases state on the UI thread: the pending image download, the load callback, the SDK
		// ad, the bitmap, and then the banner view detached from rootView.
		if (ctx == null) {
			return;
		}
		log(" onFinishClearCache");
		((Activity)ctx).runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (mImageRequest != null) {
					mImageRequest.cancel();
					mImageRequest = null;
				}
				if (mJadNativeAdCallback != null) {
					mJadNativeAdCallback = null;
				}
				if (mJadNativeAd != null) {
					mJadNativeAd.destroy();
					mJadNativeAd = null;
				}
				if (mBitmap != null) {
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
	 * Rebuilds the static TAG on every call so the prefix shows the platform id and whether the
	 * adapter is bidding.
	 */
	private void log(String msg) {
		if (isC2SBidding()) {
			TAG = adPlatConfig.platId + "------JD Feed -Bidding-";
		}else{
			TAG = adPlatConfig.platId + "------JDT Feed Banner ";
		}
		DAULogger.LogDByDebug( TAG + msg);
	}


}
