// Stand-in for the app's servers: the template maker's post of a background video and of a template made on it (maker-post).
package standin.maker;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import standin.Area;
import standin.Data;
import standin.Reply;
import standin.Request;
import standin.StandInServer;
import standin.dralavo.DavinciArea;
import standin.templates.TemplatesArea;

/**
 * index.php?r=tmpbg/postBgVideo keeps an uploaded background video (record "bgVideo") and answers
 * its new id; r=tmpbg/postUserMakeEffect keeps a template made on one (or on a video of the category catalog) as a moment of that
 * background (record "tmpbg", read back by the VF servant's getCompositeMom) and answers its moment id, which is also its
 * make id (the moment's sMaterialId). By that id, r=umake/getConfByUmakeId (umake_id) answers the background video and the
 * effects by position of the posted config ("effectItems"), r=umake/getMaterialByUmakeId the template (bi_id) it names (or the
 * template of that id: the make id of a moment made in the template editor).
 */
public class MakerPostArea implements Area {
    private long nextBgVideoId = 500;
    private long nextMomentId = 95000;

    @Override
    public void register(StandInServer server) {
        server.php("tmpbg/postBgVideo", request -> {
            if (isEmpty(request.param("url")) || isEmpty(request.param("cover"))) return refuse(-2, "missing url or cover");
            JsonObject bg = form(request, "url", "cover", "md5", "size", "duration", "width", "height");
            bg.addProperty("bgVideoId", next(true));
            server.record("bgVideo", bg);
            JsonObject data = new JsonObject();
            data.addProperty("bgVideoId", bg.get("bgVideoId").getAsLong());
            return Reply.ok(data);
        });
        server.php("tmpbg/postUserMakeEffect", request -> {
            long bgId = parse(request.param("bg_vid"));
            if (isEmpty(request.param("url")) || bgId <= 0) return refuse(-2, "missing url or bg_vid");
            JsonObject moment = form(request, "config", "bi_id", "min_version", "md5", "size", "width", "height");
            moment.addProperty("lTemplateId", bgId);
            moment.addProperty("lMomId", next(false));
            moment.addProperty("sMaterialId", moment.get("lMomId").getAsString());
            moment.addProperty("lUid", 0);
            moment.addProperty("iDuration", parse(request.param("duration")));
            moment.addProperty("sVideoUrl", request.param("url"));
            moment.addProperty("sCoverUrl", request.param("cover"));
            server.record("tmpbg", moment);
            JsonObject data = new JsonObject();
            data.addProperty("momid", moment.get("lMomId").getAsLong());
            return Reply.ok(data);
        });
        server.php("umake/getConfByUmakeId", request -> {
            JsonObject made = made(server, request.param("umake_id"));
            // a sample moment (standin.dralavo's tmpbg.json) has its catalog background video's id as its make id
            JsonObject bg = made == null ? catalogVideo(server, parse(request.param("umake_id")))
                    : find(server, "bgVideo", "bgVideoId", made.get("lTemplateId").getAsString());
            if (bg == null && made != null) bg = catalogVideo(server, made.get("lTemplateId").getAsLong());
            if (bg == null) return refuse(-404, "no such make id");
            JsonObject video = new JsonObject();
            video.addProperty("id", bg.get("bgVideoId").getAsLong());
            video.add("url", bg.get("url"));
            video.addProperty("duration", parse(bg.has("duration") ? bg.get("duration").getAsString() : null));
            JsonObject data = new JsonObject();
            data.add("bgVideoInfo", video);
            String config = made != null && made.has("config") ? made.get("config").getAsString() : "";
            JsonElement conf = config.isEmpty() ? null : new JsonParser().parse(config);
            if (conf != null && conf.isJsonObject() && conf.getAsJsonObject().has("effectItems")) data.add("effectItems", conf.getAsJsonObject().get("effectItems"));
            return Reply.ok(data);
        });
        server.php("umake/getMaterialByUmakeId", request -> {
            JsonObject made = made(server, request.param("umake_id"));
            // a moment made in the template editor has the template's own id as its make id
            String biId = made == null ? request.param("umake_id") : made.has("bi_id") ? made.get("bi_id").getAsString() : null;
            JsonArray named = biId == null ? new JsonArray() : Data.where(TemplatesArea.items(server), "bi_id", biId);
            return named.size() == 0 ? refuse(-404, "no material for this make id") : Reply.ok(named.get(0));
        });
    }

    /** The template posted with this make id, or null. */
    private static JsonObject made(StandInServer server, String makeId) {
        return makeId == null ? null : find(server, "tmpbg", "sMaterialId", makeId);
    }

    /** The background video of this id in the category catalog (standin.dralavo's tmpbg_videos.json) as a posted one reads, or null. */
    private static JsonObject catalogVideo(StandInServer server, long id) {
        for (JsonElement e : Data.load(DavinciArea.class, "tmpbg_videos.json").getAsJsonArray()) {
            JsonObject c = e.getAsJsonObject();
            long first = c.get("first").getAsLong();
            if (id < first || id >= first + c.get("count").getAsLong()) continue;
            JsonObject video = new JsonObject();
            video.addProperty("bgVideoId", id);
            video.addProperty("url", server.url() + "/davinci/video/" + id + ".mp4");
            video.addProperty("duration", c.get("duration").getAsString());
            return video;
        }
        return null;
    }

    private static JsonObject find(StandInServer server, String kind, String key, String value) {
        for (Object o : server.records(kind)) {
            JsonObject r = (JsonObject) o;
            if (r.has(key) && r.get(key).getAsString().equals(value)) return r;
        }
        return null;
    }

    private synchronized long next(boolean bgVideo) {
        return bgVideo ? nextBgVideoId++ : nextMomentId++;
    }

    private static JsonObject form(Request request, String... keys) {
        JsonObject o = new JsonObject();
        for (String k : keys) if (request.param(k) != null) o.addProperty(k, request.param(k));
        return o;
    }

    private static Reply refuse(int code, String msg) {
        JsonObject answer = new JsonObject();
        answer.addProperty("code", code);
        answer.addProperty("msg", msg);
        return Reply.json(answer);
    }

    private static long parse(String s) {
        try {
            return s == null ? 0 : Long.parseLong(s);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static boolean isEmpty(String s) {
        return s == null || s.isEmpty();
    }
}
