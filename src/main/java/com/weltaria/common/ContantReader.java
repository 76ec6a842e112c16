package com.weltaria.common;

import android.content.Context;

import com.weltaria.common.utils.TypeUtil;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Properties;

/**
 * The ads constants that the game ships in its assets (ads_constants.properties). A missing key
 * gives the caller's default.
 */
public class ContantReader {
    public static final String ADS_CONSTANT_FILE = "ads_constants.properties";
    private static final HashMap<String, Properties> assetFiles = new HashMap<>();

    public static int getAdsContantValueInt(String key, int def) {
        return TypeUtil.ObjectToIntDef(readAssetProperties(UserApp.curApp(), ADS_CONSTANT_FILE).getProperty(key), def);
    }

    public static String getAdsContantValueString(String key, String def) {
        return readAssetProperties(UserApp.curApp(), ADS_CONSTANT_FILE).getProperty(key, def);
    }

    /**
     * A key/value file of the assets, read once; empty when the game ships none.
     */
    static synchronized Properties readAssetProperties(Context context, String fileName) {
        Properties properties = assetFiles.get(fileName);
        if (properties == null) {
            properties = new Properties();
            try (InputStream in = context.getAssets().open(fileName)) {
                properties.load(new InputStreamReader(in, StandardCharsets.UTF_8));
            } catch (Exception e) {
                // no such file: every key falls back to its default
            }
            assetFiles.put(fileName, properties);
        }
        return properties;
    }
}
