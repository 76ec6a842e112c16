package com.jh.utils;

import java.util.ArrayList;
import java.util.List;

/**
 * Network SDKs that started before the game's permission request register here to start again
 * once it has finished; the game calls onPermissionRequestFinish when its request is answered.
 */
public class PermissionRequestHelper {
    private static PermissionRequestHelper instance;
    private final List<PermissionReqListener> listeners = new ArrayList<>();

    public interface PermissionReqListener {
        void onPermissionReqCallBack();
    }

    public static synchronized PermissionRequestHelper getInstance() {
        if (instance == null) {
            instance = new PermissionRequestHelper();
        }
        return instance;
    }

    public synchronized void addPermReqListener(PermissionReqListener listener) {
        listeners.add(listener);
    }

    public void onPermissionRequestFinish() {
        List<PermissionReqListener> waiting;
        synchronized (this) {
            waiting = new ArrayList<>(listeners);
            listeners.clear();
        }
        for (PermissionReqListener listener : waiting) {
            listener.onPermissionReqCallBack();
        }
    }
}
