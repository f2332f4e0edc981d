/*
 * Acts as a content provider whose only real work is a side effect: each query initialises
 * PushReporter with the provider's context and reports a REPORT_PUSH_PULL_ALIVE event, then
 * returns no cursor. Delete, insert, update and getType only log and return 0 or null.
 */
package com.yy.pushsvc;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import com.yy.pushsvc.report.PushReporter;
import com.yy.pushsvc.util.PushLog;

/**
 * content provider, 被查询时上报拉活事件
 */
public class PullProvider extends ContentProvider {
    public static final String TAG = "PullProvider";

    public PullProvider() {
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        PushLog.inst().log(TAG + ",delete");
        return 0;
    }

    @Override
    public String getType(Uri uri) {
        PushLog.inst().log(TAG + ",getType");
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        PushLog.inst().log(TAG + ",insert");
        return null;
    }

    @Override
    public boolean onCreate() {
        PushLog.inst().log(TAG + ",onCreate");
        return false;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection,
                        String[] selectionArgs, String sortOrder) {

        // Any failure in init or reporting, Throwable included, is logged and kept from reaching
        // the querying caller, which receives null either way.
        try {
            PushLog.inst().log(TAG + ",query");
            PushReporter.getInstance().init(getContext());
            PushReporter.getInstance().reportEvent("REPORT_PUSH_PULL_ALIVE");
        } catch (Throwable t) {
            PushLog.inst().log(TAG + ",query ,erro= " + t);
        }
        return null;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection,
                      String[] selectionArgs) {
        PushLog.inst().log(TAG + ",update");
        return 0;
    }
}
