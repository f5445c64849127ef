// Stands in for ObjectBox's BoxStoreBuilder on Arm, where its native library is not served.
package io.objectbox;

import android.content.Context;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Builds an in-memory store. Like ObjectBox's store directory (files dir + "objectbox/" + name),
 * the same context files dir and name give the same store for the life of the process.
 */
public class BoxStoreBuilder {
    private static final Map<String, BoxStore> STORES = new HashMap<>();

    final List<EntityInfo<?>> entities = new ArrayList<>();
    private String name = "objectbox";
    private File baseDirectory;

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
        baseDirectory = ((Context) context).getFilesDir();
        return this;
    }

    /**
     * Gives back an open store where ObjectBox throws, keeping the first build's entities.
     */
    public BoxStore build() {
        synchronized (STORES) {
            return STORES.computeIfAbsent(new File(baseDirectory, "objectbox/" + name).getPath(), n -> new BoxStore(this));
        }
    }
}
