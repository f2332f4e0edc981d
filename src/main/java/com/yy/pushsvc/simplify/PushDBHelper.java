/*
 * Wraps one SQLite database, opened through a process-wide instance built on the application
 * context. It has four tables: kv string pairs, a single device row, the ids of received messages,
 * and statistics waiting to be reported. Every public method is synchronized on that instance, so
 * calls from different threads run one at a time. Statistics rows are written by
 * recordReportStatistics, read back as a JSON array by getUnReportedStatistics and deleted one by
 * one with clearReportStatistics.
 */
package com.yy.pushsvc.simplify;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import org.json.JSONArray;
import org.json.JSONObject;

/** The push core's SQLite store: key/value pairs, the device login, received message ids, unreported statistics. */
public class PushDBHelper extends SQLiteOpenHelper {
    /**
     * Created lazily under the class lock in getInstance. Holding the application context rather
     * than the caller's keeps an Activity from being retained by this static field.
     */
    private static volatile PushDBHelper instance;

    public static class PushAccountInfo {
        public String mAccount = "";
    }

    public static class PushDeviceInfo {
        public String mToken;
        public byte[] mMac;
        public byte[] mDeviceID;
    }

    public static class PushRecvMsg {
        public long msgId;
        public String account;
        public String type;
        public String token;

        public PushRecvMsg(long msgId, String account, String type, String token) {
            this.msgId = msgId;
            this.account = account;
            this.type = type;
            this.token = token;
        }
    }

    public static synchronized PushDBHelper getInstance(Context context) {
        if (instance == null) {
            instance = new PushDBHelper(context.getApplicationContext());
        }
        return instance;
    }

    private PushDBHelper(Context context) {
        // The database file is yypush.db at schema version 1; onCreate runs only when that file
        // does not yet exist.
        super(context, "yypush.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE kv (k TEXT PRIMARY KEY, v TEXT)");
        // The device table holds at most one row, always written with id 1 and read back by that
        // id.
        db.execSQL("CREATE TABLE device (id INTEGER PRIMARY KEY, token TEXT, mac BLOB, deviceId BLOB)");
        db.execSQL("CREATE TABLE recv_msg (msgId INTEGER PRIMARY KEY, account TEXT, type TEXT, token TEXT)");
        // The (msgId, stat) primary key keeps the arrived and clicked records of one message as
        // separate rows, while recording the same pair again replaces the earlier row.
        db.execSQL("CREATE TABLE statistics (type TEXT, msgId INTEGER, pushId INTEGER, stat INTEGER, thirdToken TEXT, PRIMARY KEY (msgId, stat))");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public synchronized void addOrUpdateStrKey2StrVal(String key, String value) {
        ContentValues cv = new ContentValues();
        cv.put("k", key);
        cv.put("v", value);
        // CONFLICT_REPLACE makes this an upsert: a second write to the same key replaces its
        // value.
        getWritableDatabase().insertWithOnConflict("kv", null, cv, SQLiteDatabase.CONFLICT_REPLACE);
    }

    public synchronized boolean hasStrKey(String key) {
        // A key stored with a null value reads back as null and so counts as absent.
        return getStrVal(key) != null;
    }

    public synchronized String getStrVal(String key) {
        try (Cursor c = getReadableDatabase().query("kv", new String[]{"v"}, "k = ?", new String[]{key}, null, null, null)) {
            return c.moveToFirst() ? c.getString(0) : null;
        }
    }

    public synchronized PushDeviceInfo getPushDeviceInfo() {
        try (Cursor c = getReadableDatabase().query("device", new String[]{"token", "mac", "deviceId"}, "id = 1", null, null, null, null)) {
            // Null when no device info was ever saved, or after removePushDeviceInfo.
            if (!c.moveToFirst()) return null;
            PushDeviceInfo info = new PushDeviceInfo();
            info.mToken = c.getString(0);
            info.mMac = c.getBlob(1);
            info.mDeviceID = c.getBlob(2);
            return info;
        }
    }

    public synchronized void savePushDeviceInfo(PushDeviceInfo info) {
        ContentValues cv = new ContentValues();
        cv.put("id", 1);
        cv.put("token", info.mToken);
        cv.put("mac", info.mMac);
        cv.put("deviceId", info.mDeviceID);
        getWritableDatabase().insertWithOnConflict("device", null, cv, SQLiteDatabase.CONFLICT_REPLACE);
    }

    public synchronized void removePushDeviceInfo() {
        getWritableDatabase().delete("device", null, null);
    }

    public synchronized void saveRecvMsg(PushRecvMsg msg) {
        ContentValues cv = new ContentValues();
        cv.put("msgId", msg.msgId);
        cv.put("account", msg.account);
        cv.put("type", msg.type);
        cv.put("token", msg.token);
        // CONFLICT_IGNORE keeps the first record of a message id and drops any repeat, even one
        // with other fields; isDuplicateMsg then finds the id.
        getWritableDatabase().insertWithOnConflict("recv_msg", null, cv, SQLiteDatabase.CONFLICT_IGNORE);
    }

    public synchronized boolean isDuplicateMsg(long msgId) {
        try (Cursor c = getReadableDatabase().query("recv_msg", new String[]{"msgId"}, "msgId = ?", new String[]{String.valueOf(msgId)}, null, null, null)) {
            return c.moveToFirst();
        }
    }

    public synchronized void recordReportStatistics(String type, long msgId, long pushId, int stat, String thirdToken) {
        ContentValues cv = new ContentValues();
        cv.put("type", type);
        cv.put("msgId", msgId);
        cv.put("pushId", pushId);
        cv.put("stat", stat);
        cv.put("thirdToken", thirdToken);
        getWritableDatabase().insertWithOnConflict("statistics", null, cv, SQLiteDatabase.CONFLICT_REPLACE);
    }

    /** The statistics not yet reported, in the form that the statistics report sends. */
    public synchronized JSONArray getUnReportedStatistics() {
        JSONArray array = new JSONArray();
        // No ORDER BY is given, so rows come in whatever order SQLite returns them; an empty table
        // yields an empty array, never null.
        try (Cursor c = getReadableDatabase().query("statistics", new String[]{"type", "msgId", "pushId", "stat", "thirdToken"}, null, null, null, null, null)) {
            while (c.moveToNext()) {
                JSONObject o = new JSONObject();
                o.put("type", c.getString(0));
                o.put("msgID", c.getLong(1));
                o.put("pushID", c.getLong(2));
                o.put("stat", c.getInt(3));
                o.put("thirdToken", c.getString(4));
                array.put(o);
            }
        } catch (Exception e) {
            // an unreadable row ends the list
        }
        return array;
    }

    public synchronized void clearReportStatistics(long msgId, int stat) {
        // Deletes only the row for that message and stat; other stats of the same message stay.
        getWritableDatabase().delete("statistics", "msgId = ? AND stat = ?", new String[]{String.valueOf(msgId), String.valueOf(stat)});
    }
}
