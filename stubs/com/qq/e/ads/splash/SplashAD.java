package com.qq.e.ads.splash;

/**
 * Stand-in of the GDT SDK's splash ad (not GDT's code): only what the zoom-out window uses;
 * zoomOutAnimationFinish() records that the zoom-out finished.
 */
public class SplashAD {
    private boolean zoomOutFinished;

    public void zoomOutAnimationFinish() {
        zoomOutFinished = true;
    }
}
