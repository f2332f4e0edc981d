// Stand-in for the app's servers: the photo editor's resource routes (commom/apiCustom.php) and their pictures (dralavo).
package standin.dralavo;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;

import javax.imageio.ImageIO;

import standin.Area;
import standin.Data;
import standin.Jce;
import standin.Reply;
import standin.Request;
import standin.StandInServer;

/**
 * Routes of the photo editor. Data file: davinci.json (the background and sticker categories, and
 * the backgrounds and stickers of each). funcName picks the answer: getCustomCate (the categories),
 * getCustomPicByType and getStickerByType (a page of num items of a type, pages from 1). The
 * pictures are drawn from their id at /davinci/img/{bg,mask,cover,sticker}_ID.png. The online
 * gallery (gallery.json): index.php?r=imglib/getCate and r=imglib/getList (type, page, num). The
 * template maker: the VF servant's getCompositeMom (tmpbg.json); the effect panel's lists umake/getEffectListByCate (type, page,
 * num; tmeffects.json: a category's effect ids, from first, count of them, and the font of their text) and each effect's
 * zip at /tmaker/effect/ID.zip; the background videos' categories (r=tmpbg/getBgVideoCate) and a page of a category's
 * videos (r=tmpbg/getBgVideoByCate: category, page; tmpbg_videos.json: ids first..first+count-1 of each category).
 */
public class DavinciArea implements Area {

    private static final String IMG = "http://resource.example/davinci/img/";

    @Override
    public void register(StandInServer server) {
        server.path("/commom/apiCustom.php", this::api);
        server.path("/davinci/img/", this::image);
        server.php("imglib/getCate", request -> cate());
        server.php("imglib/getList", this::gallery);
        server.path("/davinci/video/", this::video);
        server.php("umake/getEffectListByCate", request -> effects(server, request));
        server.path("/tmaker/effect/", this::effectZip);
        server.php("tmpbg/getBgVideoCate", request -> bgCategories());
        server.php("tmpbg/getBgVideoByCate", request -> bgVideos(server, request));
        server.wup("vfui", "getCompositeMom", call -> compositeMoments(server, call.req.num(1), call.req.num(2)));
    }

    /** How many moments a page of getCompositeMom holds. */
    private static final int COMPOSITE_PAGE = 2;

    /**
     * The moments made with the background template lId (tmpbg.json), a page from the cursor lNextId
     * (an offset; -1 after the last page), each a MomentWrap whose video and cover are on this server.
     */
    private Jce compositeMoments(StandInServer server, long templateId, long cursor) {
        JsonArray all = Data.where(Data.load(getClass(), "tmpbg.json").getAsJsonArray(), "lTemplateId", String.valueOf(templateId));
        for (Object posted : server.records("tmpbg")) { // the templates posted on this background (standin.maker.MakerPostArea)
            if (((JsonObject) posted).get("lTemplateId").getAsLong() == templateId) all.add((JsonObject) posted);
        }
        int from = (int) Math.max(0, cursor);
        JsonArray items = new JsonArray();
        for (int i = from; i < all.size() && items.size() < COMPOSITE_PAGE; i++) {
            JsonObject m = all.get(i).getAsJsonObject();
            long id = m.get("lMomId").getAsLong();
            JsonObject video = new JsonObject();
            video.addProperty("sVideoUrl", m.has("sVideoUrl") ? m.get("sVideoUrl").getAsString() : server.url() + "/davinci/video/" + id + ".mp4");
            video.addProperty("sCoverUrl", m.has("sCoverUrl") ? m.get("sCoverUrl").getAsString() : IMG + "cover_" + id + ".png");
            video.addProperty("iWidth", 720);
            video.addProperty("iHeight", 1280);
            video.addProperty("iDuration", m.get("iDuration").getAsInt());
            JsonObject wrap = new JsonObject();
            wrap.addProperty("lMomId", id);
            wrap.addProperty("iWrapType", 0);
            wrap.addProperty("lUid", m.get("lUid").getAsLong());
            wrap.addProperty("sGuid", "guid-" + id);
            wrap.addProperty("iType", 0);
            wrap.add("tVideo", video);
            wrap.add("tOperAd", JsonNull.INSTANCE);
            wrap.add("tPlatAd", JsonNull.INSTANCE);
            for (String count : new String[]{"iShareNum", "iDownloadNum", "iCommentNum"}) wrap.addProperty(count, 0);
            wrap.addProperty("sMaterialId", m.has("sMaterialId") ? m.get("sMaterialId").getAsString() : String.valueOf(templateId));
            wrap.addProperty("sMaterialType", "custom");
            wrap.addProperty("iFavorNum", 0);
            items.add(wrap);
        }
        JsonObject rsp = new JsonObject();
        rsp.add("vMomWrap", items);
        rsp.addProperty("lNextId", from + items.size() < all.size() ? from + items.size() : -1);
        return Jce.fromJson(rsp);
    }

    /** A page (from 1) of the effects of a category: id, type, cover, zip URL and, for a text, its input's font. */
    private Reply effects(StandInServer server, Request request) {
        JsonArray all = new JsonArray();
        for (JsonElement e : Data.where(Data.load(getClass(), "tmeffects.json").getAsJsonArray(), "type", request.param("type"))) {
            JsonObject cate = e.getAsJsonObject();
            for (int i = 0; i < cate.get("count").getAsInt(); i++) {
                int id = cate.get("first").getAsInt() + i;
                JsonObject item = new JsonObject();
                item.addProperty("id", id);
                item.addProperty("type", cate.get("type").getAsString());
                item.addProperty("effImg", IMG + "cover_" + id + ".png");
                item.addProperty("videoSource", server.url() + "/tmaker/effect/" + id + ".zip");
                if (cate.has("fontName")) {
                    JsonObject input = new JsonObject();
                    input.add("fontName", cate.get("fontName"));
                    JsonArray inputs = new JsonArray();
                    inputs.add(input);
                    item.add("inputList", inputs);
                }
                all.add(item);
            }
        }
        int num = Math.max(1, request.intParam("num", 15));
        int page = Math.max(1, request.intParam("page", 1));
        JsonObject out = new JsonObject();
        out.addProperty("page", page);
        out.addProperty("totalPageCount", (all.size() + num - 1) / num);
        out.add("list", Data.page(all, page - 1, num));
        return Reply.ok(out);
    }

    /** /tmaker/effect/ID.zip: an effect package of one file, effect0.ofeffect, naming the id. */
    private Reply effectZip(Request request) throws IOException {
        String name = request.path.substring(request.path.lastIndexOf('/') + 1).replace(".zip", "");
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (java.util.zip.ZipOutputStream zip = new java.util.zip.ZipOutputStream(bytes)) {
            zip.putNextEntry(new java.util.zip.ZipEntry("effect0.ofeffect"));
            zip.write(("{\"name\": \"effect " + name + "\"}").getBytes(java.nio.charset.StandardCharsets.UTF_8));
            zip.closeEntry();
        }
        return new Reply(200, "application/zip", bytes.toByteArray());
    }

    /** How many background videos a page of getBgVideoByCate holds. */
    private static final int BG_PAGE = 5;

    private Reply bgCategories() {
        JsonArray names = new JsonArray();
        for (JsonElement c : Data.load(getClass(), "tmpbg_videos.json").getAsJsonArray()) names.add(c.getAsJsonObject().get("category"));
        JsonObject answer = new JsonObject();
        answer.addProperty("code", 0);
        answer.add("data", names);
        return Reply.json(answer);
    }

    /** A page (from 1) of a category's videos (all categories' without one): list (id, title, duration, url) and totalPage. */
    private Reply bgVideos(StandInServer server, Request request) {
        JsonArray videos = new JsonArray();
        for (JsonElement e : Data.where(Data.load(getClass(), "tmpbg_videos.json").getAsJsonArray(), "category", request.param("category"))) {
            JsonObject c = e.getAsJsonObject();
            for (int i = 0; i < c.get("count").getAsInt(); i++) {
                long id = c.get("first").getAsLong() + i;
                JsonObject v = new JsonObject();
                v.addProperty("id", id);
                v.addProperty("title", c.get("category").getAsString() + " " + (i + 1));
                v.addProperty("duration", c.get("duration").getAsInt());
                v.addProperty("url", server.url() + "/davinci/video/" + id + ".mp4");
                videos.add(v);
            }
        }
        JsonObject data = new JsonObject();
        data.add("list", Data.page(videos, request.intParam("page", 1) - 1, BG_PAGE));
        data.addProperty("totalPage", (videos.size() + BG_PAGE - 1) / BG_PAGE);
        return answer(0, data);
    }

    /** The online gallery's categories (gallery.json). */
    private Reply cate() {
        JsonObject answer = new JsonObject();
        answer.addProperty("code", 0);
        answer.add("data", Data.object(getClass(), "gallery.json").get("categories"));
        return Reply.json(answer);
    }

    /** A page of the gallery's pictures of a type, each with its picture and thumbnail. */
    private Reply gallery(Request request) {
        JsonArray images = new JsonArray();
        for (JsonElement e : Data.object(getClass(), "gallery.json").getAsJsonArray("images")) {
            JsonObject item = e.getAsJsonObject().deepCopy();
            String id = item.get("id").getAsString();
            item.addProperty("url", IMG + "bg_" + id + ".png");
            item.addProperty("thumb", IMG + "cover_" + id + ".png");
            images.add(item);
        }
        JsonObject answer = new JsonObject();
        answer.addProperty("code", 0);
        answer.add("data", page(request, images));
        return Reply.json(answer);
    }

    private Reply api(Request request) {
        JsonObject data = Data.object(getClass(), "davinci.json");
        String func = String.valueOf(request.param("funcName"));
        switch (func) {
            case "getCustomCate": {
                JsonObject cate = new JsonObject();
                for (String key : new String[]{"pics_cate", "stickers_cate", "text_cate"}) cate.add(key, data.get(key));
                return answer(0, cate);
            }
            case "getCustomPicByType":
                return answer(0, page(request, backgrounds(data.getAsJsonArray("backgrounds"))));
            case "getStickerByType":
                return answer(0, page(request, stickers(data.getAsJsonArray("stickers"))));
            default:
                return answer(-1, null);
        }
    }

    private static JsonArray backgrounds(JsonArray all) {
        JsonArray out = new JsonArray();
        for (JsonElement e : all) {
            JsonObject item = e.getAsJsonObject().deepCopy();
            String id = item.get("id").getAsString();
            item.addProperty("cover_url", IMG + "cover_" + id + ".png");
            item.addProperty("bg_url", IMG + "bg_" + id + ".png");
            if (item.remove("mask").getAsBoolean()) item.addProperty("mask_url", IMG + "mask_" + id + ".png");
            out.add(item);
        }
        return out;
    }

    private static JsonArray stickers(JsonArray all) {
        JsonArray out = new JsonArray();
        for (JsonElement e : all) {
            JsonObject item = e.getAsJsonObject().deepCopy();
            item.addProperty("url", IMG + "sticker_" + item.get("id").getAsString() + ".png");
            out.add(item);
        }
        return out;
    }

    /** The items of the asked type, num a page: list, totalCount and totalPageCount; the type key is dropped. */
    private static JsonObject page(Request request, JsonArray items) {
        JsonArray ofType = Data.where(items, "type", request.param("type"));
        int num = Math.max(1, request.intParam("num", 20));
        int page = Math.max(1, request.intParam("page", 1));
        JsonArray list = Data.page(ofType, page - 1, num);
        for (JsonElement e : list) e.getAsJsonObject().remove("type");
        JsonObject out = new JsonObject();
        out.addProperty("totalCount", ofType.size());
        out.addProperty("totalPageCount", (ofType.size() + num - 1) / num);
        out.add("list", list);
        return out;
    }

    private static Reply answer(int code, JsonObject data) {
        JsonObject answer = new JsonObject();
        answer.addProperty("code", code);
        answer.addProperty("msg", code == 0 ? "ok" : "no such function");
        if (data != null) answer.add("data", data);
        return Reply.json(answer);
    }

    /**
     * A background is a 240x320 picture in the id's colour; its mask is clear with an opaque frame;
     * a cover is a 64x64 of the colour; a sticker is a 64x64 disc of the colour on clear.
     */
    private Reply image(Request request) throws IOException {
        String name = request.path.substring(request.path.lastIndexOf('/') + 1);
        int dot = name.indexOf('.');
        int bar = name.indexOf('_');
        if (dot < 0 || bar < 0) return Reply.status(404, "no such picture");
        String kind = name.substring(0, bar);
        int id;
        try {
            id = Integer.parseInt(name.substring(bar + 1, dot));
        } catch (NumberFormatException e) {
            return Reply.status(404, "no such picture");
        }
        Color colour = new Color((id * 0x3a5f1d) & 0xffffff);
        BufferedImage img;
        switch (kind) {
            case "bg":
                img = new BufferedImage(240, 320, BufferedImage.TYPE_INT_ARGB);
                fill(img, colour);
                break;
            case "cover":
                img = new BufferedImage(64, 64, BufferedImage.TYPE_INT_ARGB);
                fill(img, colour);
                break;
            case "mask": {
                img = new BufferedImage(240, 320, BufferedImage.TYPE_INT_ARGB);
                Graphics2D g = img.createGraphics();
                g.setColor(Color.WHITE);
                g.fillRect(0, 0, 240, 12);
                g.fillRect(0, 308, 240, 12);
                g.dispose();
                break;
            }
            case "sticker": {
                img = new BufferedImage(64, 64, BufferedImage.TYPE_INT_ARGB);
                Graphics2D g = img.createGraphics();
                g.setColor(colour);
                g.fillOval(0, 0, 64, 64);
                g.dispose();
                break;
            }
            default:
                return Reply.status(404, "no such picture");
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return new Reply(200, "image/png", out.toByteArray());
    }

    /** /davinci/video/ID.mp4: 4096 bytes that depend on the id (the players here decode nothing). */
    private Reply video(Request request) {
        String name = request.path.substring(request.path.lastIndexOf('/') + 1);
        long id;
        try {
            id = Long.parseLong(name.substring(0, name.indexOf('.')));
        } catch (RuntimeException e) {
            return Reply.status(404, "no such video");
        }
        byte[] bytes = new byte[4096];
        for (int i = 0; i < bytes.length; i++) bytes[i] = (byte) (id * 17 + i);
        return new Reply(200, "video/mp4", bytes);
    }

    private static void fill(BufferedImage img, Color colour) {
        Graphics2D g = img.createGraphics();
        g.setColor(colour);
        g.fillRect(0, 0, img.getWidth(), img.getHeight());
        g.dispose();
    }
}
