/*
 * Hands out cache entries that each keep one JSON file in a json-cache folder under the app cache
 * dir, read and written with Gson. read returns null when the file is missing or cannot be parsed.
 * write creates the folder when needed and drops any write error.
 */
package com.ai.fly.base.repository;

import android.content.Context;

import com.google.gson.Gson;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;
import java.nio.charset.StandardCharsets;

import cache.CacheFactory;

/** Keeps each response as a JSON file named after its key, under the app's cache dir. */
public class JsonCacheFactory implements CacheFactory {
    private final File dir;
    private final Gson gson = new Gson();

    public JsonCacheFactory(Context context) {
        dir = new File(context.getCacheDir(), "json-cache");
    }

    @Override
    public <T> Entry<T> create(Class<T> type, String key) {
        // Every character other than a letter, digit, underscore, dot or dash becomes an
        // underscore; for example, the key "a/b?c" maps to a_b_c.json.
        File file = new File(dir, key.replaceAll("[^A-Za-z0-9_.-]", "_") + ".json");
        return new Entry<T>() {
            @Override
            public T read() {
                if (!file.isFile()) return null;
                try (Reader in = new InputStreamReader(new FileInputStream(file), StandardCharsets.UTF_8)) {
                    return gson.fromJson(in, type);
                } catch (Exception e) {
                    return null;
                }
            }

            @Override
            public void write(T value) {
                // Calling mkdirs on each write covers the case where the folder does not exist
                // yet, such as the first write or after the cache dir is emptied.
                dir.mkdirs();
                try (Writer out = new OutputStreamWriter(new FileOutputStream(file), StandardCharsets.UTF_8)) {
                    gson.toJson(value, out);
                } catch (Exception ignore) {
                    // a response that cannot be kept is fetched again next time
                }
            }
        };
    }
}
