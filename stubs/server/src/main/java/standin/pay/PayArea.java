// Stand-in for the app's servers: the goods of the subscription pages and the purchase verification (pay).
package standin.pay;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import standin.Area;
import standin.Data;
import standin.Jce;
import standin.Reply;
import standin.Request;
import standin.StandInServer;

/**
 * Routes of pay. Data files: goods_sub.json (the subscription page's offers, banner videos and
 * pictures), goods_lock.json (the goods of each material lock, by sourceType). The purchase
 * verification has no store to ask, so it refuses every purchase.
 */
public class PayArea implements Area {

    @Override
    public void register(StandInServer server) {
        server.php("vfly/getSubscribeGoods", request -> goods(Data.object(getClass(), "goods_sub.json")));
        server.php("vfly/getSubGoods", request -> goods(lockGoods(request.intParam("sourceType", -1))));
        server.php("vfly/getMaterialLockGoods", request -> goods(request.intParam("bizType", -1) == BIZ_MATERIAL
                ? lockGoods(request.intParam("itemId", -1)) : null));
        server.wup("mvui", "verifyPurchase", call -> {
            Jce purchase = call.req.struct(3);
            server.record("verifyPurchase", call.req.toJson("tId", "lGoodsId", "iGoodsType", "tGgPurchase"));
            call.code = -1;
            return new Jce().set(0, "purchase of " + purchase.str(2) + " not verified: no store behind this server");
        });
    }

    /** The goods business type of a material lock. */
    private static final int BIZ_MATERIAL = 1;

    /** The goods of the material lock whose sourceType is given, without that key; null for none. */
    private JsonObject lockGoods(int sourceType) {
        JsonArray all = Data.load(getClass(), "goods_lock.json").getAsJsonArray();
        for (JsonElement e : Data.where(all, "sourceType", String.valueOf(sourceType))) {
            JsonObject goods = e.getAsJsonObject().deepCopy();
            goods.remove("sourceType");
            return goods;
        }
        return null;
    }

    /** The goods envelope: code 1 with the goods, or -2 when there are none. */
    private static Reply goods(JsonObject data) {
        JsonObject answer = new JsonObject();
        answer.addProperty("code", data == null ? -2 : 1);
        answer.addProperty("msg", data == null ? "no goods" : "ok");
        if (data != null) answer.add("data", data);
        return Reply.json(answer);
    }
}
