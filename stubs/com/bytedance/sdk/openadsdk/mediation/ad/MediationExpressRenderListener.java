package com.bytedance.sdk.openadsdk.mediation.ad;

import android.view.View;

/**
 * Stand-in of the TT (Pangle/CSJ) mediation layer's express render listener (not TT's code): told
 * when a feed ad's express view is rendered or failed, shown and clicked.
 */
public interface MediationExpressRenderListener {
    void onRenderSuccess(View view, float width, float height, boolean isExpress);

    void onRenderFail(View view, String message, int code);

    void onAdClick();

    void onAdShow();
}
