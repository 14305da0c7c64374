/*
 * Keeps one process-wide, thread-safe map of string keys to string values in memory, reached
 * through a single eagerly created instance.
 */
package com.norrovio.lib;

import java.util.concurrent.ConcurrentHashMap;

/**
 * In-memory values of the running process.
 */
public class LocalCache {

    private static final LocalCache INSTANCE = new LocalCache();
    private final ConcurrentHashMap<String, String> values = new ConcurrentHashMap<>();

    public static LocalCache getInstance() {
        return INSTANCE;
    }

    public void save(String key, String value) {
        values.put(key, value);
    }
}
