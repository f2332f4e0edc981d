// Stand-in for the app's servers: the pro editor's effect categories, effect lists, effect packages, fonts and the post of a pro edit (pro).
package standin.pro;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import standin.Area;
import standin.Data;
import standin.Reply;
import standin.Request;
import standin.StandInServer;

/**
 * Routes of the pro editor. Data file: effects.json (the categories, and the effects of each
 * category in list order, each with the files of its package). An effect's package is zipped from
 * its files at /pro/effect/&lt;id&gt;.zip; a font's file is served at /pro/font/&lt;name&gt;.ttf.
 * A post is kept (record "postUserMakeEffect") and answered with a new moment id.
 */
public class ProArea implements Area {
    private long nextMomentId = 9000;

    @Override
    public void register(StandInServer server) {
        server.php("umake/getProEditCate", request -> Reply.ok(data().get("categories")));
        server.php("umake/ProEditEffectsByCate", request -> effects(server, request));
        server.php("vfly/getFontByName", request -> fonts(server, request));
        server.php("umake/postUserMakeEffect", request -> post(server, request));
        server.path("/pro/effect/", request -> zip(request.path.substring("/pro/effect/".length()).replace(".zip", "")));
        server.path("/pro/font/", request -> new Reply(200, "font/ttf", request.path.getBytes(StandardCharsets.UTF_8)));
    }

    private JsonObject data() {
        return Data.object(getClass(), "effects.json");
    }

    /** One page (from 1) of a category's effects, each with its package URL on this server, without its files. */
    private Reply effects(StandInServer server, Request request) {
        int page = Math.max(request.intParam("page", 1), 1);
        int num = Math.max(request.intParam("num", 15), 1);
        JsonArray all = new JsonArray();
        for (JsonElement e : Data.where(data().getAsJsonArray("effects"), "type", request.param("type"))) {
            JsonObject item = e.getAsJsonObject().deepCopy();
            item.remove("files");
            item.addProperty("videoSource", server.url() + "/pro/effect/" + item.get("id").getAsString() + ".zip");
            all.add(item);
        }
        JsonObject list = new JsonObject();
        list.addProperty("totalCount", all.size());
        list.addProperty("totalPageCount", (all.size() + num - 1) / num);
        list.add("list", Data.page(all, page - 1, num));
        return Reply.ok(list);
    }

    /** The file URL of each named font ("|" between names); code -1 for a name the server doesn't have. */
    private Reply fonts(StandInServer server, Request request) {
        JsonArray known = data().getAsJsonArray("fonts");
        JsonArray out = new JsonArray();
        String names = request.param("font_names");
        for (String name : (names == null ? "" : names).split("\\|")) {
            if (name.isEmpty()) continue;
            JsonObject font = new JsonObject();
            font.addProperty("fontName", name);
            boolean has = known.contains(new com.google.gson.JsonPrimitive(name));
            font.addProperty("code", has ? 0 : -1);
            if (has) font.addProperty("fontPath", server.url() + "/pro/font/" + name + ".ttf");
            out.add(font);
        }
        return Reply.ok(out);
    }

    /** Keeps the post's form; refuses one without the video or the material package URL. */
    private Reply post(StandInServer server, Request request) {
        Map<String, String> form = new HashMap<>();
        for (String key : new String[]{"bi_id", "parent_id", "config", "min_version", "url", "cover", "video_source", "md5", "size", "duration", "width", "height"}) {
            String value = request.param(key);
            if (value != null) form.put(key, value);
        }
        if (isEmpty(form.get("url")) || isEmpty(form.get("video_source")) || isEmpty(form.get("bi_id"))) {
            JsonObject answer = new JsonObject();
            answer.addProperty("code", -2);
            answer.addProperty("msg", "missing url, video_source or bi_id");
            return Reply.json(answer);
        }
        server.record("postUserMakeEffect", form);
        JsonObject data = new JsonObject();
        synchronized (this) {
            data.addProperty("momid", nextMomentId++);
        }
        return Reply.ok(data);
    }

    private static boolean isEmpty(String s) {
        return s == null || s.isEmpty();
    }

    /** The package of an effect: its files zipped, JSON values written as JSON text. */
    private Reply zip(String id) throws Exception {
        for (JsonElement e : data().getAsJsonArray("effects")) {
            JsonObject item = e.getAsJsonObject();
            if (!item.get("id").getAsString().equals(id)) continue;
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
                for (Map.Entry<String, JsonElement> f : item.getAsJsonObject("files").entrySet()) {
                    zip.putNextEntry(new ZipEntry(f.getKey()));
                    JsonElement v = f.getValue();
                    zip.write((v.isJsonPrimitive() ? v.getAsString() : v.toString()).getBytes(StandardCharsets.UTF_8));
                    zip.closeEntry();
                }
            }
            return new Reply(200, "application/zip", bytes.toByteArray());
        }
        return Reply.status(404, "no effect " + id);
    }
}
