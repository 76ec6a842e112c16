package com.bytedance.sdk.openadsdk;

/**
 * Stand-in of the TT (Pangle/CSJ) SDK's ad image (not TT's code): its URL.
 */
public class TTImage {
    private final String imageUrl;

    TTImage(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getImageUrl() {
        return imageUrl;
    }
}
