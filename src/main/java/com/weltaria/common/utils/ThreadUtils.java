/*
 * Keeps one cached thread pool per name in a static map, so callers passing the same name share
 * threads and callers with different names stay apart.
 */
package com.weltaria.common.utils;

import java.util.HashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Named thread pools: one pool per name, made on first use.
 */
public class ThreadUtils {
    private static final HashMap<String, ThreadUtils> pools = new HashMap<>();
    private final ExecutorService threadPool = Executors.newCachedThreadPool();

    /**
     * Synchronised so that two first callers with the same name cannot each make and store their
     * own pool. No code here removes a pool from the map.
     */
    public static synchronized ThreadUtils getInstance(String name) {
        ThreadUtils pool = pools.get(name);
        if (pool == null) {
            pool = new ThreadUtils();
            pools.put(name, pool);
        }
        return pool;
    }

    public ExecutorService getThreadPool() {
        return threadPool;
    }
}
