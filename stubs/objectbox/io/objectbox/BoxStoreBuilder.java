// Stands in for ObjectBox's BoxStoreBuilder on Arm, where its native library is not served.
package io.objectbox;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** Builds an in-memory store; a name gives the same store for the life of the process. */
public class BoxStoreBuilder {
    private static final Map<String, BoxStore> STORES = new HashMap<>();

    final List<EntityInfo<?>> entities = new ArrayList<>();
    private String name = "objectbox";

    public BoxStoreBuilder(byte[] model) {
    }

    public void entity(EntityInfo<?> entityInfo) {
        entities.add(entityInfo);
    }

    public BoxStoreBuilder name(String name) {
        this.name = name;
        return this;
    }

    public BoxStoreBuilder androidContext(Object context) {
        return this;
    }

    public BoxStore build() {
        synchronized (STORES) {
            return STORES.computeIfAbsent(name, n -> new BoxStore(this));
        }
    }
}
