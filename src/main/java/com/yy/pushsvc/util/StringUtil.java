/*
 * Static text helpers for the push core: an empty test, a throwable's full stack trace as text,
 * reading a stream to UTF-8 text, and whole-string checks for dotted IPv4 addresses and domain
 * names. The two patterns are compiled once and shared, and both checks return false for null.
 */
package com.yy.pushsvc.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;
import java.util.regex.Pattern;

/** Text helpers of the push core: empty checks, stack traces, stream reading and test-host checks. */
public class StringUtil {
    private static final Pattern IP = Pattern.compile(
            "((25[0-5]|2[0-4]\\d|1\\d\\d|[1-9]?\\d)\\.){3}(25[0-5]|2[0-4]\\d|1\\d\\d|[1-9]?\\d)");
    private static final Pattern DOMAIN = Pattern.compile(
            "([a-zA-Z0-9]([a-zA-Z0-9-]*[a-zA-Z0-9])?\\.)+[a-zA-Z]{2,}");

    public static boolean isNullOrEmpty(String text) {
        return text == null || text.length() == 0;
    }

    public static String exception2String(Throwable e) {
        StringWriter out = new StringWriter();
        e.printStackTrace(new PrintWriter(out));
        return out.toString();
    }

    /** Reads the stream to its end as UTF-8 text. */
    public static String inStream2String(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        // Stops when read reports the end of the stream; the stream is left open for its owner to
        // close.
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }

    public static boolean isIp(String text) {
        return text != null && IP.matcher(text).matches();
    }

    public static boolean isDomain(String text) {
        return text != null && DOMAIN.matcher(text).matches();
    }
}
