/*
 * Base class for ad-slot controllers that maps ad platform ids to adapter classes and sends
 * slot-level report events. `init` reflects over each class in `adapters`, reads its static
 * `ADPLAT_ID` to `ADPLAT_ID4` fields and fills `mAdapterPlatId`, which `getClassByAdPlatId` later
 * reads, so a subclass must assign `adapters` before calling `init`. Each report method builds the
 * same set of slot parameters twice: as a query string sent through `DAUConstant.reportSever`, and
 * as a map sent with its `upType` through `DAUEventConstant`. `reportRotaRequestAd` stores the
 * start time in `startRotaTime`, and the no-argument `reportRotaRequestAdSuccess` reads it to
 * compute the fill time.
 */
package com.jh.controllers;

import android.content.Context;
import android.text.TextUtils;

import com.jh.adapters.DAUAdsAdapter;
import com.jh.adapters.DBTApiAdapterConfig;
import com.jh.config.DAUAdzBaseConfig;
import com.jh.sdk.DAUConstant;
import com.jh.sdk.DAUEventConstant;
import com.jh.utils.AppUtil;
import com.jh.utils.DAULogger;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

public abstract class DAUBaseController {
    private String TAG = "DAUBaseController";
    protected String AdType;
    protected DAUAdzBaseConfig config;
    protected DAUAdsAdapter adapter;
    protected List<Class<?>> adapters = null;
    protected HashMap<Integer, Class<?>> mAdapterPlatId = new HashMap<Integer, Class<?>>();
    /**
     * Starts at -1, which matches none of the three `STATE_` values declared below.
     */
    protected int AdState = -1;
    protected int STATE_WATERFALL_WIN = 0;
    protected int STATE_BIDDING_WIN = 1;
    protected int STATE_C2S_BIDDING_WIN = 2;

    /**
     * Milliseconds held in a double and set at construction, so a success report sent before any
     * `reportRotaRequestAd` measures from when the object was created.
     */
    protected double startRotaTime = System.currentTimeMillis();
    /**
     * Upper bound in seconds for a reported fill time.
     */
    private final double limitTime = 300;

    /**
     * With `adapters` still null at this point, the id map stays empty.
     */
    public void init(Context ctx) {
        setClassPlatIdMap();
    }

    private void setClassPlatIdMap(){

        if (adapters == null) {
            return;
        }

        for (Class<?> adapterClass : adapters) {
            Field[] fields = adapterClass.getDeclaredFields();//获得字段
            // A class with no declared fields is skipped; the classes after it are still mapped.
            if (fields == null || fields.length < 1) {
                continue;
            }
            for (Field field : fields) {
                // Lets the private static id fields of an adapter class be read.
                field.setAccessible(true);
                if ("ADPLAT_ID".equals(field.getName())
                        || "ADPLAT_ID2".equals(field.getName())
                        || "ADPLAT_ID3".equals(field.getName())
                        || "ADPLAT_ID4".equals(field.getName())) {
                    try {
                        // Passing null works only for static int fields; an instance or non-int
                        // field throws, and that field is skipped after the stack trace. Two
                        // classes with the same id leave the later class in the map.
                        int platId = field.getInt(null);
                        mAdapterPlatId.put(platId, adapterClass);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    public void reSetConfig(DAUAdzBaseConfig config) {
        this.config = config;
        log("reSetConfig : " + this.config);
    }

    Class<?> getClassByAdPlatId(int platId) {
        // Ids above 10000 are cut by two decimal digits with integer division, e.g. 12345 becomes
        // 123; ids up to 10000 are looked up as given. An unmapped id with a non-null
        // `getDbtApiIds` result returns whatever class is stored under id 0, which is null if none
        // is.
        if (platId > 10000) platId /= 100;
        if (mAdapterPlatId.containsKey(platId)) {
            return mAdapterPlatId.get(platId);
        } else if (DBTApiAdapterConfig.getDbtApiIds(platId) != null) {
            return mAdapterPlatId.get(0);
        }
        return null;
    }

    private String getParam(int platformId) {
        String param = "";
        // With no config the string is empty, so callers send a query that starts directly with
        // their appended "&upType=...".
        if (config == null) {
            return param;
        }
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("adzType", config.adzType);
        params.put("platformId", platformId);
        params.put("adzId", config.adzId);
        params.put("setId", config.setId);
        params.put("flowGroupId", config.flowGroupId);
        params.put("rotaId", config.rotaId);
        params.put("adzReserved", config.adzReserved);
        params.put("setReserved", config.setReserved);
        params.put("flowGroupReserved", config.flowGroupReserved);
        params.put("rotaReserved", config.rotaReserved);
        params.put("sdkVer", 7.18);
        // The platform SDK version is added only when it is set and not "0.0".
        if (!TextUtils.isEmpty(DAUConstant.PLATFORM_SDK_VERSION) && !"0.0".equals(DAUConstant.PLATFORM_SDK_VERSION)) {
            params.put("platformSdkVer", DAUConstant.PLATFORM_SDK_VERSION);
        }
        params.put("device_memory_size", AppUtil.getDevMemory());
        params.put("day_of_week", AppUtil.getDayOfWeek());
        params.put("life_first", AppUtil.isNewUser());
        param = DAUConstant.getInstance().getParam(params);
        return param;
    }

    /**
     * Same keys as `getParam`, but as a map; with a null config the map is empty and the event
     * carries only what the caller adds.
     */
    private HashMap<String, Object> getHasMapParam(int platformId) {
        HashMap<String, Object> params = new HashMap<String, Object>();
        if (config != null) {
            params.put("adzType", config.adzType);
            params.put("platformId", platformId);
            params.put("adzId", config.adzId);
            params.put("setId", config.setId);
            params.put("flowGroupId", config.flowGroupId);
            params.put("rotaId", config.rotaId);
            params.put("adzReserved", config.adzReserved);
            params.put("setReserved", config.setReserved);
            params.put("flowGroupReserved", config.flowGroupReserved);
            params.put("rotaReserved", config.rotaReserved);
            params.put("sdkVer", 7.18);
            if (!TextUtils.isEmpty(DAUConstant.PLATFORM_SDK_VERSION) && !"0.0".equals(DAUConstant.PLATFORM_SDK_VERSION)) {
                params.put("platformSdkVer", DAUConstant.PLATFORM_SDK_VERSION);
            }
            params.put("device_memory_size", AppUtil.getDevMemory());
            params.put("day_of_week", AppUtil.getDayOfWeek());
            params.put("life_first", AppUtil.isNewUser());
        }

        return params;
    }

    private void reportEventSever(HashMap<String, Object> params, int upType) {
        // Adds to the caller's map, so the map passed in is changed.
        params.put("upType", upType);
        DAUEventConstant.getInstance().reportEventSever(params);
    }

    public void reportRotaRequestAd() {
        // Resets the start that the no-argument `reportRotaRequestAdSuccess` measures from.
        startRotaTime = System.currentTimeMillis();
        int platform = 0;
        String param = getParam(platform) + "&upType=7";

        DAUConstant.getInstance().reportSever(param);
        reportEventSever(getHasMapParam(0), 7);
    }

    public void reportRotaRequestAdSuccess() {
        // Elapsed seconds; a negative value (clock set back) becomes -1 and anything above 300 is
        // capped. Example: started 2500 ms ago gives 2.5, sent as "2.5"; 400 s gives 300.0.
        double duration = (System.currentTimeMillis() - startRotaTime) / 1000.0;

        if (duration < 0) {
            duration = -1;
        }

        if (duration > limitTime) {
            duration = limitTime;
        }

        // `Locale.US` keeps a dot as the decimal mark, so the query value does not pick up a
        // locale's comma.
        String timeStr = String.format(Locale.US, "%.1f", duration);
        int platform = 0;
        String param = getParam(platform) + "&upType=21&fillTime=" + timeStr;

        DAULogger.LogD("广告位总请求成功111 21 fillTime : " + timeStr);
        DAUConstant.getInstance().reportSever(param);
        HashMap<String, Object> params = getHasMapParam(0);
        // The event map gets the unrounded duration, while the query string carries the
        // one-decimal text.
        params.put("fillTime", duration);
        reportEventSever(params, 21);
    }

    public void reportRotaRequestAdSuccess(double startTime) {
        // Same as above, but measured from a start time in milliseconds that the caller supplies.
        double duration = (System.currentTimeMillis() - startTime) / 1000.0;

        if (duration < 0) {
            duration = -1;
        }

        if (duration > limitTime) {
            duration = limitTime;
        }

        String timeStr = String.format(Locale.US, "%.1f", duration);
        int platform = 0;
        String param = getParam(platform) + "&upType=21&fillTime=" + timeStr;

        DAULogger.LogD("广告位总请求成功222 21 fillTime : " + timeStr);
        DAUConstant.getInstance().reportSever(param);
        HashMap<String, Object> params = getHasMapParam(0);
        params.put("fillTime", duration);
        reportEventSever(params, 21);
    }

    public void reportRotaRequestAdFail() {
        int platform = 0;
        String param = getParam(platform) + "&upType=9";

        DAUConstant.getInstance().reportSever(param);
        reportEventSever(getHasMapParam(0), 9);
    }

    public void reportReqOutAdFail() {
        int platform = 0;
        String param = getParam(platform) + "&upType=11";

        DAUConstant.getInstance().reportSever(param);
        reportEventSever(getHasMapParam(0), 11);
    }

    public void reportlLastAdShow() {
        int platform = 0;
        String param = getParam(platform) + "&upType=8";

        DAUConstant.getInstance().reportSever(param);
        reportEventSever(getHasMapParam(0), 8);
    }

    public void reportPlatformRequest() {
        // The platform id is 0 in each of the reports below.
        int platform = 0;
        String param = getParam(platform) + "&upType=5";
        DAUConstant.getInstance().reportSever(param);
        reportEventSever(getHasMapParam(platform), 5);
    }

    public void reportPlatformBack() {
        int platform = 0;
        String param = getParam(platform) + "&upType=6";
        DAUConstant.getInstance().reportSever(param);
        reportEventSever(getHasMapParam(platform), 6);
    }

    public void reportPlatformClick() {
        int platform = 0;
        String param = getParam(platform) + "&upType=12";
        log(" 游戏位点击 12 param : ");
        DAUConstant.getInstance().reportSever(param);
        reportEventSever(getHasMapParam(platform), 12);
    }

    public void reportBidderRequest() {
        int platform = 0;
        String param = getParam(platform) + "&upType=14";
        log(" bidder竞价请求 14 param : ");
        DAUConstant.getInstance().reportSever(param);
        reportEventSever(getHasMapParam(platform), 14);
    }

    private void log(String message) {
        DAULogger.LogDByDebug(TAG + "-" + AdType + "-" + message);
    }
}
