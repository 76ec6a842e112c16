package com.mbridge.msdk.out;

/**
 * Stand-in of Mintegral's Campaign (not Mintegral's code): one native ad, with its title,
 * description and call-to-action text.
 */
public class Campaign {
    private final String appName;
    private final String appDesc;
    private final String adCall;

    Campaign(String appName, String appDesc, String adCall) {
        this.appName = appName;
        this.appDesc = appDesc;
        this.adCall = adCall;
    }

    public String getAppName() {
        return appName;
    }

    public String getAppDesc() {
        return appDesc;
    }

    public String getAdCall() {
        return adCall;
    }
}
