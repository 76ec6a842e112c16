/*
 * A lazily made singleton: the constructor fills the adapter-class table, init parses the bundled
 * zone-config JSON at app start and then starts the network SDKs, and the lookups read the parsed
 * zones afterwards. Each zone entry is read twice with Gson, first as a raw object to get its
 * adzType, then into the config class that type picks. Any exception in init is caught and logged;
 * one thrown while parsing leaves the earlier zone list in place and skips starting the SDKs.
 */
package com.jh.sdk;

import android.app.Application;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.jh.adapters.BaiduNativeBannerAdapter;
import com.jh.adapters.BaiduSplashAdapter;
import com.jh.adapters.DAUAdsApp;
import com.jh.adapters.GDTAdApp;
import com.jh.adapters.GDTNative2BannerAdapter;
import com.jh.adapters.JDTFeedBannerAdapter;
import com.jh.adapters.KSAdApp;
import com.jh.adapters.KSNativeBannerAdapter;
import com.jh.adapters.MeishuSplashAdapter;
import com.jh.adapters.MintegralNativeBannerAdapter;
import com.jh.adapters.TTAdNativeWithBannerAdapter;
import com.jh.adapters.TTJHBannerAdapter;
import com.jh.adapters.TTJHExpressBannerAdapter;
import com.jh.adapters.TTJHNativeBannerAdapter;
import com.jh.config.DAUAdPlatDistribConfig;
import com.jh.config.DAUAdmobChildConfig;
import com.jh.config.DAUAdzBaseConfig;
import com.jh.config.DAUBannerConfig;
import com.jh.config.DAUBiddingConfig;
import com.jh.config.DAUInterstitialConfig;
import com.jh.config.DAUSplashConfig;
import com.jh.configmanager.DAULocalConfig;
import com.jh.utils.DAULogger;

import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

/**
 * Starts the SDK: reads the zone configs, the mediation child configs and the rates from the
 * zone-config JSON that the game ships in its assets, and holds the adapter classes by ad type.
 */
public class DAUAdzManager {
    private static DAUAdzManager instance;

    /** Sub-platform slots of the mediation SDKs, by slot id. */
    public HashMap<String, DAUAdmobChildConfig> admobChildConfigs = new HashMap<>();
    /**
     * Only ever replaced whole by init, never edited in place; empty until init stores a parsed
     * list.
     */
    private List<DAUAdzBaseConfig> adzConfigs = new ArrayList<>();
    /**
     * Keyed by ad type and read through getRateConfig.
     */
    private HashMap<Integer, Double> rateConfigs = new HashMap<>();
    /**
     * Keyed by ad type name; getAdapterClass hands out this same map, so callers share it.
     */
    private final HashMap<String, List<Class<?>>> adapterClass = new HashMap<>();

    /** The zone-config file as the game writes it. */
    private static class ZoneConfigFile {
        /**
         * Kept as raw JSON because the config class for an entry depends on its own adzType.
         */
        List<JsonObject> adzConfigs;
        HashMap<String, DAUAdmobChildConfig> admobChildConfigs;
        /**
         * Gson turns the JSON object's string keys into Integer ad types.
         */
        HashMap<Integer, Double> rateConfigs;
    }

    public static synchronized DAUAdzManager getInstance() {
        if (instance == null) {
            instance = new DAUAdzManager();
        }
        return instance;
    }

    private DAUAdzManager() {
        // Copied into ArrayLists because Arrays.asList alone gives fixed-size lists that could not
        // take more classes later.
        adapterClass.put("splash", new ArrayList<>(Arrays.asList(BaiduSplashAdapter.class, MeishuSplashAdapter.class)));
        adapterClass.put("banner", new ArrayList<>(Arrays.asList(BaiduNativeBannerAdapter.class, GDTNative2BannerAdapter.class,
                JDTFeedBannerAdapter.class, KSNativeBannerAdapter.class, MintegralNativeBannerAdapter.class,
                TTAdNativeWithBannerAdapter.class, TTJHBannerAdapter.class, TTJHExpressBannerAdapter.class, TTJHNativeBannerAdapter.class)));
    }

    public void init(Application app) {
        Gson gson = new Gson();
        try (Reader reader = new InputStreamReader(app.getAssets().open(DAULocalConfig.ADZ_CONFIG_FILE), StandardCharsets.UTF_8)) {
            // An empty file gives null here, and the next line's NullPointerException lands in the
            // catch below.
            ZoneConfigFile file = gson.fromJson(reader, ZoneConfigFile.class);
            List<DAUAdzBaseConfig> configs = new ArrayList<>();
            if (file.adzConfigs != null) {
                for (JsonObject item : file.adzConfigs) {
                    // A missing adzType throws and aborts the whole parse. For example, an entry
                    // whose adzType equals ADS_TYPE_BANNER becomes a DAUBannerConfig.
                    DAUAdzBaseConfig config = gson.fromJson(item, getConfigClass(item.get("adzType").getAsInt()));
                    // Stamps the zone id on each platform config, since NumUtil builds its daily
                    // count keys from adzId and platId.
                    for (DAUAdPlatDistribConfig platConfig : config.adPlatDistribConfigs) {
                        platConfig.adzId = config.adzId;
                    }
                    for (DAUAdPlatDistribConfig platConfig : config.outAdPlatDistribConfigs) {
                        platConfig.adzId = config.adzId;
                    }
                    configs.add(config);
                }
            }
            // Built in a local list first, so a parse failure part-way leaves the previous zones
            // whole.
            adzConfigs = configs;
            // A section missing from the file keeps the map already held.
            if (file.admobChildConfigs != null) {
                admobChildConfigs = file.admobChildConfigs;
            }
            if (file.rateConfigs != null) {
                rateConfigs = file.rateConfigs;
            }
            DAULogger.LogD("DAUAdzManager init zones : " + adzConfigs.size());
            // Runs only after adzConfigs is stored, because initAdsApps walks it.
            initAdsApps(app);
        } catch (Exception e) {
            DAULogger.LogD("DAUAdzManager no zone config : " + e);
        }
    }

    /**
     * Starts the network SDKs of the configured platforms and bidding platforms.
     */
    private void initAdsApps(Application app) {
        List<DAUAdsApp> adsApps = Arrays.asList(GDTAdApp.getInstance(), KSAdApp.getInstance());
        for (DAUAdzBaseConfig config : adzConfigs) {
            List<DAUAdPlatDistribConfig> platConfigs = new ArrayList<>(config.adPlatDistribConfigs);
            platConfigs.addAll(config.outAdPlatDistribConfigs);
            // Every SDK gets every platform config, normal and out, then every bidding config: a
            // zone with 3 normal, 1 out and 2 bidding configs makes 4 initAppPlatID and 2
            // initBidAppPlatID calls per SDK, 12 in all.
            for (DAUAdsApp adsApp : adsApps) {
                for (DAUAdPlatDistribConfig platConfig : platConfigs) {
                    adsApp.initAppPlatID(app, platConfig);
                }
                for (DAUBiddingConfig biddingConfig : config.bidPlatConfigs) {
                    adsApp.initBidAppPlatID(app, biddingConfig);
                }
            }
        }
    }

    /**
     * An unknown type falls back to the base class, so Gson drops any fields only a subclass would
     * hold.
     */
    private Class<? extends DAUAdzBaseConfig> getConfigClass(int adzType) {
        if (adzType == DAULocalConfig.ADS_TYPE_SPLASH) {
            return DAUSplashConfig.class;
        }
        if (adzType == DAULocalConfig.ADS_TYPE_INTERS) {
            return DAUInterstitialConfig.class;
        }
        if (adzType == DAULocalConfig.ADS_TYPE_BANNER) {
            return DAUBannerConfig.class;
        }
        return DAUAdzBaseConfig.class;
    }

    public HashMap<String, List<Class<?>>> getAdapterClass() {
        return adapterClass;
    }

    /**
     * The zone of this type at position 0, or null.
     */
    public DAUAdzBaseConfig getConfig(int adType) {
        return findConfig(adType, 0);
    }

    public DAUAdzBaseConfig getIntersConfig(int adType, int position) {
        return findConfig(adType, position);
    }

    public DAUAdzBaseConfig getSplashConfig(int adType, int position) {
        return findConfig(adType, position);
    }

    public DAUAdzBaseConfig getVideoConfig(int adType, int position) {
        return findConfig(adType, position);
    }

    /**
     * Scans in file order and returns the first match, so a later zone with the same type and
     * position is never found; before init every lookup gives null.
     */
    private DAUAdzBaseConfig findConfig(int adType, int position) {
        for (DAUAdzBaseConfig config : adzConfigs) {
            if (config.adzType == adType && config.position == position) {
                return config;
            }
        }
        return null;
    }

    /**
     * The exchange rate of an ad type's prices, 1 where none is set.
     */
    public double getRateConfig(int adType) {
        // For example, with rates {2: 6.5}, type 2 gives 6.5 and type 3 gives 1.0.
        Double rate = rateConfigs.get(adType);
        return rate == null ? 1.0 : rate;
    }
}
