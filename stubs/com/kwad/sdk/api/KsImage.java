package com.kwad.sdk.api;

import android.text.TextUtils;

/**
 * Stand-in of the KS SDK's ad image (not KS's code): the image URL of a native ad, valid when it
 * is set.
 */
public class KsImage {
    private final String imageUrl;

    KsImage(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public boolean isValid() {
        return !TextUtils.isEmpty(imageUrl);
    }
}
