package com.yy.pushsvc.util;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import c.b.h0;
import c.b.i0;

/**
 * Every operation is a stub. onCreate reports failure, query, getType and insert return null, and
 * delete and update report zero affected rows.
 */
public class AccountProvider extends ContentProvider {
    @Override
    public boolean onCreate() {
        return false;
    }

    @i0
    @Override
    public Cursor query(@h0 Uri uri,
                        @i0 String[] projection,
                        @i0 String selection,
                        @i0 String[] selectionArgs,
                        @i0 String sortOrder) {
        return null;
    }

    @i0
    @Override
    public String getType(@h0 Uri uri) {
        return null;
    }

    @i0
    @Override
    public Uri insert(@h0 Uri uri, @i0 ContentValues values) {
        return null;
    }

    @Override
    public int delete(@h0 Uri uri, @i0 String selection, @i0 String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(@h0 Uri uri, @i0 ContentValues values, @i0 String selection,
                      @i0 String[] selectionArgs) {
        return 0;
    }
}
