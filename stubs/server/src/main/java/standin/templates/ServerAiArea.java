// Stand-in for the app's AI server of the template inputs (ServerApiRepositoryImpl): a signed file
// upload, a signed job request by its AI type, and the poll of the job by its token.
package standin.templates;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import standin.Area;
import standin.Reply;
import standin.Request;
import standin.StandInServer;

/**
 * Routes: index/uploadFile (multipart "upload"), ai/&lt;type&gt; (its input params as JSON in "data") and
 * ai/query (token). A request is refused unless its sign is the HMAC-SHA256 of its route, OS header and
 * timestamp under the app's placeholder key. The jobs: "title" gives each text param in title case, and
 * each file param's URL back (no image work is done here). Uploads are served at /ai/file/ (TemplatesArea).
 */
public class ServerAiArea implements Area {
    private static final String KEY = "mvbit-sign-key";
    private static final String[] TYPES = {"title"};

    /** A job's output params by token. */
    private final Map<String, JsonArray> jobs = new ConcurrentHashMap<>();

    @Override
    public void register(StandInServer server) {
        server.php("index/uploadFile", request -> upload(server, request));
        for (String type : TYPES) server.php("ai/" + type, request -> make(server, request, type));
        server.php("ai/query", request -> {
            JsonArray params = jobs.get(String.valueOf(request.param("token")));
            if (params == null) return Reply.json(TemplatesArea.answer(-2, "no job", null));
            JsonObject output = new JsonObject();
            output.add("params", params);
            JsonObject data = new JsonObject();
            data.addProperty("status", 1);
            data.add("output", output);
            return Reply.json(TemplatesArea.answer(0, "ok", data));
        });
    }

    private Reply upload(StandInServer server, Request request) throws Exception {
        if (!signed(request)) return Reply.json(TemplatesArea.answer(-3, "bad sign", null));
        return TemplatesArea.keep(server, request.parts.get("upload"), "file", "index/uploadFile");
    }

    private Reply make(StandInServer server, Request request, String type) {
        if (!signed(request)) return Reply.json(TemplatesArea.answer(-3, "bad sign", null));
        JsonArray out = new JsonArray();
        JsonObject cfg = new JsonParser().parse(String.valueOf(request.param("data"))).getAsJsonObject();
        for (JsonElement e : cfg.getAsJsonArray("params")) {
            JsonObject in = e.getAsJsonObject();
            boolean file = "file".equalsIgnoreCase(in.get("type").getAsString());
            JsonElement value = in.get(file ? "remote_url" : "content");
            if (value == null || value.isJsonNull()) return Reply.json(TemplatesArea.answer(-1, "no " + in.get("name"), null));
            JsonObject result = new JsonObject();
            result.add("name", in.get("name"));
            result.addProperty("make_code", 0);
            result.addProperty("content", file ? value.getAsString() : title(value.getAsString()));
            out.add(result);
        }
        String token = type + "_" + jobs.size();
        jobs.put(token, out);
        server.record("ai/" + type, token);
        JsonObject data = new JsonObject();
        data.addProperty("token", token);
        return Reply.json(TemplatesArea.answer(0, "ok", data));
    }

    private static String title(String text) {
        StringBuilder out = new StringBuilder();
        for (String word : text.split(" ", -1)) {
            if (out.length() > 0) out.append(' ');
            out.append(word.isEmpty() ? word : word.substring(0, 1).toUpperCase(Locale.ROOT) + word.substring(1));
        }
        return out.toString();
    }

    private static boolean signed(Request request) {
        String os = request.header("dw-os").isEmpty() ? "adr" : request.header("dw-os");
        String content = "route:" + request.param("r") + "&call_from:" + os.toLowerCase(Locale.ROOT)
                + "&content:" + request.param("timestamp");
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(KEY.getBytes("UTF-8"), "HmacSHA256"));
            StringBuilder hex = new StringBuilder();
            for (byte b : mac.doFinal(content.getBytes("UTF-8"))) hex.append(String.format("%02x", b));
            return hex.toString().equals(request.param("sign"));
        } catch (Exception e) {
            return false;
        }
    }
}
