// Stand-in for ObjectBox (see annotation.Entity): a property of an entity, by its field name.
package io.objectbox;

public class Property<T> {
    public final Class<T> entityClass;
    public final String name;

    public Property(Class<T> entityClass, String name) {
        this.entityClass = entityClass;
        this.name = name;
    }
}
