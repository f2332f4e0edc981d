package com.dralavo.net.wup.converter;

import com.qq.tars.protocol.tars.TarsInputStream;
import com.qq.tars.protocol.tars.TarsOutputStream;

import java.nio.ByteBuffer;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The WUP packet as it goes over HTTP: a 4-byte big-endian length (itself included), then the
 * Tars request packet (1 version 3, 2 packet type, 3 message type, 4 request id, 5 servant,
 * 6 function, 7 buffer, 8 timeout, 9 context, 10 status). The buffer is a map of attribute name
 * to the value written at tag 0: the request goes as "tReq"; the answer carries the return code
 * as "" and the response as "tRsp".
 */
final class WupPacket {
    private static final AtomicInteger REQUEST_ID = new AtomicInteger();

    private WupPacket() {
    }

    static byte[] request(String servant, String function, Object req) {
        Map<String, byte[]> attrs = new HashMap<>();
        attrs.put("tReq", encode(req));
        TarsOutputStream buffer = new TarsOutputStream();
        buffer.write(attrs, 0);
        TarsOutputStream out = new TarsOutputStream();
        out.write((short) 3, 1);
        out.write((byte) 0, 2);
        out.write(0, 3);
        out.write(REQUEST_ID.incrementAndGet(), 4);
        out.write(servant, 5);
        out.write(function, 6);
        out.write(buffer.toByteArray(), 7);
        out.write(0, 8);
        out.write(new HashMap<String, String>(), 9);
        out.write(new HashMap<String, String>(), 10);
        byte[] inner = out.toByteArray();
        return ByteBuffer.allocate(inner.length + 4).putInt(inner.length + 4).put(inner).array();
    }

    /** The attributes of an answer packet. */
    static Map<String, byte[]> attributes(byte[] body) {
        TarsInputStream in = new TarsInputStream(body, 4);
        byte[] buffer = in.read(new byte[0], 7, true);
        Map<String, byte[]> proto = new HashMap<>();
        proto.put("", new byte[0]);
        return new TarsInputStream(buffer).readMap(proto, 0, true);
    }

    static byte[] encode(Object value) {
        TarsOutputStream out = new TarsOutputStream();
        out.write(value, 0);
        return out.toByteArray();
    }

    /** The value at tag 0 of the bytes, read like the prototype; the prototype when absent. */
    @SuppressWarnings("unchecked")
    static <T> T decode(byte[] bytes, T prototype) {
        return bytes == null ? prototype : (T) new TarsInputStream(bytes).read(prototype, 0, true);
    }
}
