// Stands in for ObjectBox's QueryBuilder on Arm, where its native library is not served.
package io.objectbox.query;

import io.objectbox.Box;
import io.objectbox.Property;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

/**
 * Conditions compare the entity field that the property names; a null value matches none. As in
 * ObjectBox 2.8, equal on strings ignores case and between includes both bounds.
 */
public class QueryBuilder<T> {
    private final Box<T> box;
    private final List<Predicate<T>> conditions = new ArrayList<>();

    /**
     * storeHandle and entityName are ignored in this stub, unlike ObjectBox, whose QueryBuilder
     * uses them to create its query builder in the native library.
     */
    public QueryBuilder(Box<T> box, long storeHandle, String entityName) {
        this.box = box;
    }

    public QueryBuilder<T> equal(Property<T> property, String value) {
        return where(property, v -> value.equalsIgnoreCase((String) v));
    }

    public QueryBuilder<T> equal(Property<T> property, long value) {
        return where(property, v -> ((Number) v).longValue() == value);
    }

    public QueryBuilder<T> less(Property<T> property, long value) {
        return where(property, v -> ((Number) v).longValue() < value);
    }

    public QueryBuilder<T> greater(Property<T> property, long value) {
        return where(property, v -> ((Number) v).longValue() > value);
    }

    public QueryBuilder<T> between(Property<T> property, long value1, long value2) {
        return where(property, v -> ((Number) v).longValue() >= value1 && ((Number) v).longValue() <= value2);
    }

    public Query<T> build() {
        return new Query<>(box, conditions);
    }

    private QueryBuilder<T> where(Property<T> property, Predicate<Object> test) {
        try {
            Field field = property.entity.getEntityClass().getDeclaredField(property.name);
            field.setAccessible(true);
            conditions.add(entity -> {
                try {
                    Object value = field.get(entity);
                    return value != null && test.test(value);
                } catch (IllegalAccessException e) {
                    throw new IllegalStateException(e);
                }
            });
            return this;
        } catch (NoSuchFieldException e) {
            throw new IllegalStateException("No entity field " + property.name, e);
        }
    }
}
