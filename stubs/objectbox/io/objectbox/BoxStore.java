// Stands in for ObjectBox's BoxStore on Arm, where its native library is not served.
package io.objectbox;

import java.util.HashMap;
import java.util.Map;

/** Holds one in-memory box per entity; puts and reads lock on the store. */
public class BoxStore {
    private final Map<Class<?>, Box<?>> boxes = new HashMap<>();

    BoxStore(BoxStoreBuilder builder) {
        for (EntityInfo<?> entityInfo : builder.entities) {
            boxes.put(entityInfo.getEntityClass(), new Box<>(this, entityInfo));
        }
    }

    @SuppressWarnings("unchecked")
    public <T> Box<T> boxFor(Class<T> entityClass) {
        Box<T> box = (Box<T>) boxes.get(entityClass);
        if (box == null) {
            throw new IllegalArgumentException(entityClass + " is not a known entity");
        }
        return box;
    }
}
