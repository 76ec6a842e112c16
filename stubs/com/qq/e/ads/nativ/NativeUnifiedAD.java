package com.qq.e.ads.nativ;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.qq.e.comm.util.AdError;

import java.util.Collections;

import standin.StandInAds;

/**
 * Stand-in of the GDT SDK's native ad loader (not GDT's code). loadData() answers on the main
 * thread with one image ad built for the placement, or with onNoAD when no ad image is set.
 */
public class NativeUnifiedAD {
    public static final int NO_AD_CODE = 5004;
    private final Context context;
    private final String posId;
    private final NativeADUnifiedListener listener;

    public NativeUnifiedAD(Context context, String posId, NativeADUnifiedListener listener) {
        this.context = context;
        this.posId = posId;
        this.listener = listener;
    }

    public void loadData(int count) {
        String url = StandInAds.url();
        new Handler(Looper.getMainLooper()).post(() -> {
            if (TextUtils.isEmpty(url)) {
                listener.onNoAD(new AdError(NO_AD_CODE, "no ad: placement " + posId));
                return;
            }
            NativeUnifiedADData ad = new NativeUnifiedADData("GDT ad " + posId,
                    "GDT native banner for placement " + posId, url, StandInAds.ecpm(),
                    new NativeUnifiedADAppMiitInfo("GDT App", "1.0", "GDT Developer"));
            listener.onADLoaded(Collections.singletonList(ad));
        });
    }
}
