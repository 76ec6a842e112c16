/*
 * Callbacks a banner adapter raises on its controller; each carries the adapter itself, so several
 * adapters can share one listener.
 */
package com.jh.listenser;

import com.jh.adapters.DAUBannerAdapter;

/**
 * What a banner adapter tells its controller.
 */
public interface DAUBannerCoreListener {
    void onReceiveAdSuccess(DAUBannerAdapter adapter);

    void onReceiveAdFailed(DAUBannerAdapter adapter, String error);

    void onShowAd(DAUBannerAdapter adapter);

    void onClickAd(DAUBannerAdapter adapter);

    void onCloseAd(DAUBannerAdapter adapter);
}
