package com.jh.sdk;

import android.text.TextUtils;

import com.jh.utils.DAULogger;
import com.weltaria.common.ContantReader;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Sends the query-string reports to the report server. Its address is the ads constant
 * ReportServer that the game ships; with none set, reports are only logged.
 */
public class DAUConstant {
    public static String PLATFORM_SDK_VERSION = "0.0";
    public static final String REPORT_SERVER_KEY = "ReportServer";

    private static DAUConstant instance;
    private final ExecutorService sender = Executors.newSingleThreadExecutor();

    public static synchronized DAUConstant getInstance() {
        if (instance == null) {
            instance = new DAUConstant();
        }
        return instance;
    }

    /**
     * The parameters as a query string, keys in order, values URL-encoded and null ones left out.
     */
    public String getParam(Map<String, Object> params) {
        StringBuilder builder = new StringBuilder();
        for (Map.Entry<String, Object> item : new TreeMap<>(params).entrySet()) {
            if (item.getValue() == null) {
                continue;
            }
            if (builder.length() > 0) {
                builder.append('&');
            }
            builder.append(item.getKey()).append('=')
                    .append(URLEncoder.encode(String.valueOf(item.getValue()), StandardCharsets.UTF_8));
        }
        return builder.toString();
    }

    /**
     * The game's parameters, to append to a query string.
     */
    public String getGameParam() {
        return "&" + getParam(DAUEventConstant.getInstance().getGameParam());
    }

    public void reportSever(String param) {
        send("/report?" + param, null);
    }

    /**
     * Sends one request to the report server off the calling thread: a GET, or a POST of the JSON
     * body.
     */
    void send(String path, String jsonBody) {
        String server = ContantReader.getAdsContantValueString(REPORT_SERVER_KEY, "");
        if (TextUtils.isEmpty(server)) {
            DAULogger.LogDByDebug("report (no server) " + path + (jsonBody == null ? "" : " " + jsonBody));
            return;
        }
        sender.execute(() -> {
            HttpURLConnection connection = null;
            try {
                connection = (HttpURLConnection) new URL(server + path).openConnection();
                connection.setConnectTimeout(5000);
                connection.setReadTimeout(5000);
                if (jsonBody != null) {
                    connection.setDoOutput(true);
                    connection.setRequestProperty("Content-Type", "application/json");
                    try (OutputStream out = connection.getOutputStream()) {
                        out.write(jsonBody.getBytes(StandardCharsets.UTF_8));
                    }
                }
                DAULogger.LogDByDebug("report " + connection.getResponseCode() + " " + path);
            } catch (Exception e) {
                DAULogger.LogD("report failed " + path + " : " + e);
            } finally {
                if (connection != null) {
                    connection.disconnect();
                }
            }
        });
    }
}
