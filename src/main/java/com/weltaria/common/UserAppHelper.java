/*
 * Static shortcuts to the running Application and a context's package name.
 */
package com.weltaria.common;

import android.app.Application;
import android.content.Context;

public class UserAppHelper {
    /**
     * Null until UserApp.onCreate has run.
     */
    public static Application curApp() {
        return UserApp.curApp();
    }

    public static String getAppPkgName(Context context) {
        return context.getPackageName();
    }
}
