// Stand-in for the app's servers: reads the JSON data files that sit beside an area's class.
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

/** Data files of an area, and paging over their lists. */
public final class Data {
    private Data() {
    }

    /** The file {@code name} beside {@code anchor}'s class, parsed afresh on each call. */
    public static JsonElement load(Class<?> anchor, String name) {
        try (InputStream in = anchor.getResourceAsStream(name)) {
            if (in == null) throw new IllegalArgumentException("no data file " + name + " beside " + anchor.getName());
            return new JsonParser().parse(new InputStreamReader(in, StandardCharsets.UTF_8));
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    public static JsonObject object(Class<?> anchor, String name) {
        return load(anchor, name).getAsJsonObject();
    }

    /** Items [page*size, page*size+size) of a list (page counted from 0). */
    public static JsonArray page(JsonArray all, int page, int size) {
        JsonArray out = new JsonArray();
        for (int i = Math.max(page, 0) * size; i < all.size() && out.size() < size; i++) out.add(all.get(i));
        return out;
    }

    /** The items whose field {@code key} equals {@code value} (all items when value is null). */
    public static JsonArray where(JsonArray all, String key, String value) {
        JsonArray out = new JsonArray();
        for (JsonElement e : all) {
            JsonElement v = e.getAsJsonObject().get(key);
            if (value == null || (v != null && value.equals(v.getAsString()))) out.add(e);
        }
        return out;
    }
}
