package com.bi.minivideo.main.music.db;

import io.objectbox.EntityInfo;
import io.objectbox.Property;
import io.objectbox.internal.CursorFactory;
import io.objectbox.internal.IdGetter;

/**
 * The ObjectBox entity info of UploadedMusic, in the form ObjectBox's code generator gives it (the
 * build runs no annotation processor); ids and uids match MyObjectBox's model.
 */
public final class UploadedMusic_ implements EntityInfo<UploadedMusic> {

    public static final String __ENTITY_NAME = "UploadedMusic";
    public static final int __ENTITY_ID = 1;
    public static final Class<UploadedMusic> __ENTITY_CLASS = UploadedMusic.class;
    public static final String __DB_NAME = "UploadedMusic";
    public static final CursorFactory<UploadedMusic> __CURSOR_FACTORY = new UploadedMusicCursor.Factory();
    static final UploadedMusicIdGetter __ID_GETTER = new UploadedMusicIdGetter();

    public static final UploadedMusic_ __INSTANCE = new UploadedMusic_();

    public static final Property<UploadedMusic> id = new Property<>(__INSTANCE, 0, 1, long.class, "id", true, "id");
    public static final Property<UploadedMusic> name = new Property<>(__INSTANCE, 1, 2, String.class, "name");
    public static final Property<UploadedMusic> resourceUrl = new Property<>(__INSTANCE, 2, 3, String.class, "resourceUrl");
    public static final Property<UploadedMusic> musicFilePath = new Property<>(__INSTANCE, 3, 4, String.class, "musicFilePath");
    public static final Property<UploadedMusic> coverPath = new Property<>(__INSTANCE, 4, 5, String.class, "coverPath");
    public static final Property<UploadedMusic> duration = new Property<>(__INSTANCE, 5, 6, long.class, "duration");

    @SuppressWarnings("unchecked")
    public static final Property<UploadedMusic>[] __ALL_PROPERTIES = new Property[]{
            id, name, resourceUrl, musicFilePath, coverPath, duration
    };

    public static final Property<UploadedMusic> __ID_PROPERTY = id;

    @Override
    public String getEntityName() {
        return __ENTITY_NAME;
    }

    @Override
    public int getEntityId() {
        return __ENTITY_ID;
    }

    @Override
    public Class<UploadedMusic> getEntityClass() {
        return __ENTITY_CLASS;
    }

    @Override
    public String getDbName() {
        return __DB_NAME;
    }

    @Override
    public Property<UploadedMusic>[] getAllProperties() {
        return __ALL_PROPERTIES;
    }

    @Override
    public Property<UploadedMusic> getIdProperty() {
        return __ID_PROPERTY;
    }

    @Override
    public IdGetter<UploadedMusic> getIdGetter() {
        return __ID_GETTER;
    }

    @Override
    public CursorFactory<UploadedMusic> getCursorFactory() {
        return __CURSOR_FACTORY;
    }

    static final class UploadedMusicIdGetter implements IdGetter<UploadedMusic> {
        @Override
        public long getId(UploadedMusic object) {
            return object.id;
        }
    }
}
