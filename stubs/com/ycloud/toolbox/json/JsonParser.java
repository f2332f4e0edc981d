// Stand-in for the ycloud media SDK (not served): its JSON helper, on Gson.
package com.ycloud.toolbox.json;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;

import java.util.ArrayList;
import java.util.List;

public final class JsonParser {
    private static final Gson GSON = new Gson();

    private JsonParser() {
    }

    /** Each element of the array as a T; a null array gives an empty list. */
    public static <T> List<T> fromJsonArray(JsonArray array, Class<T> clazz) {
        List<T> list = new ArrayList<>();
        if (array != null) {
            for (JsonElement e : array) {
                list.add(GSON.fromJson(e, clazz));
            }
        }
        return list;
    }
}
