package com.bytedance.sdk.openadsdk.mediation.custom;

/**
 * Stand-in of the TT mediation SDK's MediationCustomServiceConfig (not the SDK's code): what the
 * mediation hands a custom network's ad loader with a request, here the network's own slot id and
 * the bidding type of the slot (1 for client bidding, 0 for a plain waterfall load).
 */
public class MediationCustomServiceConfig {
    private final String adnNetworkSlotId;
    private final int biddingType;

    public MediationCustomServiceConfig(String adnNetworkSlotId, int biddingType) {
        this.adnNetworkSlotId = adnNetworkSlotId;
        this.biddingType = biddingType;
    }

    public String getADNNetworkSlotId() {
        return adnNetworkSlotId;
    }

    public int getBiddingType() {
        return biddingType;
    }
}
