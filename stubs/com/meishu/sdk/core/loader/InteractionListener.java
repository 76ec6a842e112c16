package com.meishu.sdk.core.loader;

/**
 * Stand-in of the Meishu SDK's click listener (not Meishu's code).
 */
public interface InteractionListener {
    void onAdClicked();
}
