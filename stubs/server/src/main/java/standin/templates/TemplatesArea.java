// Stand-in for the app's servers: the home templates, a template by id, its package, and the making reports (templates, issue 6).
package standin.templates;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.ByteArrayOutputStream;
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
        for (String route : new String[]{"reportMakeMaterial", "reportMaterialMakeDetail", "reportSourceDownload"}) {
            server.php("vfly/" + route, request -> {
                server.record(route, request.query);
                return Reply.ok(null);
            });
        }
        server.path("/tpl/", request -> zip(request.path.substring(5).replace(".zip", "")));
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
    private JsonArray items(StandInServer server) {
        JsonArray out = new JsonArray();
        for (JsonElement e : Data.load(getClass(), "materials.json").getAsJsonArray()) {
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
