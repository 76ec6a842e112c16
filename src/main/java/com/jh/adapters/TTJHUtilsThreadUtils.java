package com.jh.adapters;

import com.weltaria.common.utils.ThreadUtils;

/**
 * The thread pool of the TT mediation's custom networks.
 */
public class TTJHUtilsThreadUtils {
    public static void runOnThreadPool(Runnable runnable) {
        ThreadUtils.getInstance("TTJH").getThreadPool().execute(runnable);
    }
}
