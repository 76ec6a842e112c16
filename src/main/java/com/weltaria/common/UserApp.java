package com.weltaria.common;

import android.app.Application;

import com.jh.sdk.DAUAdzManager;
import com.weltaria.common.onlinetime.DBTOnlineTimeAgent;

/**
 * The game's Application: it counts the time the game is played and starts the ads SDK.
 */
public class UserApp extends Application {
    private static UserApp app;

    public static Application curApp() {
        return app;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        app = this;
        registerActivityLifecycleCallbacks(DBTOnlineTimeAgent.instance());
        DAUAdzManager.getInstance().init(this);
    }
}
