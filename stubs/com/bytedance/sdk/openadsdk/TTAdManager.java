package com.bytedance.sdk.openadsdk;

import android.content.Context;

/**
 * Stand-in of the TT (Pangle/CSJ) SDK's ad manager (not TT's code): creates the ad loader for a
 * context.
 */
public class TTAdManager {
    TTAdManager() {
    }

    public TTAdNative createAdNative(Context context) {
        return new TTAdNative(context);
    }
}
