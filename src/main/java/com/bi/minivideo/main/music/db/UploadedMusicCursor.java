package com.bi.minivideo.main.music.db;

import io.objectbox.BoxStore;
import io.objectbox.Cursor;
import io.objectbox.Transaction;
import io.objectbox.internal.CursorFactory;

/** The ObjectBox cursor of UploadedMusic, in the form ObjectBox's code generator gives it. */
public final class UploadedMusicCursor extends Cursor<UploadedMusic> {

    static final class Factory implements CursorFactory<UploadedMusic> {
        @Override
        public Cursor<UploadedMusic> createCursor(Transaction tx, long cursorHandle, BoxStore boxStoreForEntities) {
            return new UploadedMusicCursor(tx, cursorHandle, boxStoreForEntities);
        }
    }

    private static final UploadedMusic_.UploadedMusicIdGetter ID_GETTER = UploadedMusic_.__ID_GETTER;

    private static final int __ID_name = UploadedMusic_.name.id;
    private static final int __ID_resourceUrl = UploadedMusic_.resourceUrl.id;
    private static final int __ID_musicFilePath = UploadedMusic_.musicFilePath.id;
    private static final int __ID_coverPath = UploadedMusic_.coverPath.id;
    private static final int __ID_duration = UploadedMusic_.duration.id;

    public UploadedMusicCursor(Transaction tx, long cursor, BoxStore boxStore) {
        super(tx, cursor, UploadedMusic_.__INSTANCE, boxStore);
    }

    @Override
    public long getId(UploadedMusic entity) {
        return ID_GETTER.getId(entity);
    }

    /** Puts the entity; a new one (id 0) gets its id assigned. */
    @Override
    public long put(UploadedMusic entity) {
        String name = entity.name;
        int __id1 = name != null ? __ID_name : 0;
        String resourceUrl = entity.resourceUrl;
        int __id2 = resourceUrl != null ? __ID_resourceUrl : 0;
        String musicFilePath = entity.musicFilePath;
        int __id3 = musicFilePath != null ? __ID_musicFilePath : 0;
        String coverPath = entity.coverPath;
        int __id4 = coverPath != null ? __ID_coverPath : 0;
        collect400000(cursor, 0, PUT_FLAG_FIRST, __id1, name, __id2, resourceUrl, __id3, musicFilePath, __id4, coverPath);
        long __assignedId = collect004000(cursor, entity.id, PUT_FLAG_COMPLETE,
                __ID_duration, entity.duration, 0, 0, 0, 0, 0, 0);
        entity.id = __assignedId;
        return __assignedId;
    }
}
