// Stand-in for the app's servers: the music store's WUP functions and its music files (the music area).
package standin.music;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicLong;

import standin.Area;
import standin.Data;
import standin.Jce;
import standin.Reply;
import standin.Request;
import standin.StandInServer;
import standin.Wup;

/**
 * Music categories, category pages, search and posts on the "commui" servant; the music files
 * (a WAV tone as long as the music) and their beat configs under /music/. Data files:
 * music_menu.json (categories), music_list.json (the store's music; category 0 lists all).
 */
public class MusicArea implements Area {
    static final int PAGE_SIZE = 10;
    private static final int RATE = 8000;
    private final AtomicLong posted = new AtomicLong(100000);

    @Override
    public void register(StandInServer server) {
        server.wup("commui", "getMusicMenu", call -> {
            JsonObject rsp = new JsonObject();
            rsp.add("vMenu", Data.load(getClass(), "music_menu.json"));
            return Jce.fromJson(rsp);
        });
        server.wup("commui", "getMusicList", call -> list(server, call));
        server.wup("commui", "searchMusic", call -> search(server, call));
        server.wup("commui", "postMusic", call -> {
            server.record("postMusic", call.req.toJson("tId", "sName", "sSinger", "sMusicUrl", "iDuration", "sPicUrl"));
            return new Jce().set(0, posted.incrementAndGet());
        });
        server.path("/music/file/", this::file);
        server.path("/music/beat/", this::beat);
    }

    /** One page of a category (0: all) from the cursor, an offset; the next cursor is -1 at the end. */
    private Jce list(StandInServer server, Wup.Call call) {
        long type = call.req.num(1);
        int from = (int) Math.max(0, call.req.num(2));
        JsonArray all = Data.load(getClass(), "music_list.json").getAsJsonArray();
        JsonArray matching = type == 0 ? all : Data.where(all, "iType", String.valueOf(type));
        JsonArray page = new JsonArray();
        for (int i = from; i < matching.size() && page.size() < PAGE_SIZE; i++) {
            page.add(music(server, matching.get(i).getAsJsonObject()));
        }
        JsonObject rsp = new JsonObject();
        rsp.add("vMusic", page);
        rsp.addProperty("lNextId", from + page.size() < matching.size() ? from + page.size() : -1);
        return Jce.fromJson(rsp);
    }

    /** The music whose name or singer holds the keyword, in one page; an empty keyword is refused. */
    private Jce search(StandInServer server, Wup.Call call) {
        String keyword = call.req.str(1) == null ? "" : call.req.str(1).trim().toLowerCase(Locale.ROOT);
        if (keyword.isEmpty()) {
            call.code = -1;
            return null;
        }
        JsonArray found = new JsonArray();
        for (JsonElement e : Data.load(getClass(), "music_list.json").getAsJsonArray()) {
            JsonObject m = e.getAsJsonObject();
            if ((m.get("sName").getAsString() + " " + m.get("sSinger").getAsString()).toLowerCase(Locale.ROOT).contains(keyword)) {
                found.add(music(server, m));
            }
        }
        JsonObject rsp = new JsonObject();
        rsp.add("vMusic", found);
        rsp.addProperty("lNextId", -1);
        return Jce.fromJson(rsp);
    }

    /** A Music struct, keys in tag order, its file URLs on this server. */
    private static JsonObject music(StandInServer server, JsonObject m) {
        long id = m.get("lId").getAsLong();
        int duration = m.get("iDuration").getAsInt();
        JsonObject out = new JsonObject();
        out.addProperty("lId", id);
        out.addProperty("sName", m.get("sName").getAsString());
        out.addProperty("sSinger", m.get("sSinger").getAsString());
        out.addProperty("sMusicUrl", server.url() + "/music/file/" + id + "_" + duration + ".wav");
        out.addProperty("iSize", 44 + duration * RATE * 2);
        out.addProperty("sMD5", "");
        out.addProperty("sPicUrl", "");
        out.addProperty("iDuration", duration);
        out.addProperty("sSpectrum", server.url() + "/music/beat/" + id + "_" + duration + ".json");
        out.addProperty("sSpectrumMD5", "");
        out.addProperty("sLyricUrl", "");
        return out;
    }

    /** /music/file/{id}_{seconds}.wav: 8 kHz mono 16-bit, a tone whose pitch follows the id. */
    private Reply file(Request request) {
        long[] idAndSeconds = parse(request.path, ".wav");
        if (idAndSeconds == null) return Reply.status(404, "no such music");
        int samples = (int) idAndSeconds[1] * RATE;
        ByteBuffer b = ByteBuffer.allocate(44 + samples * 2).order(ByteOrder.LITTLE_ENDIAN);
        b.put("RIFF".getBytes()).putInt(36 + samples * 2).put("WAVE".getBytes());
        b.put("fmt ".getBytes()).putInt(16).putShort((short) 1).putShort((short) 1).putInt(RATE).putInt(RATE * 2)
                .putShort((short) 2).putShort((short) 16);
        b.put("data".getBytes()).putInt(samples * 2);
        double hz = 220 + 20 * (idAndSeconds[0] % 20);
        for (int i = 0; i < samples; i++) b.putShort((short) (8000 * Math.sin(2 * Math.PI * hz * i / RATE)));
        return new Reply(200, "audio/wav", b.array());
    }

    /** /music/beat/{id}_{seconds}.json: a beat each second and a level curve, as the clip dialog reads them. */
    private Reply beat(Request request) {
        long[] idAndSeconds = parse(request.path, ".json");
        if (idAndSeconds == null) return Reply.status(404, "no such beat config");
        JsonArray beats = new JsonArray();
        JsonArray pcm = new JsonArray();
        for (int s = 0; s < idAndSeconds[1]; s++) {
            JsonObject beat = new JsonObject();
            beat.addProperty("time", s * 1000);
            beat.addProperty("quality", 1.0);
            beats.add(beat);
            JsonObject level = new JsonObject();
            level.addProperty("time", s * 1000);
            level.addProperty("value", 0.3 + 0.7 * Math.abs(Math.sin(s + idAndSeconds[0])));
            pcm.add(level);
        }
        JsonObject config = new JsonObject();
        config.add("beatList", beats);
        config.add("pcmList", pcm);
        return new Reply(200, "application/json", config.toString().getBytes());
    }

    private static long[] parse(String path, String suffix) {
        String name = path.substring(path.lastIndexOf('/') + 1);
        if (!name.endsWith(suffix) || !name.contains("_")) return null;
        try {
            String[] parts = name.substring(0, name.length() - suffix.length()).split("_");
            long seconds = Long.parseLong(parts[1]);
            return seconds > 0 && seconds <= 600 ? new long[]{Long.parseLong(parts[0]), seconds} : null;
        } catch (NumberFormatException e) {
            return null;
        }
    }
}
