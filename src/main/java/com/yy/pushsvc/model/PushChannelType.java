/*
 * Converts between push channel names and integer token-type masks. TO_CHANNEL and TO_MASK are
 * inverse tables over the same ten pairs, and toChannel and toMask read them. TokenTypeMask
 * repeats the same numbers as named constants.
 */
package com.yy.pushsvc.model;

import java.util.HashMap;
import java.util.Map;

public class PushChannelType {
    public static final String PUSH_TYPE_MEIZU = "Meizu";
    public static final String PUSH_TYPE_XIAOMI = "Xiaomi";
    public static final String PUSH_TYPE_UMENG = "Umeng";
    public static final String PUSH_TYPE_HUAWEI = "HUAWEI";
    public static final String PUSH_TYPE_OPPO = "OPPO";
    public static final String PUSH_TYPE_JPUSH = "JiGuang";
    public static final String PUSH_TYPE_GETUI = "GeTui";
    public static final String PUSH_TYPE_VIVO = "vivo";
    public static final String PUSH_TYPE_YYPUSH = "yypush";
    public static final String PUSH_TYPE_FCM = "FCM";

    /**
     * These hex values equal the decimal keys of TO_CHANNEL; for example, 0x10 is 16 and 0x43 is
     * 67.
     */
    public class TokenTypeMask {
        public static final int TOKEN_XIAOMI = 0x1;
        public static final int TOKEN_HUAWEI = 0x2;
        public static final int TOKEN_UMENG = 0x4;
        public static final int TOKEN_GETUI = 0x8;
        public static final int TOKEN_MEIZU = 0x10;
        public static final int TOKEN_OPPO = 0x20;
        public static final int TOKEN_VIVO = 0x40;
        public static final int TOKEN_JPUSH = 0x43;
        public static final int TOKEN_FCM = 0x80;
        public static final int TOKEN_YY = 0x0;
    }

    //客户端mask->上报服务的渠道类型
    public static Map<Integer, String> TO_CHANNEL = new HashMap<Integer, String>() {{
        put(1, PUSH_TYPE_XIAOMI);
        put(2, PUSH_TYPE_HUAWEI);
        put(4, PUSH_TYPE_UMENG);
        put(8, PUSH_TYPE_GETUI);
        put(16, PUSH_TYPE_MEIZU);
        put(32, PUSH_TYPE_OPPO);
        put(64, PUSH_TYPE_VIVO);
        put(67, PUSH_TYPE_JPUSH);
        put(128, PUSH_TYPE_FCM);
        put(0, PUSH_TYPE_YYPUSH);
    }};

    //上报服务的渠道类型->客户端mask
    public static Map<String, Integer> TO_MASK = new HashMap<String, Integer>() {{
        put(PUSH_TYPE_XIAOMI, 1);
        put(PUSH_TYPE_HUAWEI, 2);
        put(PUSH_TYPE_UMENG, 4);
        put(PUSH_TYPE_GETUI, 8);
        put(PUSH_TYPE_MEIZU, 16);
        put(PUSH_TYPE_OPPO, 32);
        put(PUSH_TYPE_VIVO, 64);
        put(PUSH_TYPE_JPUSH, 67);
        put(PUSH_TYPE_FCM, 128);
        put(PUSH_TYPE_YYPUSH, 0);
    }};


    /**
     * Returns null for a mask with no entry, such as 3.
     */
    public static String toChannel(int tokenTypeMask) {
        return TO_CHANNEL.get(tokenTypeMask);
    }

    public static int toMask(String channel) {
        Integer int32 = TO_MASK.get(channel);
        // An unknown or null channel name gives -1, which matches no mask in the tables.
        return int32 == null ? -1 : int32;
    }

}
