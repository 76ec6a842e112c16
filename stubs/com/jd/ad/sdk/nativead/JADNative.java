package com.jd.ad.sdk.nativead;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.jd.ad.sdk.dl.addata.JADMaterialData;
import com.jd.ad.sdk.dl.model.JADExtra;
import com.jd.ad.sdk.dl.model.JADSlot;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import standin.StandInAds;

/**
 * Stand-in of the JD SDK's native ad (not JD's code). loadAd() builds one ad for the slot and
 * answers onLoadSuccess on the main thread, or onLoadFailure ("no ad") when no stand-in image is
 * set. registerNativeView() reports the ad's exposure once its container is on screen, and makes
 * each registered native or click view report a click.
 */
public class JADNative {
    public static final int ERROR_NO_AD = 20001;
    private final JADSlot slot;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private List<JADMaterialData> dataList = new ArrayList<>();
    private JADExtra extra = new JADExtra(0);
    private boolean destroyed;
    private boolean exposed;

    public JADNative(JADSlot slot) {
        this.slot = slot;
    }

    public void loadAd(JADNativeLoadListener listener) {
        String slotId = slot.getSlotID();
        String url = StandInAds.url();
        int price = StandInAds.ecpm();
        handler.post(() -> {
            if (destroyed || listener == null) {
                return;
            }
            if (TextUtils.isEmpty(url)) {
                listener.onLoadFailure(ERROR_NO_AD, "no ad: slot " + slotId);
                return;
            }
            List<JADMaterialData> ads = new ArrayList<>();
            ads.add(new JADMaterialData("JD ad " + slotId, "JD native banner for placement " + slotId,
                    Collections.singletonList(url), "JD"));
            dataList = ads;
            extra = new JADExtra(price);
            listener.onLoadSuccess();
        });
    }

    public List<JADMaterialData> getDataList() {
        return dataList;
    }

    public JADExtra getJADExtra() {
        return extra;
    }

    public void registerNativeView(Activity activity, ViewGroup container, List<View> nativeViews,
            List<View> clickViews, JADNativeInteractionListener listener) {
        if (listener == null) {
            return;
        }
        List<View> views = new ArrayList<>();
        if (nativeViews != null) {
            views.addAll(nativeViews);
        }
        if (clickViews != null) {
            views.addAll(clickViews);
        }
        for (View view : views) {
            view.setOnClickListener(v -> {
                if (!destroyed) {
                    listener.onClick(v);
                }
            });
        }
        StandInAds.whenOnScreen(container, () -> {
            if (!destroyed && !exposed) {
                exposed = true;
                listener.onExposure();
            }
        });
    }

    public void destroy() {
        destroyed = true;
        dataList = new ArrayList<>();
    }
}
