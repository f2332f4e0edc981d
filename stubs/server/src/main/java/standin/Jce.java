// Stand-in for the app's servers: a WUP (Tars/JCE) struct read and written field by field, by tag.
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.qq.tars.protocol.tars.TarsInputStream;
import com.qq.tars.protocol.tars.TarsOutputStream;
import com.qq.tars.protocol.tars.TarsStructBase;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * A struct of any shape: tag to value (Long, Double, String, Boolean, byte[], List, Map, Jce).
 * Data files write a struct as a JSON object whose keys stand in tag order (first key tag 0).
 */
public final class Jce extends TarsStructBase {
    /**
     * Tags are kept as they arrive, any number and of any type, whereas a generated Tars struct
     * has one declared field for each tag. Integers of every width are read as Long, and both
     * float and double as Double.
     */
    public final TreeMap<Integer, Object> fields = new TreeMap<>();

    public Jce set(int tag, Object value) {
        fields.put(tag, value);
        return this;
    }

    public Object get(int tag) {
        return fields.get(tag);
    }

    public String str(int tag) {
        Object v = fields.get(tag);
        return v == null ? null : v.toString();
    }

    public long num(int tag) {
        Object v = fields.get(tag);
        return v instanceof Number ? ((Number) v).longValue() : 0L;
    }

    public Jce struct(int tag) {
        Object v = fields.get(tag);
        return v instanceof Jce ? (Jce) v : new Jce();
    }

    /** Keys in tag order: the i-th key is tag i; a null value leaves its tag out. */
    public static Jce fromJson(JsonObject object) {
        Jce jce = new Jce();
        int tag = 0;
        for (Map.Entry<String, JsonElement> e : object.entrySet()) {
            Object v = value(e.getValue());
            if (v != null) jce.set(tag, v);
            tag++;
        }
        return jce;
    }

    private static Object value(JsonElement e) {
        if (e == null || e.isJsonNull()) return null;
        if (e.isJsonObject()) return fromJson(e.getAsJsonObject());
        if (e.isJsonArray()) {
            List<Object> list = new ArrayList<>();
            for (JsonElement item : (JsonArray) e) list.add(value(item));
            return list;
        }
        JsonPrimitive p = e.getAsJsonPrimitive();
        if (p.isBoolean()) return p.getAsBoolean();
        if (p.isString()) return p.getAsString();
        double d = p.getAsDouble();
        return d == Math.rint(d) && !p.getAsString().contains(".") ? (Object) p.getAsLong() : (Object) d;
    }

    /** The fields as JSON keyed by the given names (by tag when a name is missing). */
    public JsonObject toJson(String... names) {
        JsonObject out = new JsonObject();
        for (Map.Entry<Integer, Object> e : fields.entrySet()) {
            String key = e.getKey() < names.length ? names[e.getKey()] : String.valueOf(e.getKey());
            out.add(key, new com.google.gson.Gson().toJsonTree(e.getValue() instanceof Jce ? ((Jce) e.getValue()).toJson() : e.getValue()));
        }
        return out;
    }

    @Override
    public void writeTo(TarsOutputStream out) {
        for (Map.Entry<Integer, Object> e : fields.entrySet()) out.write(e.getValue(), e.getKey());
    }

    @Override
    public void readFrom(TarsInputStream in) {
        TarsInputStream.HeadData head = new TarsInputStream.HeadData();
        while (in.getBs().hasRemaining()) {
            TarsInputStream.readHead(head, in.getBs().duplicate());
            if (head.type == STRUCT_END) return;
            fields.put(head.tag, read(in, head.type, head.tag));
        }
    }

    private static Object read(TarsInputStream in, byte type, int tag) {
        switch (type) {
            case BYTE: case SHORT: case INT: case LONG: case ZERO_TAG:
                return in.read(0L, tag, true);
            case FLOAT: case DOUBLE:
                return in.read(0d, tag, true);
            case STRING1: case STRING4:
                return in.readString(tag, true);
            case STRUCT_BEGIN:
                return in.read(new Jce(), tag, true);
            case SIMPLE_LIST:
                return in.read(new byte[0], tag, true);
            case LIST: case MAP: {
                in.readHead(new TarsInputStream.HeadData());
                int n = in.read(0, 0, true);
                List<Object> list = new ArrayList<>();
                Map<Object, Object> map = new HashMap<>();
                for (int i = 0; i < n; i++) {
                    Object first = read(in, peek(in), 0);
                    if (type == LIST) list.add(first); else map.put(first, read(in, peek(in), 1));
                }
                return type == LIST ? list : map;
            }
            default:
                throw new IllegalArgumentException("bad JCE type " + type);
        }
    }

    private static byte peek(TarsInputStream in) {
        TarsInputStream.HeadData head = new TarsInputStream.HeadData();
        TarsInputStream.readHead(head, in.getBs().duplicate());
        return head.type;
    }
}
