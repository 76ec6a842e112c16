package com.baidu.mobads.sdk.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import standin.StandInAds;

/**
 * Stand-in of the Baidu SDK's native (feed) ad manager (not Baidu's code). loadFeedAd() answers on
 * the main thread with one image ad built for the placement, or "no ad" when no stand-in ad image
 * is set.
 */
public class BaiduNativeManager {
    public static final int NO_AD_CODE = 3040;
    private final Context context;
    private final String placeId;

    public BaiduNativeManager(Context context, String placeId) {
        this.context = context;
        this.placeId = placeId;
    }

    public void loadFeedAd(RequestParameters parameters, FeedAdListener listener) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (listener == null) {
                return;
            }
            String url = StandInAds.url();
            if (TextUtils.isEmpty(url)) {
                listener.onNoAd(NO_AD_CODE, "no ad: placement " + placeId);
                return;
            }
            List<NativeResponse> ads = new ArrayList<>();
            ads.add(new NativeResponse(placeId, url, String.valueOf(StandInAds.ecpm())));
            listener.onNativeLoad(ads);
        });
    }

    /**
     * The callbacks of a feed ad load.
     */
    public interface FeedAdListener {
        void onNativeLoad(List<NativeResponse> ads);

        void onNativeFail(int errorCode, String errorMessage);

        void onNoAd(int errorCode, String errorMessage);

        void onVideoDownloadSuccess();

        void onVideoDownloadFailed();

        void onLpClosed();
    }
}
