// Stand-in for ObjectBox (see annotation.Entity): the store, a directory with one file a box.
package io.objectbox;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class BoxStore {
    private final File directory;
    private final Map<Class<?>, Box<?>> boxes = new HashMap<>();

    public BoxStore(File directory) {
        this.directory = directory;
        directory.mkdirs();
    }

    @SuppressWarnings("unchecked")
    public synchronized <T> Box<T> boxFor(Class<T> entityClass) {
        Box<T> box = (Box<T>) boxes.get(entityClass);
        if (box == null) {
            // One JSON file per class here; ObjectBox uses one database file.
            box = new Box<>(entityClass, new File(directory, entityClass.getSimpleName() + ".json"));
            boxes.put(entityClass, box);
        }
        return box;
    }
}
