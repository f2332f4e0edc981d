// Stand-in for the app's servers: the channel's referral video feed (feed).
package standin.channel;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import standin.Area;
import standin.Data;
import standin.Reply;
import standin.Request;
import standin.StandInServer;

/**
 * The channel's videos: /agw/zcomm/referralfeed/v1/feedlist pages them (nextid is the offset, -1 at
 * the end; page 0 starts with the video topid when there is one), /agw/zcomm/referralfeed/v1/feed
 * answers one video by id. Answers are {code, msg, data}, code 1 on success. Data file:
 * channel_videos.json; the videos and covers are the feed area's files on this server.
 */
public class ChannelArea implements Area {
    static final int PAGE_SIZE = 6;

    @Override
    public void register(StandInServer server) {
        server.path("/agw/zcomm/referralfeed/v1/feedlist", request -> list(server, request));
        server.path("/agw/zcomm/referralfeed/v1/feed", request -> one(server, request));
    }

    private Reply list(StandInServer server, Request request) {
        long top = parse(request.param("topid"));
        int from = Math.max(0, request.intParam("nextid", 0));
        JsonArray all = new JsonArray();
        JsonObject first = top > 0 ? find(top) : null;
        if (first != null) all.add(first);
        for (JsonElement e : videos()) {
            if (!e.equals(first)) all.add(e);
        }
        JsonArray page = new JsonArray();
        for (int i = from; i < all.size() && page.size() < PAGE_SIZE; i++) page.add(video(server, all.get(i).getAsJsonObject()));
        JsonObject data = new JsonObject();
        data.add("list", page);
        data.addProperty("nextid", from + page.size() < all.size() ? from + page.size() : -1);
        server.record("channelFeedList", from);
        return answer(1, "", data);
    }

    private Reply one(StandInServer server, Request request) {
        JsonObject v = find(parse(request.param("id")));
        return v == null ? answer(-404, "no such video", null) : answer(1, "", video(server, v));
    }

    private static Reply answer(int code, String msg, JsonElement data) {
        JsonObject out = new JsonObject();
        out.addProperty("code", code);
        out.addProperty("msg", msg);
        out.add("data", data);
        return Reply.json(out);
    }

    private JsonArray videos() {
        return Data.load(getClass(), "channel_videos.json").getAsJsonArray();
    }

    private JsonObject find(long id) {
        for (JsonElement e : videos()) {
            if (e.getAsJsonObject().get("id").getAsLong() == id) return e.getAsJsonObject();
        }
        return null;
    }

    /** The video with its cover and file on this server. */
    private static JsonObject video(StandInServer server, JsonObject v) {
        JsonObject out = v.deepCopy();
        long id = v.get("id").getAsLong();
        out.addProperty("coverUrl", server.url() + "/feed/cover/" + id + ".png");
        out.addProperty("videoUrl", server.url() + "/feed/video/" + id + ".mp4");
        return out;
    }

    private static long parse(String value) {
        try {
            return Long.parseLong(value);
        } catch (RuntimeException e) {
            return 0;
        }
    }
}
