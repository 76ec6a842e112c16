package com.jd.ad.sdk.nativead;

/**
 * Stand-in of the JD SDK's native load listener (not JD's code): loaded, or failed ("no ad") with a
 * code and a message.
 */
public interface JADNativeLoadListener {
    void onLoadSuccess();

    void onLoadFailure(int code, String msg);
}
