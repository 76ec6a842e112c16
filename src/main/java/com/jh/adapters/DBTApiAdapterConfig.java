package com.jh.adapters;

import java.util.HashMap;

/**
 * Platform ids that are served through the API adapter (registered under id 0). This fragment
 * ships no API adapter, so none is listed.
 */
public class DBTApiAdapterConfig {
    private static final HashMap<Integer, String> DBT_API_IDS = new HashMap<>();

    public static String getDbtApiIds(int platId) {
        return DBT_API_IDS.get(platId);
    }
}
