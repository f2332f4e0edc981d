// Stand-in for the alrebex ad SDK's ad server: unit settings, offers, events, media and landing pages (the ads area).
package standin.alrebex;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import javax.imageio.ImageIO;

import standin.Area;
import standin.Data;
import standin.Reply;
import standin.Request;
import standin.StandInServer;

/**
 * Data file: alrebex_units.json (per ad unit its format, setting and offers). An offer request
 * gets the unit's offers in turn, with a unique id and its media URLs on this server; the media
 * are made from the request (a PNG of one colour, an MP4 header of the offer's length).
 */
public class AlrebexArea implements Area {
    private final Map<String, AtomicInteger> served = new ConcurrentHashMap<>();
    private StandInServer server;

    @Override
    public void register(StandInServer server) {
        this.server = server;
        server.path("/rsdk/settings", this::settings);
        server.path("/rsdk/offer", this::offer);
        server.path("/rsdk/event", this::event);
        server.path("/rsdk/media/", this::media);
        server.path("/rsdk/landing", this::landing);
    }

    private JsonObject units() {
        return Data.object(getClass(), "alrebex_units.json");
    }

    private Reply settings(Request request) {
        JsonArray list = new JsonArray();
        for (Map.Entry<String, JsonElement> unit : units().entrySet()) {
            JsonObject setting = unit.getValue().getAsJsonObject().getAsJsonObject("setting").deepCopy();
            setting.addProperty("unitId", unit.getKey());
            list.add(setting);
        }
        return Reply.ok(list);
    }

    private Reply offer(Request request) {
        String unitId = request.param("unit_id");
        JsonObject units = units();
        if (unitId == null || !units.has(unitId)) {
            JsonObject refused = new JsonObject();
            refused.addProperty("code", 1);
            refused.addProperty("msg", "no such unit: " + unitId);
            return Reply.json(refused);
        }
        JsonObject unit = units.getAsJsonObject(unitId);
        JsonArray offers = unit.getAsJsonArray("offers");
        int n = served.computeIfAbsent(unitId, k -> new AtomicInteger()).getAndIncrement();
        JsonObject offer = offers.get(n % offers.size()).getAsJsonObject().deepCopy();
        String base = "http://" + request.header("host");
        for (String key : offer.keySet()) {
            String value = offer.get(key).isJsonPrimitive() ? offer.get(key).getAsString() : "";
            if (key.endsWith("Url") && value.startsWith("/")) offer.addProperty(key, base + value);
        }
        offer.addProperty("uniqueId", unitId + "-" + offer.get("offerId").getAsString() + "-" + n);
        JsonObject data = new JsonObject();
        data.add("format", unit.get("format"));
        data.add("setting", unit.get("setting"));
        data.add("offer", offer);
        return Reply.ok(data);
    }

    /** Keeps the event (its name and fields) for the tests to read, kind "rsdk-event". */
    private Reply event(Request request) {
        Map<String, String> event = new HashMap<>(request.form);
        event.putAll(request.query);
        server.record("rsdk-event", event);
        return Reply.ok(null);
    }

    private JsonObject findOffer(String key, String value) {
        for (Map.Entry<String, JsonElement> unit : units().entrySet()) {
            for (JsonElement offer : unit.getValue().getAsJsonObject().getAsJsonArray("offers")) {
                JsonElement v = offer.getAsJsonObject().get(key);
                if (v != null && v.getAsString().equals(value)) return offer.getAsJsonObject();
            }
        }
        return null;
    }

    /** /rsdk/media/<name>.png: one colour from the name; <name>.mp4: the header of the offer that names it. */
    private Reply media(Request request) throws IOException {
        String name = request.path.substring(request.path.lastIndexOf('/') + 1);
        if (name.endsWith(".png")) {
            BufferedImage image = new BufferedImage(16, 16, BufferedImage.TYPE_INT_RGB);
            Color color = new Color(name.hashCode() & 0xffffff);
            for (int x = 0; x < 16; x++) for (int y = 0; y < 16; y++) image.setRGB(x, y, color.getRGB());
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write(image, "png", out);
            return new Reply(200, "image/png", out.toByteArray());
        }
        JsonObject offer = name.endsWith(".mp4") ? findOffer("videoUrl", request.path) : null;
        if (offer == null) return Reply.status(404, "no such media");
        return new Reply(200, "video/mp4", mp4(offer.get("videoSeconds").getAsInt(), 1280, 720));
    }

    /** The offer's page: its title and description. */
    private Reply landing(Request request) {
        JsonObject offer = findOffer("offerId", String.valueOf(request.param("offer_id")));
        if (offer == null) return Reply.status(404, "no such offer");
        String title = escape(offer.get("title").getAsString());
        String html = "<html><head><title>" + title + "</title></head><body><h1>" + title + "</h1><p>"
                + escape(offer.get("description").getAsString()) + "</p></body></html>";
        return new Reply(200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    /** An MP4 of boxes ftyp and moov (mvhd, trak/tkhd): the duration and frame size, no samples. */
    static byte[] mp4(int seconds, int width, int height) {
        ByteBuffer mvhd = ByteBuffer.allocate(100);
        // An mvhd of version 0 with timescale 1000, so a 30-second offer gets duration 30000; rate
        // and volume are 1.0, and next_track_ID 2 goes in the last four bytes. The matrix stays
        // all zero here, whereas encoders usually write the identity matrix, and there is no mdat
        // with samples.
        mvhd.putInt(0).putInt(0).putInt(0).putInt(1000).putInt(seconds * 1000).putInt(0x00010000).putShort((short) 0x0100);
        mvhd.position(96);
        mvhd.putInt(2);
        ByteBuffer tkhd = ByteBuffer.allocate(84);
        tkhd.putInt(3).putInt(0).putInt(0).putInt(1).putInt(0).putInt(seconds * 1000);
        tkhd.position(76);
        tkhd.putInt(width << 16).putInt(height << 16);
        byte[] trak = box("trak", box("tkhd", tkhd.array()));
        byte[] moov = box("moov", concat(box("mvhd", mvhd.array()), trak));
        byte[] ftyp = box("ftyp", "isom\0\0\2\0isommp41".getBytes(StandardCharsets.ISO_8859_1));
        return concat(ftyp, moov);
    }

    private static byte[] box(String type, byte[] payload) {
        return ByteBuffer.allocate(8 + payload.length).putInt(8 + payload.length)
                .put(type.getBytes(StandardCharsets.ISO_8859_1)).put(payload).array();
    }

    private static byte[] concat(byte[] a, byte[] b) {
        return ByteBuffer.allocate(a.length + b.length).put(a).put(b).array();
    }
}
