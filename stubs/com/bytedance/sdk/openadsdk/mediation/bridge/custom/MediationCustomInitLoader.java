package com.bytedance.sdk.openadsdk.mediation.bridge.custom;

import android.content.Context;

import com.bytedance.sdk.openadsdk.mediation.custom.MediationCustomInitConfig;

import java.util.Map;

/**
 * Stand-in of the TT mediation SDK's MediationCustomInitLoader (not the SDK's code): the base of a
 * custom network's init loader. The host calls initializeADN(...) on the subclass; when the
 * subclass reports with callInitSuccess() (from any thread), the base records it and tells the
 * host's listener, if one is set, with the event "callInitSuccess".
 */
public abstract class MediationCustomInitLoader {
    private volatile boolean initSuccess;
    private volatile HostListener hostListener;

    public abstract void initializeADN(Context context, MediationCustomInitConfig config, Map<String, Object> extra);

    public abstract String getNetworkSdkVersion();

    public final void callInitSuccess() {
        initSuccess = true;
        HostListener listener = hostListener;
        if (listener != null) {
            listener.onEvent("callInitSuccess");
        }
    }

    public boolean isInitSuccess() {
        return initSuccess;
    }

    public void setHostListener(HostListener listener) {
        this.hostListener = listener;
    }

    /**
     * Told of each call* report, with the method's name and its arguments.
     */
    public interface HostListener {
        void onEvent(String event, Object... args);
    }
}
