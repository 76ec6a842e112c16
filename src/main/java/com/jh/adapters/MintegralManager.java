/*
 * Initializes the Mintegral SDK for the process and queues callers that must wait for that to
 * finish. The first initSDK call starts realInitSdk at once and also registers a permission-result
 * callback that runs it again; calls made while a request is pending only add their listener.
 * realInitSdk reads the configuration on the calling thread and runs the SDK init on the main
 * looper. The first success applies do-not-track once, sets the static init flag, notifies and
 * clears every queued listener and resets isRequesting, while a failure clears both flags so a
 * later initSDK call starts over.
 */
package com.jh.adapters;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.jh.utils.AdsUtil;
import com.jh.utils.DAULogger;
import com.jh.utils.PermissionRequestHelper;
import com.mbridge.msdk.MBridgeSDK;
import com.mbridge.msdk.out.MBridgeSDKFactory;
import com.mbridge.msdk.out.SDKInitStatusListener;
import com.weltaria.common.UserAppHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class MintegralManager {

    /**
     * Lazily created in getInstance, which checks it again inside a lock so that concurrent first
     * calls still build one instance.
     */
    private static MintegralManager instance = null;
    private static final String TAG = " MTG Manager";
    /**
     * True from the first initSDK call until init succeeds, fails or finds no current app; while
     * it is true, initSDK only queues listeners.
     */
    private volatile boolean isRequesting = false;
    /**
     * Makes sure do-not-track is applied once, even when init reports success for both the
     * immediate attempt and the permission-callback attempt.
     */
    private volatile boolean isSetPersonList = false;

    /**
     * Listeners waiting for the first success. initSDK adds to it on the caller's thread, and the
     * main-thread success callback drains it.
     */
    private List<onInitListener> listenerList = new ArrayList<>();
    /**
     * Static, so it is shared by every caller; it stays true unless a later onInitFail clears it.
     */
    private static volatile boolean init = false;
    /**
     * Posts SDK init to the main thread, whatever thread initSDK was called on.
     */
    private Handler handler = new Handler(Looper.getMainLooper());

    private MintegralManager() {

    }

    public static MintegralManager getInstance() {

        if (instance == null) {
            synchronized (MintegralManager.class) {
                if (instance == null) {
                    instance = new MintegralManager();
                }
            }
        }

        return instance;
    }


    public void initSDK(final Context ctx, final String appid, final String appkey) {
        initSDK(ctx, appid, appkey, null);
    }

    /**
     * The listener is queued in both branches, so each caller hears of success through the same
     * single notification pass.
     */
    public void initSDK(final Context ctx, final String appid, final String appkey, onInitListener listener) {
        log("开始初始化");
        if (isRequesting == false) {
            isRequesting = true;

            if (listener != null) {
                listenerList.add(listener);
            }

            DAULogger.LogDByDebug(TAG + " initSDK appid : " + appid);
            DAULogger.LogDByDebug(TAG + " initSDK appkey : " + appkey);

           realInitSdk(ctx,appid,appkey);

            // Schedules a second init attempt once the permission request completes. Its success
            // is absorbed by the init flag, so listeners are not notified twice.
            PermissionRequestHelper.getInstance().addPermReqListener(new PermissionRequestHelper.PermissionReqListener() {
                @Override
                public void onPermissionReqCallBack() {
                    if (TextUtils.isEmpty(appid)) {
                        return;
                    }

                    DAULogger.LogDByDebug("onPermissionRequestCallBack initMTGsdk : " + appid);
                    realInitSdk(ctx, appid, appkey);
                }
            });

        } else {
            if (listener != null) {
                listenerList.add(listener);
            }
        }
    }


    private void realInitSdk(final Context ctx, final String appid, final String appkey) {
        final MBridgeSDK mBridgeSDK = MBridgeSDKFactory.getMBridgeSDK();
        final Map<String, String> configurationMap = mBridgeSDK.getMBConfigurationMap(appid, appkey);
        handler.post(new Runnable() {
            @Override
            public void run() {
                // With no current app the attempt ends without a callback; isRequesting is cleared
                // so another call can retry, and queued listeners stay queued.
                if (UserAppHelper.curApp() == null) {
                    isRequesting = false;
                    return;
                }

                mBridgeSDK.init(configurationMap, UserAppHelper.curApp(), new SDKInitStatusListener() {
                    @Override
                    public void onInitSuccess() {
                        if (!isSetPersonList) {
                            isSetPersonList = true;
                            try {

                                DAULogger.LogDByDebug("MTG 设置 个性化广告状态 Status");

                                // Inverts the personalization setting: personalized ads on gives
                                // do-not-track false.
                                mBridgeSDK.setDoNotTrackStatus(!AdsUtil.getInstance().getOpenPersonalized());
                            } catch (Exception e) {
                                DAULogger.LogE("mBridgeSDK setDoNotTrackStatus error" + e.getMessage());
                            }
                        }

                        DAULogger.LogDByDebug(TAG + " onInitSuccess");

                        // Only the first success notifies listeners; later successes just log.
                        if (!init) {
                            init = true;
                            log("初始化成功");
                            for (onInitListener listener : listenerList) {
                                if (listener != null) {
                                    listener.onInitSucceed();
                                }
                            }
                            listenerList.clear();
                            isRequesting = false;
                        }

                    }

                    @Override
                    public void onInitFail(String message) {
                        DAULogger.LogDByDebug(TAG + " onInitFail" + message);

                        // Listeners are not told of the failure; they stay queued for the next
                        // successful attempt.
                        init = false;
                        isRequesting = false;
                    }
                });
            }
        });
    }

    /**
     * Fired at most once per registration, on the main thread, and only on success.
     */
    interface onInitListener {
        void onInitSucceed();
    }

    public boolean isInit() {
        return init;
    }

    private static void log(String msg) {
        DAULogger.LogDByDebug(TAG + msg);
    }
}
