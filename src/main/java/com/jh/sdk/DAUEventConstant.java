package com.jh.sdk;

import com.google.gson.Gson;
import com.weltaria.common.UserApp;
import com.weltaria.common.utils.ChannelUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * Sends the event reports, as JSON maps, to the report server's /event path.
 */
public class DAUEventConstant {
    private static DAUEventConstant instance;
    private final Gson gson = new Gson();

    public static synchronized DAUEventConstant getInstance() {
        if (instance == null) {
            instance = new DAUEventConstant();
        }
        return instance;
    }

    public void reportEventSever(Map<String, Object> params) {
        DAUConstant.getInstance().send("/event", gson.toJson(params));
    }

    /**
     * Events that must not wait; every event is sent at once here, so both paths are the same.
     */
    public void reportEventSeverRealTime(Map<String, Object> params) {
        reportEventSever(params);
    }

    /**
     * The game's package, version and channel.
     */
    public HashMap<String, Object> getGameParam() {
        HashMap<String, Object> params = new HashMap<>();
        params.put("pkg", UserApp.curApp().getPackageName());
        try {
            params.put("appVer", UserApp.curApp().getPackageManager()
                    .getPackageInfo(UserApp.curApp().getPackageName(), 0).versionName);
        } catch (Exception e) {
            params.put("appVer", "");
        }
        params.put("chnl", ChannelUtil.instance().getAdChannelId());
        return params;
    }
}
