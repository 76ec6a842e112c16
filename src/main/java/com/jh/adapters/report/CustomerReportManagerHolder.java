/*
 * Process-wide singleton that turns ad lifecycle events for a slot id (pid) into server reports
 * and keeps per-pid state. Each public report method passes an upType number to reportSever, which
 * looks up the slot's child config, builds a URL query and an event map from it and sends both.
 * reportShowAd arms per-pid flags so reportClickAd and reportVideoCompleted each send at most once
 * per show. A separate map stores CustomerPriceBean objects by pid for callers to put, get and
 * remove.
 */
package com.jh.adapters.report;

import android.text.TextUtils;

import com.jh.config.DAUAdmobChildConfig;
import com.jh.sdk.DAUAdzManager;
import com.jh.sdk.DAUConstant;
import com.jh.sdk.DAUEventConstant;
import com.jh.utils.AppUtil;
import com.jh.utils.DAULogger;
import com.weltaria.common.utils.TypeUtil;

import java.util.HashMap;
import java.util.Map;

public class CustomerReportManagerHolder {

    private static final String TAG = "CustomerReportManagerHolder ---";
    /**
     * Holds one price bean per pid; a second put for the same pid replaces the first.
     */
    private HashMap<String, CustomerPriceBean> customerMap = new HashMap<>();
    /**
     * volatile so the double-checked lock in getInstance never hands out a partly built instance.
     */
    private static volatile CustomerReportManagerHolder mInstance;
    /**
     * Per pid: true after a show, set false once a completion is reported.
     */
    private Map<String,Boolean> canReportVideoCompleted = new HashMap<>();
    /**
     * Per pid: false after a show, true once a click is reported; a pid never shown has no entry,
     * so its clicks are ignored.
     */
    private Map<String,Boolean> clickMap = new HashMap<>();

    public static CustomerReportManagerHolder getInstance(){
        if (mInstance == null) {
            synchronized (CustomerReportManagerHolder.class) {
                if (mInstance == null) {
                    mInstance = new CustomerReportManagerHolder();
                }
            }
        }
        return mInstance;
    }
    public void putCustomer(String pid,CustomerPriceBean customerPriceBean){
        log(" putCustomer :" + pid);
        customerMap.put(pid,customerPriceBean);
    }
    /**
     * Returns null both for an unknown pid and for a pid stored with a null bean.
     */
    public CustomerPriceBean getCustomer(String pid){
        log(" getCustomer :" + pid);
        if (customerMap.containsKey(pid)){
          return  customerMap.get(pid);
        }
        return  null;
    }
    public void removeCustomer(String pid){
        log(" removeCustomer :" + pid);
        customerMap.remove(pid);
    }

    /**
     * @param idVals 广告位id，特殊情况需要替换里面的空格
     * @param upType 网盟上传状态
     */
    private void reportSever(String idVals, int upType) {
        reportSever(idVals, upType, null);
    }

    /**
     * Empty ids and ids with no child config send nothing. Spaces are removed before the lookup,
     * so a pid such as "a b" matches the config key "ab".
     */
    private void reportSever(String idVals, int upType, String showPrice) {
        if (TextUtils.isEmpty(idVals)) {
            log(" reportSever idValue");
            return;
        }
        idVals = idVals.replaceAll(" ", "");
        DAUAdmobChildConfig childConfig = DAUAdzManager.getInstance().admobChildConfigs.get(idVals);
        log(" reportSever childConfig : " + childConfig);
        if (childConfig == null) {
            log(" reportSever childConfig null ");
            return;
        }
        int platformId = childConfig.platformId;
        // Platform ids above 10000 are reduced by integer division by 100, for example 78812
        // becomes 788, so these are checked against the excluded ids too.
        if (platformId > 10000) {
            platformId = platformId / 100;
        }
        // Slots whose reduced platform id is 788, 791 or 720 are not reported at all.
        if (platformId != 788 && platformId != 791 && platformId != 720) {
            HashMap<String, Object> reportMap = getReportMap(childConfig);

            // A second map is built so the extra event fields never enter reportMap, from which
            // the URL query is built.
            HashMap<String, Object> eventReportMap = getReportMap(childConfig);
            eventReportMap.put("upType", upType);
            eventReportMap.put("isSubPlat", 7);
            eventReportMap.put("pPlatId", childConfig.pPlatId );

            String url = DAUConstant.getInstance().getParam( reportMap) + "&upType=" + upType + "&isSubPlat" + "" + "=" + 7+"&pPlatId="+childConfig.pPlatId ;

            log(" upType : " + upType + " adzType : " + childConfig.adzType + " idValue : " + idVals + " platformId:" + childConfig.platformId + " pPlatId " + childConfig.pPlatId + " adzId : " + childConfig.adzId);
            // upTypes 3, 4 and 16, sent by the show, click and video-completion methods, also
            // carry game parameters in both the URL and the event map.
            if (upType == 3 || upType == 4 || upType == 16) {
                url = url  + DAUConstant.getInstance().getGameParam();

                eventReportMap.putAll(DAUEventConstant.getInstance().getGameParam());
            }
            // showPrice is added only for upType 22 with a non-empty price string, falling back to
            // 0.0 when it cannot be read as a number.
            if (upType == 22 && !TextUtils.isEmpty(showPrice)){
                double showPriceFloat = TypeUtil.ObjectToDoubleDef(showPrice,0.00);
                url = url  + "&showPrice="+showPriceFloat;
                eventReportMap.put("showPrice", showPriceFloat);
            }
            DAUConstant.getInstance().reportSever(url);
            // Show reports (upType 3) go through the real-time event call; every other upType uses
            // reportEventSever.
            if (upType == 3) {
                DAUEventConstant.getInstance().reportEventSeverRealTime(eventReportMap);
            } else {
                DAUEventConstant.getInstance().reportEventSever(eventReportMap);
            }
        }
    }

    private HashMap<String, Object> getReportMap(DAUAdmobChildConfig childConfig) {
        HashMap<String, Object> reportMap = new HashMap<>();
        reportMap.put("adzType", childConfig.adzType);
        reportMap.put("platformId", childConfig.platformId);
        reportMap.put("adzPlat", childConfig.adzPlat);
        reportMap.put("adzId", childConfig.adzId);
        reportMap.put("adIdVals", childConfig.virId);
        reportMap.put("setId", childConfig.setId);
        reportMap.put("flowGroupId", childConfig.flowGroupId);
        reportMap.put("rotaId", childConfig.rotaId);
        reportMap.put("adzReserved", childConfig.adzReserved);
        reportMap.put("setReserved", childConfig.setReserved);
        reportMap.put("flowGroupReserved", childConfig.flowGroupReserved);
        reportMap.put("rotaReserved", childConfig.rotaReserved);
        reportMap.put("sdkVer", 7.18);
        if (!TextUtils.isEmpty(DAUConstant.PLATFORM_SDK_VERSION) && !"0.0".equals(DAUConstant.PLATFORM_SDK_VERSION)) {
            reportMap.put("platformSdkVer", DAUConstant.PLATFORM_SDK_VERSION);
        }
        reportMap.put("device_memory_size", AppUtil.getDevMemory());
        reportMap.put("day_of_week", AppUtil.getDayOfWeek());
        reportMap.put("life_first", AppUtil.isNewUser());
        return reportMap;
    }


    public void reportRequestAd(String pid){
        log(" 上报请求广告 " + pid);
        // Request (upType 1) and request success (upType 2) carry no extra parameters.
        reportSever(pid, 1);

    }
    public void reportRequestAdScucess(String pid){
        log(" 上报请求成功 " + pid);
        reportSever(pid, 2);
    }
    public void reportShowAd(String pid){
        log(" 上报展示 " + pid);
        canReportVideoCompleted.put(pid,true);
        clickMap.put(pid,false);
        reportSever(pid, 3);
    }
    public void reportShowAdPrice(String pid,double adPrice,int adType ){
        // Non-positive prices send nothing. The price is divided by rate × 100 × 1000 and then
        // multiplied by 1,000,000, so price 500 with rate 1 gives 500 / 100000 = 0.005, sent as
        // 5000.
        if (adPrice > 0){
            log(" 上报展示 " + pid  + ", 上报展示价格：" + adPrice + " adType："+ adType);
            double value = adPrice / (DAUAdzManager.getInstance().getRateConfig(adType) * 100.0 * 1000.0);
            reportSever(pid, 22,TypeUtil.ObjectToString(value * 1000000.0));
        }
    }
    public void reportVideoCompleted(String pid){
        // At most one completion report per show of this pid.
        if (!Boolean.TRUE.equals(canReportVideoCompleted.get(pid))){
            return;
        }
        canReportVideoCompleted.put(pid,false);
        log(" 上报视频播放完成 " + pid);
        reportSever(pid,16);
    }
    public void reportClickAd(String pid){
        // Only the first click after a show of this pid is counted; later clicks and clicks with
        // no show are dropped.
        if (!clickMap.containsKey(pid)){
            return;
        }
        if (clickMap.get(pid)){
            return;
        }
        log(" 上报点击 " + pid);
        clickMap.put(pid,true);
        reportSever(pid, 4);
    }



    private  void  log (String msg){
        DAULogger.LogDByDebug(" ------CustomerReportManagerHolder " + msg);
    }
}
