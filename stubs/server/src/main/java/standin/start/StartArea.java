// Stand-in for the app's servers: the launch call, the deferred deep link, the Venus model list with its model zips (the start),
// the feedback upload and the signed-in account's icon.
package standin.start;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;

import standin.Area;
import standin.Data;
import standin.Jce;
import standin.Reply;
import standin.Request;
import standin.StandInServer;

/**
 * Routes of the start. Data file: venus_models.json (per model type its version and files). A
 * model zip is built from its type, version and file names, so the list's MD5 matches the zip.
 */
public class StartArea implements Area {
    private static final String ZIP_HOST = "https://venus.example";

    @Override
    public void register(StandInServer server) {
        server.php("venus/modelList", this::modelList);
        server.php("deeplink/deferred", this::deferredDeepLink);
        server.path("/venus/", this::modelZip);
        server.path("/feedback/", request -> feedback(server, request));
        server.path("/avatar/", this::avatar);
        server.wup("vfui", "launch", call -> {
            Jce userId = call.req.struct(0);
            server.record("launch", call.req.str(1)); // the report's SIM operator
            String country = userId == null || userId.str(3) == null || userId.str(3).isEmpty() ? "US" : userId.str(3);
            JsonObject rsp = new JsonObject();
            rsp.addProperty("sCountry", country);
            return Jce.fromJson(rsp);
        });
    }

    /** The deferred deep link of a device (deferred_links.json by guid); an empty list for the others. */
    private Reply deferredDeepLink(Request request) {
        JsonObject links = Data.object(getClass(), "deferred_links.json");
        String guid = request.param("guid");
        JsonObject data = new JsonObject();
        data.add("list", guid != null && links.has(guid) ? links.get(guid) : new JsonArray());
        JsonObject answer = new JsonObject();
        answer.addProperty("code", 0);
        answer.add("data", data);
        return Reply.json(answer);
    }

    /**
     * A feedback zip (part "file"): its feedback.json must carry the MD5 of its data as sign. Kept as a record
     * "feedback": the payload's appId, sign and data with the zip's file names.
     */
    private Reply feedback(StandInServer server, Request request) throws IOException {
        Request.Part part = request.parts.get("file");
        if (part == null || part.filename == null) return Reply.status(400, "no file");
        JsonObject record = new JsonObject();
        JsonArray files = new JsonArray();
        try (ZipInputStream zip = new ZipInputStream(new ByteArrayInputStream(part.bytes))) {
            for (ZipEntry e; (e = zip.getNextEntry()) != null; ) {
                files.add(e.getName());
                if (!e.getName().equals("feedback.json")) continue;
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                byte[] buf = new byte[8192];
                for (int n; (n = zip.read(buf)) > 0; ) bytes.write(buf, 0, n);
                String text = new String(bytes.toByteArray(), StandardCharsets.UTF_8);
                JsonObject payload = new JsonParser().parse(text).getAsJsonObject();
                String data = text.substring(text.indexOf("\"data\":") + 7, text.lastIndexOf('}'));
                if (!md5(data.getBytes(StandardCharsets.UTF_8)).equals(payload.get("sign").getAsString())) {
                    return Reply.status(400, "bad sign");
                }
                payload.entrySet().forEach(p -> record.add(p.getKey(), p.getValue()));
            }
        }
        if (!record.has("data")) return Reply.status(400, "no feedback.json");
        record.add("files", files);
        server.record("feedback", record);
        return Reply.ok(record.get("sign"));
    }

    /** /avatar/<name>.png: a 64 px square in a colour made from the name. */
    private Reply avatar(Request request) throws IOException {
        String name = request.path.substring(request.path.lastIndexOf('/') + 1);
        if (!name.endsWith(".png")) return Reply.status(404, "no such icon");
        BufferedImage image = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
        int rgb = name.hashCode() & 0xffffff;
        for (int y = 0; y < 64; y++) for (int x = 0; x < 64; x++) image.setRGB(x, y, rgb);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(image, "png", png);
        return new Reply(200, "image/png", png.toByteArray());
    }

    private Reply modelList(Request request) throws IOException {
        JsonObject models = Data.object(getClass(), "venus_models.json");
        JsonObject data = new JsonObject();
        for (Map.Entry<String, JsonElement> e : models.entrySet()) {
            String type = e.getKey();
            JsonObject model = e.getValue().getAsJsonObject();
            String version = model.get("version").getAsString();
            JsonObject bean = new JsonObject();
            bean.add("fileList", model.get("files"));
            bean.addProperty("md5", md5(zip(type, version, model.getAsJsonArray("files"))));
            bean.addProperty("version", version);
            bean.addProperty("zipUrl", ZIP_HOST + "/venus/" + type + "-" + version + ".zip");
            JsonArray list = new JsonArray();
            list.add(bean);
            data.add(type, list);
        }
        return Reply.ok(data);
    }

    /** /venus/<type>-<version>.zip of a listed type and version. */
    private Reply modelZip(Request request) throws IOException {
        String name = request.path.substring(request.path.lastIndexOf('/') + 1);
        int dash = name.lastIndexOf('-');
        if (dash <= 0 || !name.endsWith(".zip")) return Reply.status(404, "no such model");
        String type = name.substring(0, dash);
        String version = name.substring(dash + 1, name.length() - 4);
        JsonObject models = Data.object(getClass(), "venus_models.json");
        if (!models.has(type) || !models.getAsJsonObject(type).get("version").getAsString().equals(version)) {
            return Reply.status(404, "no such model");
        }
        return new Reply(200, "application/zip", zip(type, version, models.getAsJsonObject(type).getAsJsonArray("files")));
    }

    private static byte[] zip(String type, String version, JsonArray files) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            for (JsonElement file : files) {
                ZipEntry entry = new ZipEntry(file.getAsString());
                entry.setTime(0L);
                zip.putNextEntry(entry);
                zip.write(("venus model " + type + " " + version + " " + file.getAsString()).getBytes(StandardCharsets.UTF_8));
                zip.closeEntry();
            }
        }
        return bytes.toByteArray();
    }

    private static String md5(byte[] bytes) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(bytes)) hex.append(String.format("%02x", b));
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
