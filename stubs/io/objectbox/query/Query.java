// Stand-in for ObjectBox (see io.objectbox.annotation.Entity): a query of a box, read afresh on each find.
package io.objectbox.query;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import io.objectbox.Box;

public class Query<T> {
    private final Box<T> box;
    private final String orderBy;

    Query(Box<T> box, String orderBy) {
        this.box = box;
        this.orderBy = orderBy;
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    public List<T> find(long offset, long limit) {
        List<T> all = box.getAll();
        if (orderBy != null && !all.isEmpty()) {
            try {
                Field f = all.get(0).getClass().getDeclaredField(orderBy);
                f.setAccessible(true);
                all.sort((a, b) -> {
                    try {
                        Comparable x = (Comparable) f.get(a), y = (Comparable) f.get(b);
                        // Strings compare case-sensitively here through compareTo. ObjectBox
                        // orders them case-insensitively unless the CASE_SENSITIVE flag is set.
                        // Nulls come first, as in its default.
                        return x == null ? (y == null ? 0 : -1) : y == null ? 1 : x.compareTo(y);
                    } catch (IllegalAccessException e) {
                        throw new IllegalStateException(e);
                    }
                });
            } catch (NoSuchFieldException e) {
                throw new IllegalArgumentException("no property " + orderBy, e);
            }
        }
        int from = (int) Math.min(offset, all.size());
        int to = limit == 0 ? all.size() : (int) Math.min(from + limit, all.size());
        return new ArrayList<>(all.subList(from, to));
    }
}
