/*
 * Uses a content provider only as a startup hook: when the platform creates it, onCreate passes
 * the application context to SdkManager. Every data operation does nothing and returns 0 or null,
 * so the provider exposes no content.
 */
package com.alrebex;

import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import internal.sdk.SdkManager;

public class RSDKInitializer extends ContentProvider {

    @Override
    public boolean onCreate() {
        // The cast relies on getApplicationContext returning the app's Application object.
        // Returning true tells the platform the provider loaded.
        SdkManager.getInstance().init((Application) getContext().getApplicationContext());
        return true;
    }

    @Override
    public int delete(@NonNull Uri uri, @Nullable String selection, @Nullable String[] selectionArgs) {
        return 0;
    }

    @Override
    @Nullable
    public String getType(@NonNull Uri uri) {
        return null;
    }

    @Override
    @Nullable
    public Uri insert(@NonNull Uri uri, @Nullable ContentValues contentvalues) {
        return null;
    }

    @Override
    @Nullable
    public Cursor query(@NonNull Uri uri, @Nullable String[] projection, @Nullable String selection, @Nullable String[] selectionArgs, @Nullable String sortOrder) {
        return null;
    }

    @Override
    public int update(@NonNull Uri uri, @Nullable ContentValues contentvalues, @Nullable String selection, @Nullable String[] selectionArgs) {
        return 0;
    }
}
