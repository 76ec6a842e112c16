/*
 * Keeps only the Builder's app id and listener; the debug flag and build's context are dropped, so
 * the app id alone picks the answer init() posts.
 */
package com.baidu.mobads.sdk.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

/**
 * Stand-in of the Baidu SDK's start-up config (not Baidu's code): init() answers success on the
 * main thread when an app id is set, fail otherwise.
 */
public class BDAdConfig {
    private final String appsid;
    private final BDAdInitListener initListener;

    public interface BDAdInitListener {
        void success();

        void fail();
    }

    private BDAdConfig(String appsid, BDAdInitListener initListener) {
        this.appsid = appsid;
        this.initListener = initListener;
    }

    public void init() {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (TextUtils.isEmpty(appsid)) {
                initListener.fail();
            } else {
                initListener.success();
            }
        });
    }

    public static class Builder {
        private String appsid;
        private BDAdInitListener initListener;

        public Builder setAppsid(String appsid) {
            this.appsid = appsid;
            return this;
        }

        public Builder setDebug(boolean debug) {
            return this;
        }

        public Builder setBDAdInitListener(BDAdInitListener initListener) {
            this.initListener = initListener;
            return this;
        }

        public BDAdConfig build(Context context) {
            return new BDAdConfig(appsid, initListener);
        }
    }
}
