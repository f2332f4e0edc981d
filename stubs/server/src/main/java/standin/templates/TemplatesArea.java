// Stand-in for the app's servers: the home templates, a template by id, its package, the making and sharing reports, and
// the image server's style transfer (upload, make, poll) of the image inputs (templates).
package standin.templates;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.concurrent.ConcurrentHashMap;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import standin.Area;
import standin.Data;
import standin.Reply;
import standin.Request;
import standin.StandInServer;

/**
 * Routes of the templates. Data files: materials.json (the templates in list order, each with its
 * category and the files of its package), banner_cate.json (home banners and categories).
 * A template's package is zipped from its files on each request, at /tpl/&lt;bi_id&gt;.zip.
 */
public class TemplatesArea implements Area {

    @Override
    public void register(StandInServer server) {
        server.php("vfly/getMaterialList", request -> list(server, request));
        server.php("vfly/getBannerCate", request -> Reply.json(envelope(Data.object(getClass(), "banner_cate.json"))));
        server.php("vfly/getMaterialById", request -> Reply.ok(byId(server, request.param("bi_id"))));
        server.php("vfly/getNewUserTop4", request -> Reply.ok(Data.page(items(server), 0, 4)));
        for (String route : new String[]{"reportMakeMaterial", "reportMaterialMakeDetail", "reportSourceDownload", "reportShareMaterial"}) {
            server.php("vfly/" + route, request -> {
                server.record(route, request.query);
                return Reply.ok(null);
            });
        }
        server.path("/tpl/", request -> zip(request.path.substring(5).replace(".zip", "")));
        server.php("image/upload", request -> upload(server, request));
        server.php("image/make", request -> make(server, request));
        server.php("image/query", request -> query(server, request));
        server.path("/ai/file/", request -> {
            File file = new File(new File(server.storeDir, "ai"), new File(request.path.substring(9)).getName());
            return file.isFile() ? new Reply(200, "image/png", Files.readAllBytes(file.toPath())) : Reply.status(404, "no file");
        });
    }

    /** Style jobs by token: the uploaded file's name, and how many polls it has had. */
    private final Map<String, String[]> jobs = new ConcurrentHashMap<>();

    /** Keeps the uploaded "file" part; answers its URL on this server. */
    private Reply upload(StandInServer server, Request request) throws Exception {
        return keep(server, request.parts.get("file"), "image", "image/upload");
    }

    /** Keeps an uploaded part under ai/, recorded under the route's name; answers its URL on this server. */
    static Reply keep(StandInServer server, Request.Part part, String fallback, String route) throws Exception {
        if (part == null || part.bytes.length == 0) return Reply.json(answer(-1, "no file", null));
        File dir = new File(server.storeDir, "ai");
        dir.mkdirs();
        String name = System.nanoTime() + "_" + new File(part.filename == null ? fallback : part.filename).getName();
        Files.write(new File(dir, name).toPath(), part.bytes);
        server.record(route, name);
        JsonObject data = new JsonObject();
        data.addProperty("url", server.url() + "/ai/file/" + name);
        return Reply.json(answer(0, "ok", data));
    }

    /** Starts a style job on an uploaded image of this server. */
    private Reply make(StandInServer server, Request request) {
        String url = request.param("url");
        String style = request.param("style");
        if (url == null || !url.contains("/ai/file/") || style == null || style.isEmpty()) return Reply.json(answer(-1, "bad request", null));
        String token = "job" + jobs.size() + "_" + style;
        jobs.put(token, new String[]{url.substring(url.indexOf("/ai/file/") + 9), "0", style});
        server.record("image/make", token);
        JsonObject data = new JsonObject();
        data.addProperty("token", token);
        return Reply.json(answer(0, "ok", data));
    }

    /**
     * A job's state: still making (code 0) on its first poll, then made (code 1) with the URL of
     * its result (the styled copy of the upload; no styling is computed here).
     */
    private Reply query(StandInServer server, Request request) throws Exception {
        String token = request.param("token");
        String[] job = token == null ? null : jobs.get(token);
        server.record("image/query", token);
        JsonObject data = new JsonObject();
        if (job == null) {
            data.addProperty("code", -2);
            return Reply.json(answer(0, "ok", data));
        }
        int polls = Integer.parseInt(job[1]) + 1;
        job[1] = String.valueOf(polls);
        if (polls < 2) {
            data.addProperty("code", 0);
        } else {
            File dir = new File(server.storeDir, "ai");
            String result = job[2] + "_" + job[0];
            Files.copy(new File(dir, job[0]).toPath(), new File(dir, result).toPath(), StandardCopyOption.REPLACE_EXISTING);
            data.addProperty("code", 1);
            data.addProperty("url", server.url() + "/ai/file/" + result);
        }
        return Reply.json(answer(0, "ok", data));
    }

    static JsonObject answer(int code, String msg, JsonElement data) {
        JsonObject answer = new JsonObject();
        answer.addProperty("code", code);
        answer.addProperty("msg", msg);
        if (data != null) answer.add("data", data);
        return answer;
    }

    /** One page (from 1) of the templates of a category (all when none is asked). */
    private Reply list(StandInServer server, Request request) {
        int page = Math.max(request.intParam("page", 1), 1);
        int num = Math.max(request.intParam("num", 10), 1);
        JsonArray all = Data.where(items(server), "cate", request.param("cate"));
        JsonObject data = new JsonObject();
        data.add("list", Data.page(all, page - 1, num));
        data.addProperty("totalPage", (all.size() + num - 1) / num);
        return Reply.json(envelope(data));
    }

    /** The templates with their package URL on this server, without their files. */
    public static JsonArray items(StandInServer server) {
        JsonArray out = new JsonArray();
        for (JsonElement e : Data.load(TemplatesArea.class, "materials.json").getAsJsonArray()) {
            JsonObject item = e.getAsJsonObject().deepCopy();
            item.remove("files");
            item.addProperty("bi_url", server.url() + "/tpl/" + item.get("bi_id").getAsString() + ".zip");
            out.add(item);
        }
        return out;
    }

    private JsonArray byId(StandInServer server, String biId) {
        return Data.where(items(server), "bi_id", biId == null ? "" : biId);
    }

    /** The package of a template: its files zipped, JSON values written as JSON text. */
    private Reply zip(String biId) throws Exception {
        for (JsonElement e : Data.load(getClass(), "materials.json").getAsJsonArray()) {
            JsonObject item = e.getAsJsonObject();
            if (!item.get("bi_id").getAsString().equals(biId)) continue;
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
                for (Map.Entry<String, JsonElement> f : item.getAsJsonObject("files").entrySet()) {
                    zip.putNextEntry(new ZipEntry(f.getKey()));
                    JsonElement v = f.getValue();
                    String text = v.isJsonPrimitive() ? v.getAsString() : v.toString();
                    zip.write(text.getBytes(StandardCharsets.UTF_8));
                    zip.closeEntry();
                }
            }
            return new Reply(200, "application/zip", bytes.toByteArray());
        }
        return Reply.status(404, "no template " + biId);
    }

    private static JsonObject envelope(JsonElement data) {
        JsonObject answer = new JsonObject();
        answer.addProperty("code", 0);
        answer.addProperty("msg", "ok");
        answer.add("data", data);
        return answer;
    }
}
