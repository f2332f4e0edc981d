// Stand-in for the app's servers: the login and logout of the VF servant (settings).
package standin.settings;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

import com.google.gson.JsonObject;

import standin.Area;
import standin.Data;
import standin.Jce;
import standin.Reply;
import standin.StandInServer;

/**
 * "login" on the "vfui" servant: an account (type, open id) gets a user id on its first login and
 * keeps it; the answer carries the user id, a token and the profile (a name from the account).
 * An empty auth code or open id is refused. "logout" ends the caller's token.
 */
public class SettingsArea implements Area {
    private final Map<String, Long> accounts = new ConcurrentHashMap<>();
    private final AtomicLong nextUid = new AtomicLong(700000);
    private final Map<String, String> shortLinks = new ConcurrentHashMap<>();
    private final Map<String, List<JsonObject>> popups = new ConcurrentHashMap<>();

    @Override
    public void register(StandInServer server) {
        server.wup("vfui", "login", call -> {
            long type = call.req.num(1);
            String auth = call.req.str(2), openId = call.req.str(3);
            if (auth == null || auth.isEmpty() || openId == null || openId.isEmpty()) {
                call.code = -1;
                return new Jce().set(3, "no account");
            }
            long uid = accounts.computeIfAbsent(type + ":" + openId, k -> nextUid.incrementAndGet());
            server.record("login", type + ":" + openId);
            String name = (type == 1 ? "Facebook user " : "Google user ") + uid;
            Jce base = new Jce().set(0, uid).set(1, name).set(2, "");
            return new Jce().set(0, uid).set(1, "token-" + uid + "-" + auth.hashCode())
                    .set(2, new Jce().set(0, base)).set(3, "");
        });
        server.wup("vfui", "logout", call -> {
            Jce id = call.req.struct(0);
            server.record("logout", id == null ? 0 : id.num(0));
            return new Jce().set(0, "");
        });
    
        server.php("share/shortLink", request -> {
            String deepLink = request.param("af_dp");
            if (deepLink == null || deepLink.isEmpty()) {
                Map<String, Object> error = new HashMap<>();
                error.put("code", -1);
                error.put("msg", "no af_dp");
                return Reply.json(error);
            }
            String code = Long.toString(deepLink.hashCode() & 0xffffffffL, 36) + request.intParam("type", 0);
            shortLinks.put(code, deepLink);
            Map<String, Object> data = new HashMap<>();
            data.put("url", server.url() + "/s/" + code);
            data.put("share_text", "Watch it on MvBit: " + server.url() + "/s/" + code);
            return Reply.ok(data);
        });
        server.path("/s/", request -> {
            String target = shortLinks.get(request.path.substring("/s/".length()));
            return target == null ? Reply.status(404, "no short link") : Reply.status(302, "").header("Location", target);
        });
        server.path("/commopt/add", request -> {
            JsonObject popup = request.json().getAsJsonObject();
            popups.computeIfAbsent(popup.get("device").getAsString(), k -> new ArrayList<>()).add(popup);
            return Reply.ok(null);
        });
        server.php("commopt/popup", request -> {
            List<JsonObject> list = popups.remove(String.valueOf(request.param("device")));
            return Reply.ok(list == null ? new ArrayList<>() : list);
        });
        server.php("festival/list", request -> {
            String from = String.valueOf(request.param("from"));
            int year = Integer.parseInt(from.substring(0, 4));
            List<JsonObject> list = new ArrayList<>();
            Data.load(SettingsArea.class, "festivals.json").getAsJsonArray().forEach(e -> {
                JsonObject festival = e.getAsJsonObject();
                String day = festival.remove("day").getAsString();
                String date = year + "-" + day;
                festival.addProperty("date", date.compareTo(from) >= 0 ? date : (year + 1) + "-" + day);
                list.add(festival);
            });
            return Reply.ok(list);
        });
    }
}
