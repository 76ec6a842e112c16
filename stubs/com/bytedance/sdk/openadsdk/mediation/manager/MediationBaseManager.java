package com.bytedance.sdk.openadsdk.mediation.manager;

/**
 * Stand-in of the TT (Pangle/CSJ) mediation layer's manager of a loaded ad (not TT's code): the
 * eCPM of the shown ad and the best eCPM of the request, both the ad's own eCPM since the
 * stand-in serves one ad.
 */
public class MediationBaseManager {
    private final MediationAdEcpmInfo ecpmInfo;

    public MediationBaseManager(int ecpm) {
        this.ecpmInfo = new MediationAdEcpmInfo(String.valueOf(ecpm));
    }

    public MediationAdEcpmInfo getShowEcpm() {
        return ecpmInfo;
    }

    public MediationAdEcpmInfo getBestEcpm() {
        return ecpmInfo;
    }
}
