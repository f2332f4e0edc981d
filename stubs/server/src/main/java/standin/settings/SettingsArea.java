// Stand-in for the app's servers: the login and logout of the VF servant (settings, issue 16).
package standin.settings;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

import standin.Area;
import standin.Jce;
import standin.StandInServer;

/**
 * "login" on the "vfui" servant: an account (type, open id) gets a user id on its first login and
 * keeps it; the answer carries the user id, a token and the profile (a name from the account).
 * An empty auth code or open id is refused. "logout" ends the caller's token.
 */
public class SettingsArea implements Area {
    private final Map<String, Long> accounts = new ConcurrentHashMap<>();
    private final AtomicLong nextUid = new AtomicLong(700000);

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
    }
}
