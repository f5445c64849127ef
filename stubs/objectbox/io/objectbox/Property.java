// Stands in for ObjectBox's Property on Arm, where its native library is not served.
package io.objectbox;

import io.objectbox.converter.PropertyConverter;

/** An entity property: its model id, and the name of the entity field that holds it. */
public class Property<ENTITY> {
    public final EntityInfo<ENTITY> entity;
    public final int id;
    public final String name;
    public final boolean isId;
    public final Class<? extends PropertyConverter<?, ?>> converterClass;

    public Property(EntityInfo<ENTITY> entity, int ordinal, int id, Class<?> type, String name) {
        this(entity, ordinal, id, type, name, false, name, null, null);
    }

    public Property(EntityInfo<ENTITY> entity, int ordinal, int id, Class<?> type, String name,
                    boolean isId, String dbName) {
        this(entity, ordinal, id, type, name, isId, dbName, null, null);
    }

    /**
     * Drops ordinal, type, dbName and customType; ObjectBox keeps them as fields.
     */
    public Property(EntityInfo<ENTITY> entity, int ordinal, int id, Class<?> type, String name,
                    boolean isId, String dbName,
                    Class<? extends PropertyConverter<?, ?>> converterClass, Class<?> customType) {
        this.entity = entity;
        this.id = id;
        this.name = name;
        this.isId = isId;
        this.converterClass = converterClass;
    }
}
