package com.meishu.sdk.core.loader;

/**
 * Stand-in of the Meishu SDK's error of a sub-platform (not Meishu's code).
 */
public class AdPlatformError {
    private final String message;

    public AdPlatformError(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
