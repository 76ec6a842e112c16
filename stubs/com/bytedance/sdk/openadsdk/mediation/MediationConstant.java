package com.bytedance.sdk.openadsdk.mediation;

/**
 * Stand-in of the TT mediation SDK's MediationConstant (not the SDK's code): only the ready states
 * a custom-network loader answers when the mediation asks whether its ad can be shown.
 */
public class MediationConstant {
    private MediationConstant() {
    }

    public enum AdIsReadyStatus {
        AD_IS_READY,
        AD_IS_NOT_READY
    }
}
