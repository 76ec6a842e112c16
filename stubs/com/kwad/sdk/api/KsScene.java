package com.kwad.sdk.api;

/**
 * Stand-in of the KS SDK's ad request (not KS's code): the placement (posId) and how many ads are
 * asked for, put together by its Builder.
 */
public class KsScene {
    private final long posId;
    private final int adNum;

    private KsScene(Builder builder) {
        this.posId = builder.posId;
        this.adNum = builder.adNum;
    }

    long getPosId() {
        return posId;
    }

    public static class Builder {
        private final long posId;
        private int adNum = 1;

        public Builder(long posId) {
            this.posId = posId;
        }

        public Builder adNum(int adNum) {
            this.adNum = adNum;
            return this;
        }

        public KsScene build() {
            return new KsScene(this);
        }
    }
}
