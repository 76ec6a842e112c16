package com.jh.listenser;

/**
 * The game's listener of a splash slot.
 */
public interface DAUSplashListener {
    void onReceiveAdSuccess();

    void onReceiveAdFailed(String error);

    void onShowAd();

    void onClickAd();

    void onCloseAd();
}
