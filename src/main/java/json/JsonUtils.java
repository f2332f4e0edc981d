/*
 * Converts objects to and from JSON with one Gson that every caller shares. Gson instances are
 * thread-safe, so concurrent calls need no locking.
 */
package json;

import com.google.gson.Gson;

import java.lang.reflect.Type;

/** JSON to and from objects, with one shared Gson. */
public final class JsonUtils {
    private static final Gson GSON = new Gson();

    private JsonUtils() {
    }

    public static String toJson(Object value) {
        return GSON.toJson(value);
    }

    public static <T> T fromJson(String json, Class<T> type) {
        return GSON.fromJson(json, type);
    }

    /**
     * Takes a Type so that generic targets, such as a list of some class, keep their element type.
     */
    public static <T> T fromJson(String json, Type type) {
        return GSON.fromJson(json, type);
    }
}
