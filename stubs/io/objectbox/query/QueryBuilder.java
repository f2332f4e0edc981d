// Stand-in for ObjectBox (see io.objectbox.annotation.Entity): builds a query of a box, in the order of a property.
package io.objectbox.query;

import io.objectbox.Box;
import io.objectbox.Property;

public class QueryBuilder<T> {
    private final Box<T> box;
    private String orderBy;

    public QueryBuilder(Box<T> box) {
        this.box = box;
    }

    public QueryBuilder<T> order(Property<T> property) {
        orderBy = property.name;
        return this;
    }

    public Query<T> build() {
        return new Query<>(box, orderBy);
    }
}
