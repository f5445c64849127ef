/*
 * Supplies ObjectBox with the schema metadata for KMTvChannelExtId, namely its two properties, the
 * id property, the id getter, the cursor factory and the entity's name and id. The interface
 * methods only return the static constants. KMTvChannelExtIdCursor reads extId.id from here to tag
 * the value it writes.
 */
package org.garrivel.android.tvlab.app.data.source.local.kingmod.model;

import io.objectbox.EntityInfo;
import io.objectbox.Property;
import io.objectbox.internal.CursorFactory;
import io.objectbox.internal.IdGetter;

/**
 * ENTITY INFO
 */
public final class KMTvChannelExtId_ implements EntityInfo<KMTvChannelExtId> {

    /**
     * The single metadata instance. Each Property and the cursor refer to it as their owning
     * entity.
     */
    public static final KMTvChannelExtId_ __INSTANCE = new KMTvChannelExtId_();

    // ENTITY PROPERTIES

    public static final Property<KMTvChannelExtId> id = new Property<>(__INSTANCE, 0, 1, long.class, "id", true,
            "id");

    /**
     * The arguments are ordinal 1, property id 2, stored type String and name. The cursor tags the
     * extId value with id 2.
     */
    public static final Property<KMTvChannelExtId> extId = new Property<>(__INSTANCE, 1, 2, String.class, "extId");

    /**
     * Lists the properties by ordinal, id at index 0 and extId at index 1.
     */
    public static final Property[] __ALL_PROPERTIES = new Property[]{
            id,
            extId
    };

    public static final Property __ID_PROPERTY = id;

    /**
     * ObjectBox calls this factory to create a KMTvChannelExtIdCursor for a transaction.
     */
    public static final CursorFactory<KMTvChannelExtId> __CURSOR_FACTORY = new KMTvChannelExtIdCursor.Factory();

    static final KMTvChannelExtIdIdGetter __ID_GETTER = new KMTvChannelExtIdIdGetter();

    @Override
    public Class<KMTvChannelExtId> getEntityClass() {
        return __ENTITY_CLASS;
    }

    @Override
    public String getEntityName() {
        return __ENTITY_NAME;
    }

    @Override
    public String getDbName() {
        return __DB_NAME;
    }

    @Override
    public Property getIdProperty() {
        return __ID_PROPERTY;
    }

    @Override
    public Property[] getAllProperties() {
        return __ALL_PROPERTIES;
    }

    @Override
    public IdGetter<KMTvChannelExtId> getIdGetter() {
        return __ID_GETTER;
    }

    @Override
    public CursorFactory<KMTvChannelExtId> getCursorFactory() {
        return __CURSOR_FACTORY;
    }

    @Override
    public int getEntityId() {
        return __ENTITY_ID;
    }

    public static final String __DB_NAME = "KMTvChannelExtId";

    public static final Class<KMTvChannelExtId> __ENTITY_CLASS = KMTvChannelExtId.class;

    public static final String __ENTITY_NAME = "KMTvChannelExtId";

    /**
     * The entity id within the model, where KMTvChannel_ uses 4 and KMTvChannelGroup_ uses 5.
     */
    public static final int __ENTITY_ID = 6;

    /**
     * The cursor uses this getter to read the id through the entity's getId.
     */
    static final class KMTvChannelExtIdIdGetter implements IdGetter<KMTvChannelExtId> {
        @Override
        public long getId(KMTvChannelExtId object) {
            return object.getId();
        }
    }
}
