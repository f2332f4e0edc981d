// Stand-in for the app's servers: the push servers (device token login, account bind and unbind, third-party token and city report, message statistics, offline message pull).
package standin.push;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import standin.Area;
import standin.Reply;
import standin.Request;
import standin.StandInServer;

/**
 * Routes of the push servers. PushLogin gives a device its push token (derived from appid and
 * deviceID, so a device keeps its token); UnRegPushApp unbinds an account from a logged-in token;
 * ReportDeviceInfo keeps a logged-in device's vendor tokens and city; ReportStatistics keeps message
 * statistics rows; pullMsg hands out the messages queued for a device (queued by POST /push/sendMsg {deviceId, msg}).
 */
public class PushArea implements Area {
    private static final long PULL_DELAY_SEC = 60;
    private final Map<String, String> tokens = new ConcurrentHashMap<>();
    private final Map<String, String> accounts = new ConcurrentHashMap<>();
    private final Map<String, JsonArray> offline = new ConcurrentHashMap<>();

    @Override
    public void register(StandInServer server) {
        server.path("/push/PushLogin", request -> {
            JsonObject body = object(request);
            String device = str(body, "deviceID");
            String appid = str(body, "appid");
            JsonObject rsp = new JsonObject();
            if (device.isEmpty() || appid.isEmpty()) {
                rsp.addProperty("resCode", 400);
                return Reply.json(rsp);
            }
            String token = sha1(appid + "/" + device);
            tokens.put(token, device);
            server.record("push.login", body.toString());
            rsp.addProperty("resCode", 200);
            rsp.addProperty("tokenID", token);
            JsonObject policy = new JsonObject();
            policy.addProperty("JiGuangPushSwitch", false);
            rsp.add("ctrlPolicy", policy);
            return Reply.json(rsp);
        });
        server.path("/push/RegPushApp", request -> {
            JsonObject body = object(request);
            JsonObject rsp = new JsonObject();
            String token = str(body, "tokenID");
            if (!tokens.containsKey(token) || str(body, "account").isEmpty()) {
                rsp.addProperty("resCode", 401);
            } else {
                accounts.put(token, str(body, "account"));
                server.record("push.bind", body.toString());
                rsp.addProperty("resCode", 200);
            }
            return Reply.json(rsp);
        });
        server.path("/push/UnRegPushApp", request -> {
            JsonObject body = object(request);
            JsonObject rsp = new JsonObject();
            String token = str(body, "tokenID");
            if (!tokens.containsKey(token)) {
                rsp.addProperty("resCode", 401);
            } else {
                accounts.remove(token, str(body, "account"));
                server.record("push.unbind", body.toString());
                rsp.addProperty("resCode", 200);
            }
            return Reply.json(rsp);
        });
        server.path("/push/ReportDeviceInfo", request -> {
            JsonObject body = object(request);
            JsonObject rsp = new JsonObject();
            if (!tokens.containsKey(str(body, "tokenID")) || !body.has("thirdTokens")) {
                rsp.addProperty("resCode", 401);
            } else {
                server.record("push.deviceinfo", body.toString());
                rsp.addProperty("resCode", 200);
            }
            return Reply.json(rsp);
        });
        server.path("/push/ReportStatistics", request -> {
            JsonObject body = object(request);
            if (!body.has("statistics") || !body.get("statistics").isJsonArray()) return Reply.status(400, "statistics needed");
            for (JsonElement row : body.getAsJsonArray("statistics")) server.record("push.statistics", row.toString());
            JsonObject rsp = new JsonObject();
            rsp.addProperty("resCode", 200);
            return Reply.json(rsp);
        });
        server.path("/push/sendMsg", request -> {
            JsonObject body = object(request);
            String device = str(body, "deviceId");
            if (device.isEmpty() || !body.has("msg")) return Reply.status(400, "deviceId and msg needed");
            offline.computeIfAbsent(device, d -> new JsonArray()).add(body.get("msg"));
            return Reply.json(new JsonObject());
        });
        server.path("/push/pullMsg", request -> {
            String device = request.param("deviceId");
            JsonObject data = new JsonObject();
            JsonArray msgs = device == null ? null : offline.remove(device);
            data.addProperty("delaySec", PULL_DELAY_SEC);
            data.addProperty("msgs", msgs == null ? "" : msgs.toString());
            JsonObject rsp = new JsonObject();
            rsp.addProperty("code", 0);
            rsp.add("data", data);
            return Reply.json(rsp);
        });
    }

    private static JsonObject object(Request request) {
        JsonElement json = request.json();
        return json != null && json.isJsonObject() ? json.getAsJsonObject() : new JsonObject();
    }

    private static String str(JsonObject body, String name) {
        JsonElement e = body.get(name);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    private static String sha1(String text) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA-1").digest(text.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
