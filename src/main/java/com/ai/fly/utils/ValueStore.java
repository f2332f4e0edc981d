/*
 * Keeps a global static map from string keys to objects for the whole process.
 */
package com.ai.fly.utils;

import java.util.HashMap;

/**
 * 全局静态键值存储
 */
public class ValueStore {

    public static HashMap<String, Object> store = new HashMap<>();

    public static void put(String key, Object value) {
        store.put(key, value);
    }

    public static <T> T get(String key) {
        // A missing key returns null. A stored value of another type fails with ClassCastException
        // where the caller assigns it.
        return (T)store.get(key);
    }

    public static void remove(String key) {
        store.remove(key);
    }
}
