package com.kwad.sdk.api;

/**
 * Stand-in of the KS SDK's video play settings (not KS's code), put together by its Builder. The
 * stand-in ads have no video, so it carries nothing.
 */
public class KsAdVideoPlayConfig {
    private KsAdVideoPlayConfig() {
    }

    public static class Builder {
        public KsAdVideoPlayConfig build() {
            return new KsAdVideoPlayConfig();
        }
    }
}
