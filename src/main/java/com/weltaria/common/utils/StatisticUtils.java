package com.weltaria.common.utils;

import android.util.Log;

import java.util.Arrays;
import java.util.HashMap;

/**
 * Statistics events. The analytics service they go to is not part of this build: each event is
 * logged under the tag DBT-Statistic.
 */
public class StatisticUtils {
    public static void onNewEvent(String eventId, HashMap<String, Object> params, int[] platforms) {
        Log.i("DBT-Statistic", eventId + " " + params + " " + Arrays.toString(platforms));
    }
}
