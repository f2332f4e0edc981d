// Stand-in for the app's servers: one HTTP answer.
package standin;

import com.google.gson.Gson;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

/** Status, content type, headers and body of an answer. */
public final class Reply {
    private static final Gson GSON = new Gson();

    public final int status;
    public final String contentType;
    public final byte[] body;
    public final Map<String, String> headers = new HashMap<>();

    public Reply(int status, String contentType, byte[] body) {
        this.status = status;
        this.contentType = contentType;
        this.body = body;
    }

    /** The object (a JsonElement, map or bean) as JSON, status 200. */
    public static Reply json(Object value) {
        return json(200, value);
    }

    public static Reply json(int status, Object value) {
        return new Reply(status, "application/json; charset=utf-8", GSON.toJson(value).getBytes(StandardCharsets.UTF_8));
    }

    /** The usual PHP envelope {code, msg, data}. */
    public static Reply ok(Object data) {
        Map<String, Object> map = StandInServer.errorJson(0, "ok");
        map.put("data", data);
        return json(map);
    }

    public static Reply status(int status, String text) {
        return new Reply(status, "text/plain; charset=utf-8", text.getBytes(StandardCharsets.UTF_8));
    }

    public Reply header(String name, String value) {
        headers.put(name, value);
        return this;
    }
}
