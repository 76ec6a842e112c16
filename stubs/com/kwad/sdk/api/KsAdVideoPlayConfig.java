package com.kwad.sdk.api;

/**
 * Stand-in of the KS SDK's video play settings (not KS's code), put together by its Builder. The
 * stand-in ads have no video, so it only carries the sound switch it was given (off by default).
 */
public class KsAdVideoPlayConfig {
    private final boolean videoSoundEnable;

    private KsAdVideoPlayConfig(boolean videoSoundEnable) {
        this.videoSoundEnable = videoSoundEnable;
    }

    public static class Builder {
        private boolean videoSoundEnable;

        public Builder videoSoundEnable(boolean enable) {
            this.videoSoundEnable = enable;
            return this;
        }

        public KsAdVideoPlayConfig build() {
            return new KsAdVideoPlayConfig(videoSoundEnable);
        }
    }
}
