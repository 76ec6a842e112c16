package com.jd.ad.sdk.dl.model;

/**
 * Stand-in of the JD SDK's ad request (not JD's code): the placement id, the wanted image size in
 * dp and the ad type, set through its builder.
 */
public class JADSlot {
    private final String slotID;
    private final float width;
    private final float height;
    private final int adType;

    private JADSlot(Builder builder) {
        slotID = builder.slotID;
        width = builder.width;
        height = builder.height;
        adType = builder.adType;
    }

    public String getSlotID() {
        return slotID;
    }

    public float getWidth() {
        return width;
    }

    public float getHeight() {
        return height;
    }

    public int getAdType() {
        return adType;
    }

    public static class Builder {
        private String slotID;
        private float width;
        private float height;
        private int adType;

        public Builder setSlotID(String slotID) {
            this.slotID = slotID;
            return this;
        }

        public Builder setImageSize(float width, float height) {
            this.width = width;
            this.height = height;
            return this;
        }

        public Builder setAdType(int adType) {
            this.adType = adType;
            return this;
        }

        public JADSlot build() {
            return new JADSlot(this);
        }
    }
}
