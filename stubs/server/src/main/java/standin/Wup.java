// Stand-in for the app's servers: the WUP packet (Tars request packet, version 3 attributes) over HTTP.
package standin;

import com.qq.tars.protocol.tars.TarsInputStream;
import com.qq.tars.protocol.tars.TarsOutputStream;

import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/**
 * A body is a 4-byte big-endian length (itself included) and a request packet: 1 version,
 * 2 packet type, 3 message type, 4 request id, 5 servant, 6 function, 7 buffer, 8 timeout,
 * 9 context, 10 status. The buffer is a map of attribute name to the value written at tag 0:
 * the request struct is "tReq"; the answer carries "" (return code) and "tRsp".
 */
public final class Wup {
    private Wup() {
    }

    /** One call to a servant function. */
    public static final class Call {
        public final String servant;
        public final String function;
        public final Jce req;
        /** The return code sent back; 0 unless the handler sets it. */
        public int code;

        Call(String servant, String function, Jce req) {
            this.servant = servant;
            this.function = function;
            this.req = req;
        }
    }

    static boolean isPacket(byte[] body) {
        return body.length > 4 && ByteBuffer.wrap(body).getInt() == body.length;
    }

    static Reply serve(byte[] body, Map<String, StandInServer.WupHandler> handlers) throws Exception {
        Jce packet = new Jce();
        packet.readFrom(new TarsInputStream(Arrays.copyOfRange(body, 4, body.length)));
        Map<String, byte[]> proto = new HashMap<>();
        proto.put("", new byte[0]);
        Map<String, byte[]> attrs = new TarsInputStream((byte[]) packet.get(7)).readMap(proto, 0, true);
        Jce req = new Jce();
        if (attrs.containsKey("tReq")) req = (Jce) new TarsInputStream(attrs.get("tReq")).read(new Jce(), 0, true);
        Call call = new Call(packet.str(5), packet.str(6), req);
        StandInServer.WupHandler handler = handlers.get(call.servant + "." + call.function);
        if (handler == null) handler = handlers.get("*." + call.function);
        Jce rsp = null;
        if (handler == null) call.code = -404; else rsp = handler.handle(call);

        Map<String, byte[]> out = new HashMap<>();
        out.put("", encode(call.code));
        if (rsp != null) out.put("tRsp", encode(rsp));
        packet.set(2, 0L).set(7, bytesOf(out));
        byte[] bytes = packetBytes(packet);
        return new Reply(200, "application/octet-stream", bytes);
    }

    private static byte[] bytesOf(Map<String, byte[]> attrs) {
        TarsOutputStream out = new TarsOutputStream();
        out.write(attrs, 0);
        return out.toByteArray();
    }

    private static byte[] encode(Object value) {
        TarsOutputStream out = new TarsOutputStream();
        out.write(value, 0);
        return out.toByteArray();
    }

    private static byte[] packetBytes(Jce packet) {
        TarsOutputStream out = new TarsOutputStream();
        packet.writeTo(out);
        byte[] inner = out.toByteArray();
        return ByteBuffer.allocate(inner.length + 4).putInt(inner.length + 4).put(inner).array();
    }
}
