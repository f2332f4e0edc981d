// Stand-in for ObjectBox (see annotation.Entity): the objects of one entity class, kept as a JSON array in a file
// of the store; put() gives a new object (id 0) the next id and replaces the object of a given id.
package io.objectbox;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import io.objectbox.annotation.Id;
import io.objectbox.query.QueryBuilder;

public class Box<T> {
    private static final Gson GSON = new Gson();
    private final Class<T> entityClass;
    private final File file;
    private final Field idField;

    Box(Class<T> entityClass, File file) {
        this.entityClass = entityClass;
        this.file = file;
        Field id = null;
        for (Field f : entityClass.getDeclaredFields()) {
            if (f.isAnnotationPresent(Id.class)) id = f;
        }
        if (id == null) throw new IllegalArgumentException(entityClass + " has no @Id field");
        id.setAccessible(true);
        idField = id;
    }

    public synchronized long put(T entity) {
        List<T> all = getAll();
        try {
            long id = idField.getLong(entity);
            if (id == 0) {
                for (T o : all) id = Math.max(id, idField.getLong(o));
                idField.setLong(entity, ++id);
            } else {
                for (int i = all.size() - 1; i >= 0; i--) {
                    if (idField.getLong(all.get(i)) == id) all.remove(i);
                }
            }
            // In this stub a replaced object moves to the end of the file, so getAll returns
            // objects in put order. ObjectBox returns them in id order.
            all.add(entity);
            try (Writer w = new FileWriter(file)) {
                GSON.toJson(all, w);
            }
            return id;
        } catch (IllegalAccessException | IOException e) {
            throw new RuntimeException("put " + entityClass.getSimpleName() + " failed", e);
        }
    }

    public synchronized List<T> getAll() {
        if (!file.exists()) return new ArrayList<>();
        try (Reader r = new FileReader(file)) {
            List<T> all = GSON.fromJson(r, TypeToken.getParameterized(List.class, entityClass).getType());
            return all == null ? new ArrayList<>() : all;
        } catch (IOException e) {
            throw new RuntimeException("read " + file + " failed", e);
        }
    }

    public QueryBuilder<T> query() {
        return new QueryBuilder<>(this);
    }
}
