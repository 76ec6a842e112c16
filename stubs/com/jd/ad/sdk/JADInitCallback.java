package com.jd.ad.sdk;

/**
 * Stand-in of the JD SDK's start callback (not JD's code): told once the start has finished.
 */
public interface JADInitCallback {
    void onInitSuccess();

    void onInitFailure(int code, String msg);
}
