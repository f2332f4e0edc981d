/*
 * Keeps lock-screen push messages in a SQLite table through one shared helper built on the
 * application context. saveLockInfo writes one row per message, keyed by msgId.
 */
package com.yy.pushsvc.locknotification;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.yy.pushsvc.LockInfo;

/** The store of the lock-screen push messages that LockIntercept takes (SQLite, table lock_msg). */
public class FackDBHelper extends SQLiteOpenHelper {
    private static FackDBHelper instance;

    /**
     * Synchronized, so concurrent first calls build only one helper. The application context is
     * kept, so no Activity is held.
     */
    public static synchronized FackDBHelper getInstance(Context context) {
        if (instance == null) {
            instance = new FackDBHelper(context.getApplicationContext());
        }
        return instance;
    }

    private FackDBHelper(Context context) {
        super(context, "yypush_lock.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE lock_msg (msgId INTEGER PRIMARY KEY, pushId INTEGER, payload TEXT, channelType TEXT, extra TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public synchronized void saveLockInfo(LockInfo info) {
        ContentValues cv = new ContentValues();
        cv.put("msgId", info.msgId);
        cv.put("pushId", info.pushId);
        cv.put("payload", info.payload);
        cv.put("channelType", info.channelType);
        cv.put("extra", info.extra);
        // CONFLICT_REPLACE: saving a msgId that is already stored removes the old row and inserts
        // the new one. Saving msgId 7 twice leaves one row with the second payload.
        getWritableDatabase().insertWithOnConflict("lock_msg", null, cv, SQLiteDatabase.CONFLICT_REPLACE);
    }
}
