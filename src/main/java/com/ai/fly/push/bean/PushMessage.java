/*
 * Holds one push message and builds it from a string map, a JSON string or an Android Bundle. Each
 * source goes through a PushMessageBuilder: keys that match a known field are parsed into that
 * typed field, and every other key is kept as a string in extras. toBundle writes the fields and
 * extras back under the same keys, so newBuilder(Bundle) can restore the message.
 * createNotificationId turns notifyId, or msgId when notifyId is not positive, into an int. A
 * value that fails to parse is logged per key, and that field keeps its builder default.
 */
package com.ai.fly.push.bean;

import android.os.Bundle;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import common.util.log.ErrorLog;

import java.io.Serializable;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

/**
 * Fields are fixed at construction except pushGroup and ongoing, which stay writable after the
 * message is built.
 */
public class PushMessage implements Serializable {

    public static final String TAG = "PushMessage";

    /**
     * Values expected in from. The builders default to 0, FROM_UNKNOWN, and the parsers store
     * whatever integer arrives without checking it against these three.
     */
    public static final int FROM_UNKNOWN = 0;
    public static final int FROM_NOTIFICATION = 1;
    public static final int FROM_PASS_THROUGH = 2;

    public static final String KEY_CHANNEL_TYPE = "channelType";
    public static final String KEY_CHANNEL_ID = "channelId";
    public static final String KEY_PUSH_ID = "pushId";
    public static final String KEY_PUSH_MSG = "msgid";
    public static final String KEY_ID = "id";
    public static final String KEY_TITLE = "title";
    public static final String KEY_DESC = "desc";
    public static final String KEY_ACTION = "action";
    public static final String KEY_YYPUSH_SKIPLINK = "yypushskiplink";
    public static final String KEY_FROM = "from";
    public static final String KEY_NOTIFY_ID = "notifyId";
    public static final String KEY_STYLE = "style";
    public static final String KEY_MULTI_STYLE = "mutil_style";
    public static final String KEY_ONGOING = "ongoing";
    //置顶
    public static final String STICKY_PUSH = "stickyPush";
    public static final String PUSH_GROUP = "pushGroup";


    /**
     * Serializable so that toBundle can store it with putSerializable and newBuilder(Bundle) can
     * read it back. Only the Bundle path restores it; the map and JSON parsers have no case for
     * its key, so a "mutil_style" entry there ends up in extras as a plain string.
     */
    public static class MultiStyle implements Serializable {
        public static final String KEY_PIC = "pic";
        public static final String KEY_BIG_PIC = "big_pic";
        public static final String KEY_BTN_TEXT = "btn_text";

        @NonNull
        public final String pic;
        @NonNull
        public final String bigPic;
        @Nullable
        public final String btnText;

        public MultiStyle(@NonNull String pic, @NonNull String bigPic, String btnText) {
            this.pic = pic;
            this.bigPic = bigPic;
            this.btnText = btnText;
        }
    }

    public final String channelType;
    //推送渠道的ID
    public final int channelId;
    public final long id;
    public final long pushId;
    public final long msgId;
    //消息的来源 参见FROM_*
    public final int from;

    @Nullable
    public final String title;
    @Nullable
    public final String desc;
    @Nullable
    public final String action;
    @Nullable
    public final String yyPushSkipLink;


    /**
     * Defaults to -1; createNotificationId uses it only when it is positive and otherwise falls
     * back to msgId.
     */
    public final long notifyId;

    public final int style;
    @NonNull
    public final Map<String, String> extras;

    @Nullable
    public final MultiStyle multiStyle;

    /**
     * 顶部悬浮消息标记
     */
    public final int stickyPush;
    /**
     * Not final, so callers can change these after build; toBundle writes whatever values they
     * hold at that moment.
     */
    public int pushGroup;
    public int ongoing = 0;

    /**
     * Defaults mark a value as unset: -1 for channelId, id, notifyId, style and pushGroup, and 0
     * for pushId, msgId, from, ongoing and stickyPush. The fields are public, so callers can also
     * assign them directly instead of using the setters.
     */
    public static class PushMessageBuilder {

        public String channelType = "";
        public int channelId = -1;
        public long id = -1;
        public long pushId = 0;
        public long msgId = 0;
        public int from = 0;
        public String title;
        public String desc;
        public String action;
        public String yyPushSkipLink;
        public long notifyId = -1;
        public int style = -1;
        public MultiStyle multiStyle;

        @NonNull
        public Map<String, String> extras = new HashMap<>();
        //标记是否为常驻消息
        public int ongoing = 0;
        public int stickyPush = 0;
        public int pushGroup = -1;

        public PushMessageBuilder() {

        }

        public PushMessageBuilder setChannelType(String channelType) {
            this.channelType = channelType;
            return this;
        }

        public PushMessageBuilder setChannelId(int channelId) {
            this.channelId = channelId;
            return this;
        }

        public PushMessageBuilder setId(long id) {
            this.id = id;
            return this;
        }

        public PushMessageBuilder setPushId(long pushId) {
            this.pushId = pushId;
            return this;
        }

        public PushMessageBuilder setMsgId(long id) {
            this.msgId = id;
            return this;
        }

        public PushMessageBuilder setFrom(int from) {
            this.from = from;
            return this;
        }

        public PushMessageBuilder setTitle(String title) {
            this.title = title;
            return this;
        }

        public PushMessageBuilder setDesc(String desc) {
            this.desc = desc;
            return this;
        }

        public PushMessageBuilder setAction(String action) {
            this.action = action;
            return this;
        }

        /**
         * Returns void, unlike most setters here, so it cannot be chained; setOngoing below
         * behaves the same way.
         */
        public void setYyPushSkipLink(String yyPushSkipLink) {
            this.yyPushSkipLink = yyPushSkipLink;
        }

        public PushMessageBuilder setNotifyId(long notifyId) {
            this.notifyId = notifyId;
            return this;
        }

        public PushMessageBuilder setStyle(int style) {
            this.style = style;
            return this;
        }

        public PushMessageBuilder setMultiStyle(MultiStyle multiStyle) {
            this.multiStyle = multiStyle;
            return this;
        }

        /**
         * 扩展额外数据
         */
        public PushMessageBuilder putExtra(String key, Object t) {
            // A null key or value is dropped. Non-strings go through String.valueOf, so a Long 42
            // is stored as "42". An empty string is kept here, but toBundle later skips it.
            // Repeating a key overwrites the earlier value.
            if (key != null && t != null) {
                if (t instanceof String) {
                    this.extras.put(key, (String) t);
                } else {
                    this.extras.put(key, String.valueOf(t));
                }
            }
            return this;
        }

        public void setOngoing(int ongoing) {
            this.ongoing = ongoing;
        }

        public PushMessageBuilder setStickyPush(int stickyPush) {
            this.stickyPush = stickyPush;
            return this;
        }

        public PushMessageBuilder setPushGroup(int pushGroup) {
            this.pushGroup = pushGroup;
            return this;
        }

        /**
         * The message wraps this builder's extras map without copying it, so a later putExtra on
         * the same builder also shows up in the built message.
         */
        public PushMessage build() {
            return new PushMessage(this);
        }
    }

    /**
     * A null or empty map returns a builder with every default. Each entry is handled on its own,
     * so one bad value does not stop the others from being parsed.
     */
    @NonNull
    public static PushMessageBuilder newBuilder(@NonNull Map<String, String> extra) {
        PushMessageBuilder pushMessage = new PushMessageBuilder();
        if (extra == null || extra.isEmpty()) {
            return pushMessage;
        }
        for (Map.Entry<String, String> entry : extra.entrySet()) {
            String key = entry.getKey();
            String value = entry.getValue();
            // Skipping empty keys and values keeps the field at its default instead of trying to
            // parse "" as a number.
            if (TextUtils.isEmpty(key) || TextUtils.isEmpty(value)) {
                continue;
            }

            // A non-numeric value for an int or long field throws NumberFormatException, which is
            // caught below and logged with the key, and the field keeps its default. For example,
            // channelId "abc" leaves channelId at -1.
            try {
                switch (key) {
                    case KEY_CHANNEL_TYPE:
                        pushMessage.setChannelType(value);
                        break;
                    case KEY_CHANNEL_ID:
                        pushMessage.setChannelId(Integer.valueOf(value));
                        break;
                    case KEY_ID:
                        pushMessage.setId(Long.valueOf(value));
                        break;
                    case KEY_PUSH_ID:
                        // pushId, msgId and ongoing have an inner catch that prints the stack
                        // trace instead of calling ErrorLog. The result is the same as for the
                        // other fields: the default is kept.
                        try {
                            pushMessage.setPushId(Long.valueOf(value));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        break;
                    case KEY_PUSH_MSG:
                        try {
                            pushMessage.setMsgId(Long.valueOf(value));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        break;
                    case KEY_FROM:
                        pushMessage.setFrom(Integer.valueOf(value));
                        break;
                    case KEY_TITLE:
                        pushMessage.setTitle(value);
                        break;
                    case KEY_DESC:
                        pushMessage.setDesc(value);
                        break;
                    case KEY_ACTION:
                        pushMessage.setAction(value);
                        break;
                    case KEY_YYPUSH_SKIPLINK:
                        pushMessage.setYyPushSkipLink(value);
                        break;
                    case KEY_NOTIFY_ID:
                        // Parsed as a long to match notifyId. A malformed value throws, is logged
                        // below, and notifyId keeps -1.
                        pushMessage.setNotifyId(Long.valueOf(value));
                        break;
                    case KEY_STYLE:
                        pushMessage.setStyle(Integer.valueOf(value));
                        break;
                    case STICKY_PUSH:
                        pushMessage.setStickyPush(Integer.valueOf(value));
                        break;
                    case PUSH_GROUP:
                        pushMessage.setPushGroup(Integer.valueOf(value));
                        break;
                    case KEY_ONGOING:
                        try {
                            pushMessage.setOngoing(Integer.parseInt(value));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        break;
                    // Any key not listed above is stored in extras with its raw string value.
                    default:
                        pushMessage.putExtra(key, value);
                        break;
                }
            } catch (Exception e) {
                ErrorLog.error(TAG, e, "newBuilder by map. parse key:%s fail", key);
            }
        }

        return pushMessage;
    }

    /**
     * Reads only the top-level keys of a JSON object. If the string cannot be parsed as a JSON
     * object, the outer catch logs it and the builder keeps every default.
     */
    @NonNull
    public static PushMessageBuilder newBuilder(String content) {
        PushMessageBuilder pushMessage = new PushMessageBuilder();

        if (TextUtils.isEmpty(content)) {
            return pushMessage;
        }

        try {
            JSONObject contentJson = new JSONObject(content);
            // The keys iterator is raw, so each key is cast to String. A failure on one key is
            // caught per key, so the loop moves on to the next.
            for (Iterator ite = contentJson.keys(); ite.hasNext(); ) {
                String key = (String) ite.next();

                try {
                    switch (key) {
                        case KEY_CHANNEL_TYPE:
                            pushMessage.setChannelType(contentJson.getString(key));
                            break;
                        case KEY_CHANNEL_ID:
                            // optInt and optLong fall back to 0, not the builder's -1, when a
                            // value is not numeric. For example, "channelId":"x" yields channelId
                            // 0. getString and getLong throw instead, and that is handled by the
                            // per-key catch.
                            pushMessage.setChannelId(contentJson.optInt(key));
                            break;
                        case KEY_ID:
                            pushMessage.setId(contentJson.getLong(key));
                            break;
                        case KEY_PUSH_ID:
                            try {
                                pushMessage.setPushId(contentJson.getLong(key));
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            break;
                        case KEY_PUSH_MSG:
                            try {
                                pushMessage.setMsgId(contentJson.getLong(key));
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            break;
                        case KEY_FROM:
                            pushMessage.setFrom(contentJson.optInt(key));
                            break;
                        case KEY_TITLE:
                            pushMessage.setTitle(contentJson.getString(key));
                            break;
                        case KEY_DESC:
                            pushMessage.setDesc(contentJson.getString(key));
                            break;
                        case KEY_ACTION:
                            pushMessage.setAction(contentJson.getString(key));
                            break;
                        case KEY_YYPUSH_SKIPLINK:
                            pushMessage.setYyPushSkipLink(contentJson.getString(key));
                            break;
                        case KEY_NOTIFY_ID:
                            pushMessage.setNotifyId(contentJson.optLong(key));
                            break;
                        case KEY_STYLE:
                            pushMessage.setStyle(contentJson.optInt(key));
                            break;
                        case STICKY_PUSH:
                            pushMessage.setStickyPush(contentJson.optInt(key));
                            break;
                        case PUSH_GROUP:
                            pushMessage.setPushGroup(contentJson.optInt(key));
                            break;
                        case KEY_ONGOING:
                            pushMessage.setOngoing(contentJson.optInt(KEY_ONGOING));
                            break;
                        default:
                            // Unknown keys are stored in extras through getString; if getString
                            // fails, the error is logged for that key only.
                            pushMessage.putExtra(key, contentJson.getString(key));
                            break;
                    }
                } catch (Exception e) {
                    ErrorLog.error(TAG, e, "newBuilder by string content. parse key:%s fail", key);
                }
            }
        } catch (Exception e) {
            ErrorLog.error(TAG, e, "newBuilder by string content fail");
        }

        return pushMessage;
    }

    /**
     * 获取通知栏的ID
     */
    public int createNotificationId() {
        // Uses notifyId when it is positive and msgId otherwise; a value at or above
        // Integer.MAX_VALUE is reduced modulo that value. Examples: notifyId 2147483648 gives 1;
        // notifyId 2147483647 gives 0; notifyId -1 with msgId 12345 gives 12345; notifyId -1 with
        // msgId still at its default 0 gives 0.
        try {
            if (notifyId > 0) {
                if (notifyId >= 2147483647L) {
                    return (int) (notifyId % 2147483647L);
                }
                return (int) notifyId;
            } else {
                // msgId is not checked for negatives. The (int) cast keeps the low 32 bits, so
                // msgId -1 yields -1.
                if (msgId >= 2147483647L) {
                    return (int) (msgId % 2147483647L);
                }
                return (int) msgId;
            }
        } catch (Exception e) {
            return (int) notifyId;
        }
    }

    /**
     * Copies the builder field by field. The constructor is public, so callers can pass a builder
     * here without going through build().
     */
    public PushMessage(PushMessageBuilder builder) {
        channelType = builder.channelType;
        channelId = builder.channelId;
        id = builder.id;
        pushId = builder.pushId;
        msgId = builder.msgId;
        from = builder.from;
        title = builder.title;
        desc = builder.desc;
        action = builder.action;
        yyPushSkipLink = builder.yyPushSkipLink;
        notifyId = builder.notifyId;
        style = builder.style;
        extras = Collections.unmodifiableMap(builder.extras);
        multiStyle = builder.multiStyle;
        stickyPush = builder.stickyPush;
        pushGroup = builder.pushGroup;
        ongoing = builder.ongoing;
    }


    /**
     * Writes every field under the same key the parsers read, so passing the result to
     * newBuilder(Bundle) rebuilds the same values. Extras come back as strings, and null string
     * fields are stored as null.
     */
    public Bundle toBundle() {
        Bundle bundle = new Bundle();
        bundle.putString(KEY_CHANNEL_TYPE, channelType);
        bundle.putInt(KEY_CHANNEL_ID, channelId);
        bundle.putLong(KEY_ID, id);
        bundle.putLong(KEY_PUSH_ID, pushId);
        bundle.putLong(KEY_PUSH_MSG, msgId);
        bundle.putInt(KEY_FROM, from);
        bundle.putString(KEY_TITLE, title);
        bundle.putString(KEY_DESC, desc);
        bundle.putString(KEY_ACTION, action);
        bundle.putString(KEY_YYPUSH_SKIPLINK, yyPushSkipLink);
        bundle.putLong(KEY_NOTIFY_ID, notifyId);
        bundle.putInt(KEY_STYLE, style);
        bundle.putSerializable(KEY_MULTI_STYLE, multiStyle);
        bundle.putInt(STICKY_PUSH, stickyPush);
        bundle.putInt(PUSH_GROUP, pushGroup);
        bundle.putInt(KEY_ONGOING, ongoing);

        // Extras are written after the fields, so an extra whose key equals a field key replaces
        // that field's entry. Entries with an empty key or value are skipped.
        if (extras != null) {
            for (Map.Entry<String, String> entry : extras.entrySet()) {
                String key = entry.getKey();
                String value = entry.getValue();
                if (!TextUtils.isEmpty(key) && !TextUtils.isEmpty(value)) {
                    bundle.putString(key, value);
                }
            }
        }
        return bundle;
    }

    /**
     * The typed Bundle getters return the default passed in when the stored value has another
     * type. For example, a channelId stored as a String comes back as -1. Failures are caught and
     * logged per key, as in the map path.
     */
    public static PushMessageBuilder newBuilder(Bundle bundle) {
        PushMessageBuilder pushMessage = new PushMessageBuilder();
        if (bundle == null) {
            return pushMessage;
        }
        for (String key : bundle.keySet()) {
            if (TextUtils.isEmpty(key)) {
                continue;
            }
            try {
                switch (key) {
                    case KEY_CHANNEL_TYPE:
                        pushMessage.setChannelType(bundle.getString(key, null));
                        break;
                    case KEY_CHANNEL_ID:
                        pushMessage.setChannelId(bundle.getInt(key, -1));
                        break;
                    case KEY_ID:
                        pushMessage.setId(bundle.getLong(key, -1));
                        break;
                    case KEY_PUSH_ID:
                        pushMessage.setPushId(bundle.getLong(key, -1));
                        break;
                    case KEY_PUSH_MSG:
                        pushMessage.setMsgId(bundle.getLong(key, -1));
                        break;
                    case KEY_FROM:
                        pushMessage.setFrom(bundle.getInt(key, 0));
                        break;
                    case KEY_TITLE:
                        pushMessage.setTitle(bundle.getString(key));
                        break;
                    case KEY_DESC:
                        pushMessage.setDesc(bundle.getString(key));

                        break;
                    case KEY_ACTION:
                        pushMessage.setAction(bundle.getString(key));

                        break;
                    case KEY_YYPUSH_SKIPLINK:
                        pushMessage.setYyPushSkipLink(bundle.getString(key, null));
                        break;
                    case KEY_NOTIFY_ID:
                        pushMessage.setNotifyId(bundle.getLong(key, -1));
                        break;
                    case KEY_STYLE:
                        pushMessage.setStyle(bundle.getInt(key, -1));
                        break;
                    case KEY_MULTI_STYLE:
                        // A value that is not a MultiStyle throws ClassCastException here; it is
                        // caught and logged, and multiStyle stays null.
                        MultiStyle multiStyle = (MultiStyle) bundle.getSerializable(key);
                        pushMessage.setMultiStyle(multiStyle);
                        break;
                    case STICKY_PUSH:
                        // The one-argument getInt falls back to 0, which matches the builder's
                        // default for stickyPush.
                        pushMessage.setStickyPush(bundle.getInt(key));
                        break;
                    case PUSH_GROUP:
                        pushMessage.setPushGroup(bundle.getInt(key, -1));
                        break;
                    case KEY_ONGOING:
                        pushMessage.setOngoing(bundle.getInt(KEY_ONGOING, 0));
                        break;
                    default:
                        // Any other value is stored in extras through putExtra, which converts it
                        // to a string; a null value is dropped.
                        pushMessage.putExtra(key, bundle.get(key));
                        break;
                }
            } catch (Exception e) {
                ErrorLog.error(TAG, e, "newBuilder by bundle. parse key:%s fail", key);
            }
        }

        return pushMessage;
    }

    public interface PushMessageMarker {
    }
}
