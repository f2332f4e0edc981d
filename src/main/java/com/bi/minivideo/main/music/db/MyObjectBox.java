package com.bi.minivideo.main.music.db;

import io.objectbox.BoxStoreBuilder;
import io.objectbox.ModelBuilder;
import io.objectbox.model.EntityFlags;
import io.objectbox.model.PropertyFlags;
import io.objectbox.model.PropertyType;

/** The app's ObjectBox model (its entities with their ids and uids), as ObjectBox's code generator gives it. */
public final class MyObjectBox {

    private MyObjectBox() {
    }

    public static BoxStoreBuilder builder() {
        BoxStoreBuilder builder = new BoxStoreBuilder(getModel());
        builder.entity(UploadedMusic_.__INSTANCE);
        return builder;
    }

    private static byte[] getModel() {
        ModelBuilder modelBuilder = new ModelBuilder();
        modelBuilder.lastEntityId(1, 3815629342478211001L);
        modelBuilder.lastIndexId(0, 0L);
        modelBuilder.lastRelationId(0, 0L);

        ModelBuilder.EntityBuilder entityBuilder = modelBuilder.entity("UploadedMusic");
        entityBuilder.id(1, 3815629342478211001L).lastPropertyId(6, 3815629342478211107L);
        entityBuilder.flags(EntityFlags.USE_NO_ARG_CONSTRUCTOR);
        entityBuilder.property("id", PropertyType.Long).id(1, 3815629342478211102L).flags(PropertyFlags.ID);
        entityBuilder.property("name", PropertyType.String).id(2, 3815629342478211103L);
        entityBuilder.property("resourceUrl", PropertyType.String).id(3, 3815629342478211104L);
        entityBuilder.property("musicFilePath", PropertyType.String).id(4, 3815629342478211105L);
        entityBuilder.property("coverPath", PropertyType.String).id(5, 3815629342478211106L);
        entityBuilder.property("duration", PropertyType.Long).id(6, 3815629342478211107L)
                .flags(PropertyFlags.NOT_NULL);
        entityBuilder.entityDone();
        return modelBuilder.build();
    }
}
