/*
 * Hands out cache entries that all read and write one shared in-memory map by key. Every entry
 * made with the same key sees the same value until the process ends.
 */
package com.ai.fly.base.repository;

import android.content.Context;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import cache.CacheFactory;

/** Keeps each response in memory by key, for the life of the process. */
public class DefaultCacheFactory implements CacheFactory {
    private final Map<String, Object> values = new ConcurrentHashMap<>();

    public DefaultCacheFactory(Context context) {
    }

    @Override
    public <T> Entry<T> create(Class<T> type, String key) {
        return new Entry<T>() {
            @Override
            public T read() {
                Object value = values.get(key);
                // A stored value of another type reads as null; for example, a String kept under a
                // key that is read as Integer.
                return type.isInstance(value) ? type.cast(value) : null;
            }

            @Override
            public void write(T value) {
                // Writing null removes the key, because ConcurrentHashMap rejects null values.
                if (value == null) values.remove(key); else values.put(key, value);
            }
        };
    }
}
