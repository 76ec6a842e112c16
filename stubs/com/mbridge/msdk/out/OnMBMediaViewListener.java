package com.mbridge.msdk.out;

/**
 * Stand-in of Mintegral's OnMBMediaViewListener (not Mintegral's code): the callbacks of an
 * MBMediaView. The stand-in media view plays no video, so it never calls them.
 */
public interface OnMBMediaViewListener {
    void onEnterFullscreen();

    void onExitFullscreen();

    void onStartRedirection(Campaign campaign, String url);

    void onFinishRedirection(Campaign campaign, String url);

    void onRedirectionFailed(Campaign campaign, String url);

    void onVideoAdClicked(Campaign campaign);

    void onVideoStart();
}
