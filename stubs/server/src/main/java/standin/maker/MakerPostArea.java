// Stand-in for the app's servers: the template maker's post of a background video and of a template made on it (maker-post, issue 9).
package standin.maker;

import com.google.gson.JsonObject;

import standin.Area;
import standin.Reply;
import standin.Request;
import standin.StandInServer;

/**
 * index.php?r=tmpbg/postBgVideo keeps an uploaded background video (record "bgVideo") and answers
 * its new id; r=tmpbg/postUserMakeEffect keeps a template made on one as a moment of that
 * background (record "tmpbg", read back by the VF servant's getCompositeMom) and answers its moment id.
 */
public class MakerPostArea implements Area {
    private long nextBgVideoId = 500;
    private long nextMomentId = 95000;

    @Override
    public void register(StandInServer server) {
        server.php("tmpbg/postBgVideo", request -> {
            if (isEmpty(request.param("url")) || isEmpty(request.param("cover"))) return refuse("missing url or cover");
            JsonObject bg = form(request, "url", "cover", "md5", "size", "duration", "width", "height");
            bg.addProperty("bgVideoId", next(true));
            server.record("bgVideo", bg);
            JsonObject data = new JsonObject();
            data.addProperty("bgVideoId", bg.get("bgVideoId").getAsLong());
            return Reply.ok(data);
        });
        server.php("tmpbg/postUserMakeEffect", request -> {
            long bgId = parse(request.param("bg_vid"));
            if (isEmpty(request.param("url")) || bgId <= 0) return refuse("missing url or bg_vid");
            JsonObject moment = form(request, "config", "min_version", "md5", "size", "width", "height");
            moment.addProperty("lTemplateId", bgId);
            moment.addProperty("lMomId", next(false));
            moment.addProperty("lUid", 0);
            moment.addProperty("iDuration", parse(request.param("duration")));
            moment.addProperty("sVideoUrl", request.param("url"));
            moment.addProperty("sCoverUrl", request.param("cover"));
            server.record("tmpbg", moment);
            JsonObject data = new JsonObject();
            data.addProperty("momid", moment.get("lMomId").getAsLong());
            return Reply.ok(data);
        });
    }

    private synchronized long next(boolean bgVideo) {
        return bgVideo ? nextBgVideoId++ : nextMomentId++;
    }

    private static JsonObject form(Request request, String... keys) {
        JsonObject o = new JsonObject();
        for (String k : keys) if (request.param(k) != null) o.addProperty(k, request.param(k));
        return o;
    }

    private static Reply refuse(String msg) {
        JsonObject answer = new JsonObject();
        answer.addProperty("code", -2);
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
