package com.bytedance.sdk.openadsdk;

/**
 * Stand-in of the TT (Pangle/CSJ) SDK's dislike dialog (not TT's code): only its callback, which
 * the ads store when given; the stand-in never shows the dialog.
 */
public interface TTAdDislike {
    interface DislikeInteractionCallback {
        void onShow();

        void onSelected(int position, String value, boolean enforce);

        void onCancel();
    }
}
