package com.mbridge.msdk.out;

/**
 * Stand-in of Mintegral's SDKInitStatusListener (not Mintegral's code): how MBridgeSDK.init
 * answers.
 */
public interface SDKInitStatusListener {
    void onInitSuccess();

    void onInitFail(String message);
}
