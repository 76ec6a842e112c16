/*
 * Runs a timed, group-by-group request rotation over a set of ad adapters for one ad slot, then
 * picks which loaded ad to show. load() first syncs the adapters with the current config: it stops
 * platforms that were dropped, reconfigures or creates the rest, and adds fallback adapters. It
 * then starts the idle adapters of group 1 and arms a per-group timeout. Load callbacks fill
 * mLoadAdapters and call checkRequestComplete, which either moves on to the next group when
 * nothing loaded or ends the round. A finished round compares waterfall, client-side bid and
 * server-side bid prices in selectSuccessShowAd and stores the winner in AdState, which show()
 * reads to start an adapter. A Handler posts timeouts and, for non-splash types, new rounds after
 * reqInterTime.
 */
package com.jh.controllers;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;

import com.jh.adapters.DAUAdsAdapter;
import com.jh.config.DAUAdPlatDistribConfig;
import com.jh.configmanager.DAULocalConfig;
import com.jh.utils.DAULogger;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;

/**
 * config, AdType, AdState, mBidLoadAdapters and the bidding helpers used below are inherited from
 * the bid controller base class.
 */
public class DAUGroupController extends DAUBaseBidController {

    /** 1级 / 轮播方式控制器 */
    String TAG = "DAUGroupController";

    /** 可展示的适配器 */
    TreeMap<Double, DAUAdsAdapter> mLoadAdapters = new TreeMap();

    /** 请求的所有适配器 */
    HashMap<Integer, DAUAdsAdapter> mPlatIdAdapters = new HashMap();

    /** 本组正在请求的适配器 */
    ConcurrentHashMap<Integer, DAUAdsAdapter> mRequestGroupAdapters = new ConcurrentHashMap<>();

    /** 兜底适配器 */
    HashMap<Integer, DAUAdsAdapter> mOutPlatIdAdapters = new HashMap();

    /**
     * Adapter currently on screen. It is skipped when requesting and is not counted as loaded, so
     * it is never requested again while shown; onAdClosed sets it back to null.
     */
    DAUAdsAdapter mShowAdapter;

    /** 本次是否请求完成 */
    boolean isCompleteRequest = true;

    /**
     * Reset each time group 1 is requested; each later group measures the time elapsed since then
     * against iReqOutTime.
     */
    long mFirstRequestTime = System.currentTimeMillis();

    /** 总超时时间 */
    int iReqOutTime;

    /** 一组超时时间 */
    int skipOutTime;

    /** 请求间隔时间 */
    int reqInterTime;

    int SHOW_REQUEST_TIME = 3 * 1000;

    /** controller 所处阶段 */
    int mGroupId = 1;

    int SHOW_TIME = 1000 * 4;

    /**
     * Created in initAd, so init must run before load or any runnable is posted. A no-argument
     * Handler binds to the calling thread's Looper, so every timeout and delayed round runs on
     * that thread.
     */
    public Handler mHandler;

    /**
     * Millisecond timestamp stored as a double; reset when a server-side bid wins and passed to
     * reportRotaRequestAdSuccess when a success report is requested.
     */
    double  bidStartTime = System.currentTimeMillis();

    DAUAdListener splashListener;

    @Override
    public void init(Context context) {
        super.init(context);
        initAd(context);
    }

    private void initAd(Context activity) {
        // Config values are in seconds, so 4.5 becomes 4500 ms; the fractional part below one
        // millisecond is truncated.
        iReqOutTime = new Double(config.reqOutTime * 1000.0).intValue();
        skipOutTime = new Double(config.skipOutTime * 1000.0).intValue();

        log("iReqOutTime : " + iReqOutTime + "  skipOutTime : " + skipOutTime);
        if (AdType.equals("splash")) {
            // If either value is below its floor, both are reset. For example, skip 4000 and total
            // 4000 become 3000 and 5000, so a skip time that already passed its floor is lowered
            // too.
            if (skipOutTime < 3*1000 || iReqOutTime < 5*1000) {
                skipOutTime = 3 * 1000;
                iReqOutTime = 5 * 1000;
            }
        }else {
            // Non-splash floors work the same way: a skip below 30000 ms or a total below 100000
            // ms resets them to 60000 and 300000.
            if (skipOutTime < 30*1000 || iReqOutTime < 100*1000) {
                skipOutTime = 60 * 1000;
                iReqOutTime = 300 * 1000;
            }
        }

        reqInterTime = new Double(config.reqInterTime * 1000.0).intValue();
        // Retry interval is at least five seconds, even if config asks for less or for zero.
        if (reqInterTime < 5000) {
            reqInterTime = 5000;
        }
        mHandler = new Handler();
    }

    /**
     * request ad
     */
    public void load() {
        // Adapters are synced on every call, so platforms removed from config are stopped even
        // when no new round starts.
        setRequestAdAdapter();

        // A round starts only when nothing is showable and no round is already running; otherwise
        // the call only refreshes the adapters.
        if (!isLoaded()) {
//          从头开始请求
          if (isCompleteRequest) {
              requestAdaptersByGroup(1);
              requestOutAdapters();
          }
        }
    }


    public void requestOutAdapters() {
        // Fallback platforms are requested only when the config's adzType is the splash type, even
        // though addOutPlatAdapter builds them for every type.
        if (config.adzType == DAULocalConfig.ADS_TYPE_SPLASH) {
            requestAdaptersOutPlat();
        }
    }


    /**
     * 按配置刷新适配器
     */
    private void setRequestAdAdapter() {
        // With no config the list stays empty, so stopOldPlatAdapter stops and removes every
        // adapter and the fallback map is cleared.
        List<DAUAdPlatDistribConfig> adzPlatDisLists = new ArrayList<>();
        if (config != null) {
            // Works on a copy of the config list, so later changes to the config do not affect
            // this refresh.
            adzPlatDisLists = Collections.synchronizedList(new ArrayList<>(config.adPlatDistribConfigs));
        }

        // Dropped platforms are stopped before new ones are added, so a platform id that is still
        // configured keeps its existing adapter.
        stopOldPlatAdapter(adzPlatDisLists);
        addNewPlatAdapter(adzPlatDisLists);
        addOutPlatAdapter();
        setBidConifig();

    }


    /**
     * Fallback adapters get a fixed 90000 ms timeout instead of skipOutTime. They are not put into
     * mRequestGroupAdapters, so they never hold back or complete a group.
     */
    private void requestAdaptersOutPlat() {
        if (mOutPlatIdAdapters.size() < 1) {
            return;
        }
        for (Map.Entry<Integer, DAUAdsAdapter> item : mOutPlatIdAdapters.entrySet()) {
            int platid = item.getKey();
            DAUAdsAdapter dauAdapter = item.getValue();
            log("requestAdaptersOutPlat platid: " + platid);
            log(" requestAdaptersOutPlat getState: " + dauAdapter.getState());
            // Adapters that are already requesting, already loaded or on screen are left alone.
            if (!dauAdapter.getStateRequest() && !dauAdapter.getStateSuccess() && dauAdapter != mShowAdapter) {
                log("requestAdaptersByGroup startload platid " + platid);
                dauAdapter.setReqOutTime(90000);
                dauAdapter.handle(0);
            }
        }
        log("requestAdaptersOutPlat 开始请求兜底平台 ");
    }
    /**
     * request ad
     */
    public void requestAdaptersByGroup(int groupId) {
        // Reports the request to the bid side by default; the runnables below pass false.
        requestAdaptersByGroup(groupId,true);
    }

    /**
     * request ad
     */
    public void requestAdaptersByGroup(int groupId,boolean isReportRequest) {
        // With no waterfall adapters only the bid request runs, and isCompleteRequest is left as
        // it was.
        if (mPlatIdAdapters.size() < 1) {
            log("requestAdaptersByGroup 空轮转  ");
            setRequestBid(isReportRequest);
            return;
        }
        mGroupId = groupId;
        log("requestAdaptersByGroup groupId: " + groupId);
        // Group 1 opens a new round: it resets the round clock, reports the rotation request and
        // starts bidding.
        if (mGroupId == 1) {
            mFirstRequestTime = System.currentTimeMillis();
            reportRotaRequestAd();
            setRequestBid(isReportRequest);
        }else {
            // Total timeout across groups. For example, with iReqOutTime 5000, reaching group 3
            // after 6000 ms ends the round as a failure. A non-splash type gets a delayed retry,
            // and a splash type gets an immediate failure callback.
            if (System.currentTimeMillis() - mFirstRequestTime > iReqOutTime) {
                log("requestAdaptersByGroup 总超时超时  ");
                reportReqOutAdFail();
                isCompleteRequest = true;
                DelayRequest();
                if (AdType.equals("splash")) {
                    if (splashListener != null) {
                        splashListener.onAdFailedToShow("no splash");
                    }
                }
                return;
            }
        }
        // Only adapters of the current group may decide when the group is complete.
        mRequestGroupAdapters.clear();
        int requestedCount = 0;
        //  本组数量
        int nGroupNumber;
        //  最大 group
        int maxGroupId = 1;
        nGroupNumber = 0;
        for (Map.Entry<Integer, DAUAdsAdapter> item : mPlatIdAdapters.entrySet()) {
            int platid = item.getKey();
            DAUAdsAdapter dauAdapter = item.getValue();
            // maxGroupId tracks the highest group id in use, which decides whether to move to
            // the next group or end the rotation.
            if (dauAdapter.getAdGroupId() > maxGroupId) {
                maxGroupId = dauAdapter.getAdGroupId();
            }
            // Every member of the group is registered, even one that is not started, so
            // isRequestComplete can count members that had already loaded.
            if (dauAdapter.getAdGroupId() == mGroupId) {
                nGroupNumber++;
                mRequestGroupAdapters.put(platid, dauAdapter);
                // Only idle members start, each limited to skipOutTime.
                if (!dauAdapter.getStateRequest() && !dauAdapter.getStateSuccess() && dauAdapter != mShowAdapter) {
                    log("requestAdaptersByGroup startload platid " + platid);
                    requestedCount++;
                    dauAdapter.setReqOutTime(skipOutTime);
                    dauAdapter.handle(0);
                }
            }
        }
        // Non-splash groups wait 2000 ms beyond the adapters' own limit, so 62000 ms with the
        // default 60000; splash groups wait exactly skipOutTime.
        if (requestedCount > 0) {
            isCompleteRequest = false;
            log("requestAdaptersByGroup 开始请求组 : " + mGroupId);
            if (AdType.equals("splash")) {
                mHandler.postDelayed(TimeDownRunnable, skipOutTime);
            } else {
                mHandler.postDelayed(TimeDownRunnable, skipOutTime + 2000);
            }
        }else {
            // The group has members, but each is already requesting, loaded or on screen.
            if (nGroupNumber > 0) {
                isCompleteRequest = false;
                // A single configured adapter that belongs to the last group has nothing to rotate
                // to, so the round ends at once.
                if (maxGroupId == mGroupId && mPlatIdAdapters.size() == 1) {
                    isCompleteRequest = true;
                    log("requestAdaptersByGroup 仅有一个视频，且在播放中，不请求 ");
                    mRequestGroupAdapters.clear();
                }else {
                    // A loaded member other than the one on screen ends the round, and the winner
                    // is chosen right away.
                    if (groupIsLoad()) {
                        isCompleteRequest = true;
                        log("requestAdaptersByGroup 本组存在成功，不请求 ");
                        mRequestGroupAdapters.clear();
                        checkRequestComplete();
                    }else {
                        log("requestAdaptersByGroup adapter正在播放，跳过 ");
                        // Members are busy requesting or showing, so the next group is tried. The
                        // recursion stops once mGroupId passes maxGroupId or the total timeout is
                        // reached.
                        requestAdaptersByGroup(mGroupId + 1);
                    }
                }
            }else {
                // Group ids may have gaps; an empty group is skipped until maxGroupId is passed.
                // Past that, the rotation has ended without a fill.
                if (maxGroupId > mGroupId) {
                    isCompleteRequest = false;
                    log("requestAdaptersByGroup adapter无此group的适配器，跳过 ");
                    requestAdaptersByGroup(mGroupId + 1);
                }else {
                    mRequestGroupAdapters.clear();
                    isCompleteRequest = true;
                    log("requestAdaptersByGroup 全部轮转完 ");
                    reportRotaRequestAdFail();
                    DelayRequest();
                    // With mRequestGroupAdapters now empty, isRequestComplete takes its empty
                    // branch and returns true when nothing is on screen, so selectSuccessShowAd
                    // still compares whatever bids came back.
                    checkRequestComplete(false);
                }
            }
        }
    }

    /**
     * True if any member of the current group has loaded and is not the adapter on screen.
     */
    private boolean groupIsLoad() {
        boolean isLoad = false;
        for (Map.Entry<Integer, DAUAdsAdapter> item : mRequestGroupAdapters.entrySet()) {
            int platid = item.getKey();
            DAUAdsAdapter dauAdapter = item.getValue();
            log("groupIsLoad platid : " + platid);
            if (dauAdapter.getStateSuccess() && dauAdapter != mShowAdapter) {
              isLoad = true;
            }
        }

        return isLoad;
    }


    /**
     * Replaces any pending retry with one posted after reqInterTime. The splash type never retries
     * on its own.
     */
    private void DelayRequest() {
          log("DelayRequest reqInterTime : " + reqInterTime);
         if (!AdType.equals("splash")) {
            mHandler.removeCallbacks(DelayRequestAdRunnable);
            mHandler.postDelayed(DelayRequestAdRunnable, reqInterTime);
        }
    }

    /**
     * Forced restart: it recomputes AdState from the waterfall pool, cancels a pending retry and
     * requests group 1 without reporting the request again.
     */
    public Runnable RequestAdRunnable = new Runnable() {
        @Override
        public void run() {
            log("ReQuestAdRunnable");
            setDefaultAdState();
            mHandler.removeCallbacks(DelayRequestAdRunnable);
            requestAdaptersByGroup(1, false);
            requestOutAdapters();
        }
    };

    public Runnable DelayRequestAdRunnable = new Runnable() {
        @Override
        public void run() {
            log("DelayRequestAdRunnable isCompleteRequest : " + isCompleteRequest);
            log("DelayRequestAdRunnable isC2SBiddingLoaded : " + isC2SBiddingLoaded());
            log("DelayRequestAdRunnable isWaterfallLoaded : " +isWaterfallLoaded());

            // A retry runs only when no non-fallback waterfall ad and no completed client-side bid
            // is loaded, and no round is running.
            if (!isWaterfallLoaded() && isCompleteRequest && !isC2SBiddingLoaded()) {
                requestAdaptersByGroup(1, false);
                requestOutAdapters();
            }

        }
    };

    /**
     * Group timeout: it forces completion, so adapters still requesting are treated as finished
     * and the group advances or ends.
     */
    private Runnable TimeDownRunnable = new Runnable() {
        @Override
        public void run() {
            log("TimeDownRunnable group");
            checkRequestComplete(true);
        }
    };


    /**
     * 配置 Adpteradapter
     */
    private void addNewPlatAdapter(List<DAUAdPlatDistribConfig> mList) {
        // Platform ids with no adapter class are skipped. A known id reuses its adapter and only
        // resets its config, so its load state carries over. A null result from newDAUAdsdapter is
        // not stored.
        for (int i = 0; i < mList.size(); i++) {
            DAUAdPlatDistribConfig adzPlatConfig = mList.get(i);
            Class<?> adapterClass = getClassByAdPlatId(adzPlatConfig.platId);
            if (adapterClass == null) {
                log("addNewPlatAdapter 无此适配器 : " + adzPlatConfig.platId);
            }else {
                if (mPlatIdAdapters.containsKey(adzPlatConfig.platId)) {
                    DAUAdsAdapter baseAdapter = mPlatIdAdapters.get(adzPlatConfig.platId);

                    baseAdapter.reSetConfig(config, adzPlatConfig);
                    mPlatIdAdapters.put(adzPlatConfig.platId, baseAdapter);

                } else {
                    DAUAdsAdapter baseAdapter = newDAUAdsdapter(adapterClass, adzPlatConfig);
                    if (baseAdapter != null) {
                        mPlatIdAdapters.put(adzPlatConfig.platId, baseAdapter);
                    }
                }
            }
        }
        log("addNewPlatAdapter mPlatIdAdapters : " + mPlatIdAdapters);
    }

    /**
     * Removal goes through the iterator so the map can shrink during the loop. The adapter's pool
     * entry is removed by its current priority key, which drops whatever adapter sits at that key.
     */
    private void stopOldPlatAdapter(List<DAUAdPlatDistribConfig> mList) {
        Iterator<Map.Entry<Integer, DAUAdsAdapter>> it = mPlatIdAdapters.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<Integer, DAUAdsAdapter> item = it.next();
            int adPlatId = item.getKey();
            boolean contains =  false;
            for (int i = 0; i < mList.size(); i++) {
                if (adPlatId == mList.get(i).platId) {
                    contains = true;
                    break;
                }
            }
            if (!contains) {
                DAUAdsAdapter baseAdapter = item.getValue();
                baseAdapter.stopLoad();
                it.remove();
                mLoadAdapters.remove(baseAdapter.getAdPriorityPercent());
            }
        }
    }

    /**
     * 配置 兜底
     */
    private void addOutPlatAdapter() {
        // Builds the fallback adapters the same way as the waterfall ones. An empty list clears
        // the map, but a non-empty list only adds or reconfigures, so ids absent from it stay in
        // the map.
        List<DAUAdPlatDistribConfig> mList = new ArrayList<>();
        if (config != null) {
            mList = Collections.synchronizedList(new ArrayList<>(config.outAdPlatDistribConfigs));
        }
        if (mList.size() == 0) {
            mOutPlatIdAdapters.clear();
        }
        for (int i = 0; i < mList.size(); i++) {
            DAUAdPlatDistribConfig adzPlatConfig = mList.get(i);
            Class<?> adapterClass = getClassByAdPlatId(adzPlatConfig.platId);
            if (adapterClass == null) {
                log("addOutPlatAdapter 无此适配器 : " + adzPlatConfig.platId);
            }else {
                if (mOutPlatIdAdapters.containsKey(adzPlatConfig.platId)) {
                    DAUAdsAdapter baseAdapter = mOutPlatIdAdapters.get(adzPlatConfig.platId);
                    baseAdapter.reSetConfig(config, adzPlatConfig);
                    mOutPlatIdAdapters.put(adzPlatConfig.platId, baseAdapter);
                } else {
                    DAUAdsAdapter baseAdapter = newDAUAdsdapter(adapterClass, adzPlatConfig);
                    if (baseAdapter != null) {
                        mOutPlatIdAdapters.put(adzPlatConfig.platId, baseAdapter);
                    }
                }
            }
        }
    }


    @Override
    public DAUAdsAdapter newDAUAdsdapter(Class<?> adapterClass, DAUAdPlatDistribConfig config) {
        // Returns null in this class, so the add methods above store no new adapters unless this
        // method is overridden.
        return null;
    }

    /**
     *  检查本组请求状态
     */
    public void checkRequestComplete() {
        checkRequestComplete(false);
    }

    private void checkRequestComplete(boolean isRequestComplete) {
        checkRequestComplete(isRequestComplete,false);
    }

    /**
     * Picks a winner only when the group check reports a loaded adapter worth showing.
     */
    public void checkRequestComplete(boolean isRequestComplete, boolean isReportSuccess) {

        if (isRequestComplete(isRequestComplete,isReportSuccess)) {
            selectSuccessShowAd();
        }
    }

    /**
     * 返回数据请求状态
     */

    private boolean isRequestComplete(boolean isRequestComplete,boolean isReportSuccess) {
        // Has two roles. It returns whether any loaded member outranks the adapter on screen. As
        // side effects it moves loaded members into the pool and then either requests the next
        // group or closes the round.
        boolean isGroupComplete = false;
        int loadedCount = 0;
        log("isRequestComplete mRequestGroupAdapters : " + mRequestGroupAdapters);
        // An empty group means the round already ended. The method returns true only when nothing
        // is on screen, and for non-splash types with nothing loaded it also schedules a retry.
        if (mRequestGroupAdapters != null && mRequestGroupAdapters.size() == 0) {
            isCompleteRequest = true;
            if(isReportSuccess) {
                reportRotaRequestAdSuccess(bidStartTime);
            }
            log("isRequestComplete mShowAdapter : " + mShowAdapter);
            if (mShowAdapter == null) {
                if (!AdType.equals("splash") && !isLoaded() && isCompleteRequest) {
                    mHandler.removeCallbacks(DelayRequestAdRunnable);
                    mHandler.postDelayed(DelayRequestAdRunnable, reqInterTime);
                }
                return true;
            }
            return false;
        }

        boolean isComplete = true;
        for (Map.Entry<Integer, DAUAdsAdapter> item : mRequestGroupAdapters.entrySet()) {
            int platid = item.getKey();
            DAUAdsAdapter dauAdapter = item.getValue();
            if (dauAdapter.getStateSuccess()) {
                if (mShowAdapter != null) {
                    log("isRequestComplete adapter getAdGroupId : " + dauAdapter.getAdGroupId());
                    log("isRequestComplete mShowAdapter getAdGroupId : " + mShowAdapter.getAdGroupId());
                    // With an ad on screen, a loaded member counts only if its group id is lower.
                    // For example, a group 1 member beats a shown group 2 adapter, but another
                    // group 2 member does not.
                    if (dauAdapter.getAdGroupId() < mShowAdapter.getAdGroupId()) {
                        isGroupComplete = true;
                    }
                } else {
                    isGroupComplete = true;
                }
            }
            if (dauAdapter != mShowAdapter && dauAdapter.getStateSuccess()) {
                log("getStateSuccess platid: " + platid);
                // The guard keeps whichever adapter was stored at that key first.
                if (!mLoadAdapters.containsKey(dauAdapter.getAdPriorityPercent())) {
                    log("getStateSuccess put : " + platid);
                    mLoadAdapters.put(dauAdapter.getAdPriorityPercent(), dauAdapter);
                }
                loadedCount++;
            } else {
                // The adapter on screen and any failed member do not hold the group open.
                if (dauAdapter != mShowAdapter && dauAdapter.getStateRequest()) {
                    log("getStateRequest platid: " + platid);
                    isComplete = false;
                }else {
                    log("getStateFail state: " + dauAdapter.getState() + " platid: " + platid);
                }
            }
        }
        // The group ends when no member is still requesting, or when the timeout forces it.
        if (isComplete || isRequestComplete) {
            mHandler.removeCallbacks(TimeDownRunnable);
            // When nothing loaded, the next group is requested, which may itself end the rotation.
            // Otherwise the round closes and success is reported.
            if(loadedCount == 0) {
                log("本组请求0个，轮转请求下一组");
                requestAdaptersByGroup(mGroupId + 1);
            }else {
                log("本组请求结束 loadedCount : " + loadedCount);
                mRequestGroupAdapters.clear();
                isCompleteRequest = true;
                reportRotaRequestAdSuccess();
             }
        }
        log("isRequestComplete isGroupComplete : " + isGroupComplete);
        return isGroupComplete;
    }



    private void selectSuccessShowAd() {
        log(" selectSuccessShowAd isCompleteRequest : " + isCompleteRequest);
        log(" selectSuccessShowAd mLoadAdapters : " + mLoadAdapters);
        log(" selectSuccessShowAd mBidLoadAdapters() : " + mBidLoadAdapters);
        log(" selectSuccessShowAd isSuccessBid() : " + isSuccessBid());
        // Returns early while a round is running, such as when isRequestComplete has just
        // requested the next group.
        if (!isCompleteRequest) {
            return;
        }
        // Descending order puts the highest price at firstKey. Equal prices share one entry, and
        // the client-side bid is put last, so it wins ties. For example, waterfall 1.2 and
        // client-side 1.2 leave {1.2 → client-side plat}.
        TreeMap<Double, Integer> priceMap = new TreeMap<Double, Integer>(new Comparator<Double>() {
            @Override
            public int compare(Double price1, Double price2) {
//                降序排序
                double difference = price1 - price2;
                if (difference > 0) {
                    return -1;
                }else if (price1.equals(price2)) {
                    return 0;
                }else {
                    return 1;
                }
            }
        });
        DAUAdsAdapter waterfallAdapter = null;
        DAUAdsAdapter bidAdapter = null;

        double csBidPrice = 0;
        int csWinBidPlatId = -1;
        // Non-splash types compare prices only after a successful server-side bid; the splash type
        // compares them whenever a client-side bid has loaded. Otherwise no comparison runs and
        // only showSplash is reached.
        if (!AdType.equals("splash") ? isSuccessBid() : hasC2SLoad()) {
            if (mLoadAdapters.size() > 0) {
                waterfallAdapter = selectAdapter();
                priceMap.put(waterfallAdapter.getAdPrice(), waterfallAdapter.getAdPlatId());
            }
            if (hasC2SLoad()) {
                // Only the first client-side bid adapter takes part in the comparison.
                bidAdapter = mBidLoadAdapters.get(0);
                csBidPrice = bidAdapter.getAdPrice();
                csWinBidPlatId = bidAdapter.getAdPlatId();
                priceMap.put(csBidPrice, bidAdapter.getAdPlatId());
            }
            log(" 比价 priceMap :" + priceMap);
            // A server-side win loads the bid and returns, so the splash listener is not called
            // from here in that case.
            if (isBiddingWon(priceMap)) {
                //s2s bidding 胜出
                log(" 最终比价：s2sBidding 胜出" + " winPrice:"+getS2sWinPrice());
                AdState = STATE_BIDDING_WIN;
                bidStartTime=System.currentTimeMillis();
                loadBid();
                notifyCsReceiveBidResult(false, getS2sWinPrice());
                return;
            } else {
                //瀑布流 or  csBidding
                if (priceMap.size() == 0 || priceMap.firstKey() == null || priceMap.firstKey() == 0) {

                } else if (priceMap.get(priceMap.firstKey()) == csWinBidPlatId) {
                        log( " csBidding winPrice: " + priceMap.firstKey());
                        AdState = STATE_C2S_BIDDING_WIN;
                        notifyCsReceiveBidResult(true, priceMap.firstKey());
                    // Without server-side bidding the loss side is fixed at price 0 and platform
                    // -1; otherwise the base class supplies the price map.
                    if (!isBidOpen()) {
                        HashMap<String, String> winMap = new HashMap<>();
                        // Locale.US keeps a dot as the decimal separator, so 1.5 becomes
                        // "1.50000000".
                        winMap.put("winPrice", String.format(Locale.US, "%.8f", bidAdapter.getAdPrice()));
                        winMap.put("losePrice", String.valueOf(0));
                        winMap.put("losePlat", String.valueOf(-1));
                        bidAdapter.setWinMap(winMap);
                    }else {
                            bidAdapter.setWinMap(getWinPriceMap());
                    }

                } else {
                    log(" waterfall winPrice：" + priceMap.firstKey());
                    AdState = STATE_WATERFALL_WIN;
                    notifyCsReceiveBidResult(false, priceMap.firstKey());
                    if(waterfallAdapter != null) {
                        waterfallAdapter.setWinMap(getWinPriceMap());
                    }
                }
                // Reached after a client-side win, a waterfall win, or an empty map or top price
                // of zero. In the last case AdState keeps its previous value.
                showSplash();
            }
        }else {
            showSplash();
        }
    }

    /**
     * Does nothing for non-splash types. For the splash type it shows the ad at once if one is
     * loaded, otherwise it reports failure.
     */
    private void showSplash() {
        if (AdType.equals("splash")) {
            if (isLoaded() && splashListener != null) {
                show(splashListener);
            }else {
                if (splashListener != null) {
                    splashListener.onAdFailedToShow("no splash");
                }
            }
        }
    }

    /**
     * Empty here; startShow calls it after the last waterfall ad in the pool has been shown.
     */
    protected void notifyReceiveAdFailed(String s) {

    }

    /**
     * 设置回调
     * @param splashListener
     */
    public void setSplashListener(DAUAdListener splashListener) {
        this.splashListener = splashListener;
    }



    /**
     *  权重排序及平台选择
     */
    private DAUAdsAdapter selectAdapter() {
        // Each key packs priority and percent. For example, 205.0 gives priority 2 and percent 5.
        // The lowest key wins outright when its percent is 0 or it is the only key. Otherwise the
        // keys with the same priority that follow it are gathered, and the one with the lowest
        // getShowNumPercent wins, with ties kept by the earlier key.
        List<Double> list = new ArrayList(mLoadAdapters.keySet());
        log("select keys : " + list);
        if (list.size() < 1) {
            // Callers check that the pool is non-empty first, because the other branches use the
            // result without a null check.
            return null;
        }else {
              Double key = list.get(0);
              int priority = (int) (key / 100);
              int percent = (int) (key % 100);
              if (percent == 0 || list.size() == 1) {
                  return mLoadAdapters.get(key);
              }
              List<DAUAdsAdapter> adapters = new ArrayList();
              adapters.add(mLoadAdapters.get(key));
              for (int i = 1; i < list.size() ; i++) {
                  int temPrio = (int) (list.get(i) / 100);
                  if (temPrio == priority) {
                      adapters.add(mLoadAdapters.get(list.get(i)));
                  }else {
                      break;
                  }
              }
              DAUAdsAdapter baseAdapter = adapters.get(0);
              log( 0 + " showPercent : " + baseAdapter.getShowNumPercent());
              if (adapters.size() > 1) {
                  for (int i = 1; i < adapters.size(); i++) {
                      log(i + " showPercent : " + adapters.get(i).getShowNumPercent());
                      if (adapters.get(i).getShowNumPercent() < baseAdapter.getShowNumPercent()) {
                          baseAdapter = adapters.get(i);
                      }
                  }
              }
              return baseAdapter;
        }
    }

    /**
     *  根据组获取可展示平台
     * @param dAUListener
     */
    public void show(DAUAdListener dAUListener) {
        log("show AdState : " + AdState);
        // After a server-side win, a cached bid ad is shown, and the current waterfall choice is
        // still recorded through setSelectAdapter; that choice is null if the pool is empty.
        if (AdState == STATE_BIDDING_WIN) {
            if (isBidCachedAd()) {
                dAUListener.onAdSuccessShow();
                showBid();
            }
            setSelectAdapter(selectAdapter());

        }else if(AdState == STATE_WATERFALL_WIN){
            //waterfall胜利
            if (mLoadAdapters.size() > 0) {
                DAUAdsAdapter adapter = selectAdapter();
                log("show dauAdapter 111 : " + adapter.getAdPlatId());
                startShow(adapter, dAUListener);
            }
        }else if (AdState == STATE_C2S_BIDDING_WIN) {
            //c2s bidding胜利
            if (mBidLoadAdapters.size() > 0) {
                DAUAdsAdapter adapter = mBidLoadAdapters.get(0);
                log("show dauAdapter c2s : " + adapter.getAdPlatId());
                HashMap<String, String> winMap = new HashMap<>();
                winMap.put("winPrice", String.valueOf(adapter.getAdPrice()));
                // The loss side comes from the inherited adapter field when one is set, otherwise
                // it falls back to price 0 and platform -1.
                if (this.adapter != null) {
                    winMap.put("losePrice", String.format(Locale.US, "%.8f", this.adapter.getAdPrice()));
                    winMap.put("losePlat", String.valueOf(this.adapter.getAdPlatId()));
                } else {
                    winMap.put("losePrice", String.valueOf(0));
                    winMap.put("losePlat", String.valueOf(-1));
                }
                adapter.setWinMap(winMap);
                startShow(adapter, dAUListener);

                setSelectAdapter(adapter);
            }
        }else if (mLoadAdapters.size() > 0) {
            AdState = STATE_WATERFALL_WIN;
            DAUAdsAdapter adapter =  selectAdapter();
            log("show dauAdapter 222 : " + adapter.getAdPlatId());
            adapter.setWinMap(getDefaultPriceMap(adapter.getAdPrice()));
            startShow(adapter, dAUListener);
        } else if (isC2SBiddingLoaded()) {
            DAUAdsAdapter adapter = mBidLoadAdapters.get(0);
            notifyCsReceiveBidResult(true, adapter.getAdPrice());
            HashMap<String, String> map = new HashMap<>();
            map.put("winPrice", String.format(Locale.US, "%.8f", adapter.getAdPrice()));
            map.put("losePrice", String.valueOf(0));
            map.put("losePlat", String.valueOf(-1));
            adapter.setWinMap(map);
            startShow(adapter, dAUListener);

            setSelectAdapter(adapter);
        }else {
            log("show no ad ");
        }
    }

    private void startShow(DAUAdsAdapter baseAdapter, DAUAdListener dAUListener) {
        // An adapter whose platform is no longer configured, and that is not a client-side bid, is
        // dropped and the next candidate is tried.
        if (!mPlatIdAdapters.containsKey(baseAdapter.getAdPlatId()) && !mOutPlatIdAdapters.containsKey(baseAdapter.getAdPlatId()) && !baseAdapter.isC2SBidding()) {
            showNext(baseAdapter, dAUListener);
            return;
        }else {
            if (baseAdapter.isLoaded()) {
                // Marking it as on screen keeps it out of new requests until onAdClosed.
                mShowAdapter = baseAdapter;

                dAUListener.onAdSuccessShow();

                baseAdapter.addFullScreenView();
                baseAdapter.startShowAd();

                if (!baseAdapter.isC2SBidding()) {
                    log("startShow mLoadAdapters : " + mLoadAdapters);
                    if (mLoadAdapters.containsValue(baseAdapter)) {
                        removeLoadAdapters(baseAdapter);
                    }
                    log("startShow mLoadAdapters size : " + mLoadAdapters.size());
                    // For non-splash types, emptying the pool by showing its last ad is reported
                    // as a failure to show, with the existing message.
                    if (mLoadAdapters.size() < 1 && config.adzType != DAULocalConfig.ADS_TYPE_SPLASH) {
                        dAUListener.onAdFailedToShow("视频全部播放完");
                        notifyReceiveAdFailed("视频全部播放完");
                    }
                }
            } else {
               // A waterfall adapter that is not ready is requested again for non-splash types and
               // skipped. A client-side adapter that is not ready gets no callback at all.
               if (!baseAdapter.isC2SBidding()) {
                   log("startShow show next ");
                   if (!AdType.equals("splash")) {
                       baseAdapter.handle(0);
                   }
                   showNext(baseAdapter, dAUListener);
               }
            }
        }
        // Every path except the dropped-adapter path clears all client-side bid adapters after the
        // attempt.
        mBidLoadAdapters.clear();
    }

    private void showNext(DAUAdsAdapter baseAdapter,  DAUAdListener dAUListener) {
        // The failed adapter is removed first, so each retry has one fewer candidate; show then
        // dispatches on AdState again.
        if (mLoadAdapters.containsValue(baseAdapter)) {
            removeLoadAdapters(baseAdapter);
        }
        log("startShow mLoadAdapters size : " + mLoadAdapters.size());
        if( mLoadAdapters.size() < 1) {
            dAUListener.onAdFailedToShow("视频全部播放完");
        }else {
              show(dAUListener);
        }
    }

    private void removeLoadAdapters(DAUAdsAdapter baseAdapter) {
        // Client-side adapters leave the bid list. Waterfall adapters are found by identity across
        // every key, so the entry is removed no matter what key it is stored under.
        if (baseAdapter.isC2SBidding()) {
            log("removeLoadAdapters groupId platid: " + baseAdapter);
            mBidLoadAdapters.remove(baseAdapter);
        } else {
            Iterator<Map.Entry<Double, DAUAdsAdapter>> it = mLoadAdapters.entrySet().iterator();
            while (it.hasNext()) {
                Map.Entry<Double, DAUAdsAdapter> item = it.next();
                DAUAdsAdapter temAdapter = item.getValue();
                if (temAdapter == baseAdapter) {
                    log("removeLoadAdapters groupId platid: " + temAdapter.getAdPlatId());
                    it.remove();
                }
            }
        }
    }

    @Override
    public void close() {

    }

    /**
     * Lifecycle events go to the adapter on screen and to the bid side.
     */
    public void resume() {
        if (mShowAdapter != null) {
            mShowAdapter.onResume();
        }

        bidOnResume();
    }

    public void pause() {
        if (mShowAdapter != null) {
            mShowAdapter.onPause();
        }

        bidOnPause();
    }

    public void onBackPressed() {
      if (mShowAdapter != null) {
            mShowAdapter.onBackPressed();
        }
    }


    public DAUAdsAdapter getShowAdapter() {
        return mShowAdapter;
    }


    public void onAdLoaded(DAUAdsAdapter baseAdapter) {
        // Client-side bids go to the bid list and waterfall ads go to the pool by priority key;
        // either way the current group is checked again.
        if (baseAdapter.isC2SBidding()) {
            log(" onAdLoaded bidding adapter " + baseAdapter.getAdPlatId());
            addC2sBidAdapter(baseAdapter);
        }else {
            log(" onAdLoaded adapter " + baseAdapter.getAdPriorityPercent());
            mLoadAdapters.put(baseAdapter.getAdPriorityPercent(), baseAdapter);
        }
        checkRequestComplete();

    }

    public void onAdFailedToLoad(DAUAdsAdapter baseAdapter, String errorCode) {
        log("onAdFailedToLoad adapter " + baseAdapter);
        // A failed client-side adapter is still added to the bid list with its price set to 0.0. A
        // failed waterfall adapter triggers no check here, so its group completes through another
        // load or the group timeout.
        if (baseAdapter.isC2SBidding()) {
            log(" onAdLoaded bidding adapter " + baseAdapter.getAdPlatId());
            baseAdapter.setBidAdPrice(0.0);
            addC2sBidAdapter(baseAdapter);
        }
    }

    @Override
    public void onAdStarted(DAUAdsAdapter baseAdapter) {

    }

    public void onAdClosed(DAUAdsAdapter baseAdapter) {
        // Clearing the adapter on screen lets it be requested again. After a client-side
        // interstitial closes, AdState is recomputed from the pool.
        mShowAdapter = null;
        mSelectShowAdapter = null;
        if (baseAdapter != null && baseAdapter.isC2SBidding()) {
            if (!TextUtils.isEmpty(AdType) && AdType.contains("inters")) {
                setDefaultAdState();
            }
        }
    }

    public void setDefaultAdState() {
        if (mLoadAdapters != null && mLoadAdapters.size() > 0) {
            AdState = STATE_WATERFALL_WIN;
        }else {
            // -1 matches none of the win states, so show falls back to the pool or the client-side
            // bids.
            AdState = -1;
        }
    }

    /**
     * 自刷新
     */
    public void setOldAdState() {
        AdState = STATE_BIDDING_WIN;
    }


    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (mShowAdapter != null) {
            mShowAdapter.onActivityResult(requestCode, resultCode, data);
        }
    }


    public boolean isLoaded() {

        log("isLoaded AdState : " +AdState);
        log("isLoaded mLoadAdapters : " + mLoadAdapters);
        log("isLoaded mBidLoadAdapters : " + mBidLoadAdapters);
        // After a server-side win only a cached bid ad counts; otherwise the pool or a completed
        // client-side bid does.
        if (AdState == STATE_BIDDING_WIN) {
            return isBidCachedAd();
        }
        if (mLoadAdapters != null && mLoadAdapters.size() > 0) {
            return true;
        } else {
            return isC2SBiddingLoaded();
        }

    }

    public boolean isC2SBiddingLoaded(){
        return isCompleteC2SRequest() && hasC2SLoad();
    }

    /**
     * Fallback platforms are ignored, so a pool holding only fallback adapters counts as not
     * loaded and DelayRequestAdRunnable will still retry.
     */
    public boolean isWaterfallLoaded() {
        log("isLoaded mLoadAdapters : " + mLoadAdapters);
        boolean loaded =false;
        if (mLoadAdapters != null && mLoadAdapters.size() > 0) {
            for (Map.Entry<Double,DAUAdsAdapter> mapEntry : mLoadAdapters.entrySet()) {
                DAUAdsAdapter dauAdsAdapter = mapEntry.getValue();
                   if (!mOutPlatIdAdapters.containsKey(dauAdsAdapter.getAdPlatId())){
                     loaded= true;
                       break;
                   }
            }

        }
        return loaded;
    }

    @Override
    public void reportPlatformRequest(){
        super.reportPlatformRequest();
        // When nothing is loaded and no round is running, a retry is posted with no delay,
        // replacing any pending one.
        if (!isLoaded()) {
            if (isCompleteRequest) {
                mHandler.removeCallbacks(DelayRequestAdRunnable);
                mHandler.postDelayed(DelayRequestAdRunnable, 0);
            }
        }
    }

    public interface DAUAdListener {
        void onAdSuccessShow();

        void onAdFailedToShow(String message);
    }



    /**
     * Prefixes each message with TAG and AdType so the log shows which slot type wrote it.
     */
    private void log(String message) {
        DAULogger.LogDByDebug(TAG +"-"+AdType+"-" + message);
    }
}
