// Stand-in for the app's servers: the moment feed's WUP functions on the VF servant and the moments' video files (feed).
package standin.feed;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

import standin.Area;
import standin.Data;
import standin.Jce;
import standin.Reply;
import standin.Request;
import standin.StandInServer;
import standin.Wup;

/**
 * Moments by user, popular, customized and by category, favoured moments, one moment, removal,
 * posting and counts, a user's profile and material records, on the "vfui" servant; a moment's video at /feed/video/{id}.mp4 and its cover
 * at /feed/cover/{id}.png. Data file: moments.json (the moments, in feed order, with their owner,
 * kind, counts and, for an operation ad, the ad) and records.json (the templates each user made videos with, after those posted, newest first). Cursors are offsets; the next one is -1 at the end.
 */
public class FeedArea implements Area {
    static final int PAGE_SIZE = 5;
    private final Set<Long> removed = ConcurrentHashMap.newKeySet();
    private final AtomicLong posted = new AtomicLong(900000);

    @Override
    public void register(StandInServer server) {
        server.wup("vfui", "getMomentList", call -> page(server, call, filter(call.req.num(1), call.req.num(2)), call.req.num(3)));
        server.wup("vfui", "getFavorMomentList", call -> page(server, call, filter(call.req.num(1), -1), call.req.num(2)));
        server.wup("vfui", "getMomentDetail", call -> detail(server, call));
        server.wup("vfui", "removeMoment", call -> {
            long id = call.req.num(1);
            if (find(id) == null) {
                call.code = -1;
                return new Jce().set(0, "no such moment");
            }
            removed.add(id);
            server.record("removeMoment", id);
            return new Jce().set(0, "");
        });
        server.wup("vfui", "postMoment", call -> {
            server.record("postMoment", call.req.toJson("tId", "iType", "sVideoUrl", "sCoverUrl", "iWidth", "iHeight", "sMaterialId", "sMaterialType"));
            return new Jce().set(0, posted.incrementAndGet()).set(1, "");
        });
        server.wup("vfui", "reportMoment", call -> {
            server.record("reportMoment", call.req.toJson("tId", "lMomId", "iOp"));
            return new Jce().set(0, "");
        });
        server.wup("vfui", "getUserInfo", call -> {
            long uid = call.req.num(1);
            Jce base = new Jce().set(0, uid).set(1, "User " + uid).set(2, server.url() + "/feed/cover/" + uid + ".png");
            return new Jce().set(0, new Jce().set(0, base));
        });
        server.wup("vfui", "getMaterialRecordList", call -> records(server, call.req.struct(0).num(0), call.req.num(1)));
        server.wup("vfui", "postMaterialRecord", call -> {
            Object list = call.req.get(1);
            for (Object r : list instanceof List ? (List<?>) list : new ArrayList<>()) {
                JsonObject record = ((Jce) r).toJson("sMatId", "sMatName", "sMatPic", "lMakeTime");
                record.addProperty("lUid", call.req.struct(0).num(0));
                server.record("materialRecord", record);
            }
            return new Jce().set(0, "ok");
        });
        server.path("/feed/video/", request -> file(request, "video/mp4", 4096));
        server.path("/feed/cover/", request -> file(request, "image/png", 256));
    }

    /**
     * The moments a list shows: type 1 a user's own, 2 the popular ones, 3 a user's customized
     * ones, 100 + n the category n; -1 the ones the user favoured.
     */
    private JsonArray filter(long uid, long type) {
        JsonArray out = new JsonArray();
        for (JsonElement e : Data.load(getClass(), "moments.json").getAsJsonArray()) {
            JsonObject m = e.getAsJsonObject();
            if (removed.contains(m.get("lMomId").getAsLong())) continue;
            boolean mine = m.get("lUid").getAsLong() == uid;
            boolean keep;
            if (type == 1) keep = mine && m.get("iWrapType").getAsInt() == 0;
            else if (type == 2) keep = m.get("popular").getAsBoolean();
            else if (type == 3) keep = mine && "custom".equals(m.get("sMaterialType").getAsString());
            else if (type == -1) keep = m.get("favoredBy").getAsJsonArray().contains(new com.google.gson.JsonPrimitive(uid));
            else keep = type >= 100 && m.get("category").getAsLong() == type - 100;
            if (keep) out.add(m);
        }
        return out;
    }

    /** One page from the cursor (an offset): vMomWrap, lNextId. */
    private Jce page(StandInServer server, Wup.Call call, JsonArray all, long cursor) {
        int from = (int) Math.max(0, cursor);
        JsonArray items = new JsonArray();
        for (int i = from; i < all.size() && items.size() < PAGE_SIZE; i++) items.add(moment(server, all.get(i).getAsJsonObject()));
        JsonObject rsp = new JsonObject();
        rsp.add("vMomWrap", items);
        rsp.addProperty("lNextId", from + items.size() < all.size() ? from + items.size() : -1);
        return Jce.fromJson(rsp);
    }

    /** One page of a user's material records (records.json) from the cursor (an offset): vRec, lNextId. */
    private Jce records(StandInServer server, long uid, long cursor) {
        JsonArray all = new JsonArray();
        List<Object> posted = server.records("materialRecord");
        Collections.reverse(posted);
        for (Object e : posted) {
            if (((JsonObject) e).get("lUid").getAsLong() == uid) all.add((JsonObject) e);
        }
        for (JsonElement e : Data.load(getClass(), "records.json").getAsJsonArray()) {
            if (e.getAsJsonObject().get("lUid").getAsLong() == uid) all.add(e);
        }
        int from = (int) Math.max(0, cursor);
        JsonArray items = new JsonArray();
        for (int i = from; i < all.size() && items.size() < PAGE_SIZE; i++) {
            JsonObject r = all.get(i).getAsJsonObject();
            JsonObject item = new JsonObject();
            item.add("sMatId", r.get("sMatId"));
            item.add("sMatName", r.get("sMatName"));
            item.addProperty("sMatPic", server.url() + "/feed/cover/" + r.get("sMatId").getAsString().hashCode() + ".png");
            item.add("lMakeTime", r.get("lMakeTime"));
            items.add(item);
        }
        JsonObject rsp = new JsonObject();
        rsp.add("vRec", items);
        rsp.addProperty("lNextId", from + items.size() < all.size() ? from + items.size() : -1);
        return Jce.fromJson(rsp);
    }

    private Jce detail(StandInServer server, Wup.Call call) {
        JsonObject m = find(call.req.num(1));
        if (m == null || removed.contains(call.req.num(1))) {
            call.code = -2;
            return null;
        }
        JsonObject rsp = new JsonObject();
        rsp.add("tMomWrap", moment(server, m));
        return Jce.fromJson(rsp);
    }

    private JsonObject find(long id) {
        for (JsonElement e : Data.load(getClass(), "moments.json").getAsJsonArray()) {
            if (e.getAsJsonObject().get("lMomId").getAsLong() == id) return e.getAsJsonObject();
        }
        return null;
    }

    /** A MomentWrap, keys in tag order, its video and cover on this server. */
    private static JsonObject moment(StandInServer server, JsonObject m) {
        long id = m.get("lMomId").getAsLong();
        int wrapType = m.get("iWrapType").getAsInt();
        JsonObject out = new JsonObject();
        out.addProperty("lMomId", id);
        out.addProperty("iWrapType", wrapType);
        out.addProperty("lUid", m.get("lUid").getAsLong());
        out.addProperty("sGuid", m.get("sGuid").getAsString());
        out.addProperty("iType", 0);
        if (wrapType == 0) {
            JsonObject video = new JsonObject();
            video.addProperty("sVideoUrl", server.url() + "/feed/video/" + id + ".mp4");
            video.addProperty("sCoverUrl", server.url() + "/feed/cover/" + id + ".png");
            // Every video is reported as 720 by 1280, whatever the moment is. Real moment videos
            // carry their own width and height.
            video.addProperty("iWidth", 720);
            video.addProperty("iHeight", 1280);
            video.addProperty("iDuration", m.get("iDuration").getAsInt());
            out.add("tVideo", video);
        } else {
            out.add("tVideo", JsonNull.INSTANCE);
        }
        if (wrapType == 1) {
            JsonObject ad = m.get("tOperAd").getAsJsonObject().deepCopy();
            JsonObject referral = ad.get("tReferral").getAsJsonObject();
            referral.addProperty("sVideoUrl", server.url() + "/feed/video/" + id + ".mp4");
            ad.addProperty("sCoverUrl", server.url() + "/feed/cover/" + id + ".png");
            out.add("tOperAd", ad);
        } else {
            out.add("tOperAd", JsonNull.INSTANCE);
        }
        out.add("tPlatAd", JsonNull.INSTANCE);
        for (String count : new String[]{"iShareNum", "iDownloadNum", "iCommentNum"}) out.addProperty(count, m.get(count).getAsInt());
        out.addProperty("sMaterialId", m.get("sMaterialId").getAsString());
        out.addProperty("sMaterialType", m.get("sMaterialType").getAsString());
        out.addProperty("iFavorNum", m.get("iFavorNum").getAsInt());
        return out;
    }

    /** /feed/{video|cover}/{id}.ext: bytes that depend on the id, size bytes long. */
    private static Reply file(Request request, String type, int size) {
        String name = request.path.substring(request.path.lastIndexOf('/') + 1);
        long id;
        try {
            id = Long.parseLong(name.substring(0, name.indexOf('.')));
        } catch (RuntimeException e) {
            return Reply.status(404, "no such file");
        }
        byte[] bytes = new byte[size];
        // The body is a byte pattern built from the id (each byte is the low eight bits of id * 31
        // + i), not a playable MP4 or a decodable PNG, even though the reply is labelled video/mp4
        // or image/png. The app's real servers send the moments' actual video and cover files.
        for (int i = 0; i < size; i++) bytes[i] = (byte) (id * 31 + i);
        return new Reply(200, type, bytes);
    }
}
