// Stand-in for the app's servers: remote config, AB test, reports and uploads (the network stack).
package standin.base;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.atomic.AtomicLong;

import standin.Area;
import standin.Data;
import standin.Jce;
import standin.Reply;
import standin.Request;
import standin.StandInServer;

/**
 * Routes of the network stack. Data files: config_mob.json (remote config by bssCode),
 * ab_info.json (AB test groups), sts.json (upload token fields, in tag order).
 */
public class BaseArea implements Area {
    /** The bucket that uploads go to; its objects are kept under the server's store dir, served at /upload/. */
    static final String BUCKET = "mvbit-upload";
    private final AtomicLong uploads = new AtomicLong();

    @Override
    public void register(StandInServer server) {
        server.path("/configs/mob", this::config);
        server.php("vfly/ckAbInfo", this::abInfo);
        for (String f : new String[]{"reportPushStatus", "reportShareVideo", "reportVideoPlay", "reportVideoDownload"}) {
            server.wup("mvui", f, call -> {
                server.record(f, call.req.toJson());
                return null;
            });
        }
        server.wup("commui", "reportEvent", call -> {
            server.record("reportEvent", call.req.toJson("sType", "sContent", "tId"));
            return null;
        });
        server.wup("commui", "getSTS", call -> sts(server, call.req.struct(0)));
        server.path("/upload/", request -> object(server, request));
    }

    /** The configs of the asked bssCode; empty when the client already has the current version. */
    private Reply config(Request request) {
        String bssCode = request.param("bssCode");
        JsonObject all = Data.object(getClass(), "config_mob.json");
        JsonObject entry = all.has(bssCode) ? all.getAsJsonObject(bssCode) : new JsonObject();
        long version = entry.has("bssVersion") ? entry.get("bssVersion").getAsLong() : 0L;
        long known = request.intParam("bssVersion", 0);
        JsonObject answer = new JsonObject();
        answer.addProperty("code", bssCode == null ? -1 : 0);
        answer.addProperty("bssCode", bssCode);
        answer.addProperty("bssVersion", version);
        answer.add("configs", known >= version || !entry.has("configs") ? new JsonObject() : entry.get("configs"));
        return Reply.json(answer);
    }

    /** One AB group per device: the guid (header or param) picks it, the first group without one. */
    private Reply abInfo(Request request) {
        JsonArray groups = Data.load(getClass(), "ab_info.json").getAsJsonArray();
        String guid = request.param("guid") != null ? request.param("guid") : request.header("dw-deviceid");
        int index = guid.isEmpty() ? 0 : Math.floorMod(guid.hashCode(), groups.size());
        return Reply.ok(groups.get(index));
    }

    /**
     * Upload credentials for one new object named after the caller's guid. The endpoint is a host
     * name, not an IP, so the OSS client takes it as the bucket's own domain and puts the object
     * at /object-name; the app's host setting brings that host here.
     */
    private Jce sts(StandInServer server, Jce userId) {
        JsonObject rsp = Data.object(getClass(), "sts.json");
        String guid = userId.str(3) == null ? "anon" : userId.str(3);
        rsp.addProperty("sEndpoint", "http://oss.example");
        rsp.addProperty("sFilename", "upload/" + guid + "-" + uploads.incrementAndGet());
        rsp.addProperty("sDomain", server.url());
        rsp.addProperty("sBucketName", BUCKET);
        return Jce.fromJson(rsp);
    }

    /** Stores a PUT object under the store dir and serves it back on GET. */
    private Reply object(StandInServer server, Request request) throws Exception {
        String name = request.path.substring(1);
        File file = new File(new File(server.storeDir, BUCKET), name);
        if ("PUT".equals(request.method) || "POST".equals(request.method)) {
            file.getParentFile().mkdirs();
            Files.write(file.toPath(), request.body);
            server.record("upload", name);
            return new Reply(200, "text/plain", new byte[0]).header("ETag", "\"" + Integer.toHexString(java.util.Arrays.hashCode(request.body)) + "\"");
        }
        if (!file.isFile()) return Reply.status(404, "no object " + name);
        return new Reply(200, "application/octet-stream", Files.readAllBytes(file.toPath()));
    }
}
