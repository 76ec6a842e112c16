package com.bytedance.sdk.openadsdk.mediation.manager;

/**
 * Stand-in of the TT (Pangle/CSJ) mediation layer's eCPM info of an ad (not TT's code): the
 * eCPM, as a string in TT's unit (cents per thousand).
 */
public class MediationAdEcpmInfo {
    private final String ecpm;

    MediationAdEcpmInfo(String ecpm) {
        this.ecpm = ecpm;
    }

    public String getEcpm() {
        return ecpm;
    }
}
