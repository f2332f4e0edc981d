/*
 * Holds one static Property constant for each persisted field of UploadedMusic, each pairing the
 * entity class with that field's name for ObjectBox code that refers to fields.
 */
package com.bi.minivideo.main.music.db;

import io.objectbox.Property;

/** The properties of UploadedMusic, as ObjectBox's code generator names them (the build runs no annotation processor). */
public final class UploadedMusic_ {

    /**
     * Each name string must equal the field's name in UploadedMusic, so renaming a field there
     * means changing its string here.
     */
    public static final Property<UploadedMusic> id = new Property<>(UploadedMusic.class, "id");
    public static final Property<UploadedMusic> name = new Property<>(UploadedMusic.class, "name");
    public static final Property<UploadedMusic> resourceUrl = new Property<>(UploadedMusic.class, "resourceUrl");
    public static final Property<UploadedMusic> musicFilePath = new Property<>(UploadedMusic.class, "musicFilePath");
    public static final Property<UploadedMusic> coverPath = new Property<>(UploadedMusic.class, "coverPath");
    public static final Property<UploadedMusic> duration = new Property<>(UploadedMusic.class, "duration");

    /**
     * Private so the class serves only as a holder of these constants.
     */
    private UploadedMusic_() {
    }
}
