package com.mbridge.msdk.nativex.view;

import android.content.Context;
import android.widget.FrameLayout;

import com.mbridge.msdk.out.Campaign;
import com.mbridge.msdk.out.OnMBMediaViewListener;

/**
 * Stand-in of Mintegral's MBMediaView (not Mintegral's code): a plain FrameLayout that keeps the
 * campaign, listener and play settings it is given. It plays no video.
 */
public class MBMediaView extends FrameLayout {
    private boolean allowLoopPlay;
    private boolean allowVideoRefresh;
    private OnMBMediaViewListener listener;
    private Campaign campaign;

    public MBMediaView(Context context) {
        super(context);
    }

    public void setAllowLoopPlay(boolean allowLoopPlay) {
        this.allowLoopPlay = allowLoopPlay;
    }

    public void setAllowVideoRefresh(boolean allowVideoRefresh) {
        this.allowVideoRefresh = allowVideoRefresh;
    }

    public void setOnMediaViewListener(OnMBMediaViewListener listener) {
        this.listener = listener;
    }

    public void setNativeAd(Campaign campaign) {
        this.campaign = campaign;
    }

    public void destory() {
        listener = null;
        campaign = null;
        removeAllViews();
    }
}
