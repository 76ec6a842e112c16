package com.baidu.mobads.sdk.api;

/**
 * Stand-in of the Baidu SDK's feed ad request parameters (not Baidu's code). The project sets no
 * parameter, so it only comes out of its builder.
 */
public class RequestParameters {

    private RequestParameters() {
    }

    /**
     * Builds the request parameters.
     */
    public static class Builder {
        public RequestParameters build() {
            return new RequestParameters();
        }
    }
}
