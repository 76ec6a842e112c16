package com.qq.e.comm.managers.status;

/**
 * Stand-in of the GDT SDK's status (not GDT's code): the version of this stand-in.
 */
public class SDKStatus {
    public static final String VERSION = "standin-1.0";

    public static String getIntegrationSDKVersion() {
        return VERSION;
    }
}
