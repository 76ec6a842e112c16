package com.bytedance.sdk.openadsdk.mediation.ad;

/**
 * Stand-in of the TT (Pangle/CSJ) mediation layer's splash request info (not TT's code): only the
 * type, which banner requests leave null.
 */
public abstract class MediationSplashRequestInfo {
}
