/*
 * Describes the KMVodGroup entity to ObjectBox: two properties, the id property, a cursor factory,
 * an id reader and a to-many relation to KMVodItem. Static fields initialize in declaration order,
 * so __INSTANCE exists before the Property objects that take it. The static block then fills the
 * property array, the id property and the relation. KMVodGroupCursor reads the property ids and
 * the id getter from here when it writes.
 */
package org.garrivel.android.tvlab.app.data.source.local.kingmod.model;

import io.objectbox.EntityInfo;
import io.objectbox.Property;
import io.objectbox.internal.CursorFactory;
import io.objectbox.internal.IdGetter;
import io.objectbox.internal.ToManyGetter;
import io.objectbox.relation.RelationInfo;

import java.util.List;

/**
 * Objectbox entity class for {@link KMVodGroup} model class
 */
public final class KMVodGroup_ implements EntityInfo<KMVodGroup> {

    public static final KMVodGroup_ __INSTANCE = new KMVodGroup_();

    public static final Property[] __ALL_PROPERTIES;
    public static final Property __ID_PROPERTY;

    /**
     * The arguments are the owner, the ordinal (position in __ALL_PROPERTIES), the model property
     * id, the Java type, the name, whether it is the id, and the database name. So id has ordinal
     * 0 and property id 1.
     */
    public static final Property<KMVodGroup> id = new Property<>(__INSTANCE, 0, 1, long.class, "id", true, "id");
    public static final Property<KMVodGroup> title = new Property<>(__INSTANCE, 1, 2, String.class, "title", false, "title");

    @SuppressWarnings("unused")
    public static final RelationInfo<KMVodGroup, KMVodItem> items;

    @Override
    public Class<KMVodGroup> getEntityClass() {
        return __ENTITY_CLASS;
    }
    public static final Class<KMVodGroup> __ENTITY_CLASS = KMVodGroup.class;

    /**
     * One factory instance is shared, and each createCursor call on it builds a new
     * KMVodGroupCursor.
     */
    public static final CursorFactory<KMVodGroup> __CURSOR_FACTORY = new KMVodGroupCursor.Factory();

    @Override
    public Property[] getAllProperties() {
        return __ALL_PROPERTIES;
    }

    @Override
    public Property getIdProperty() {
        return __ID_PROPERTY;
    }

    @Override
    public IdGetter<KMVodGroup> getIdGetter() {
        return __ID_GETTER;
    }

    @Override
    public CursorFactory<KMVodGroup> getCursorFactory() {
        return __CURSOR_FACTORY;
    }

    static final class KMVodGroupIdGetter implements IdGetter<KMVodGroup> {
        @Override
        public long getId(KMVodGroup object) {
            return object.getId();
        }
    }

    static final KMVodGroupIdGetter __ID_GETTER = new KMVodGroupIdGetter();

    static {
        // The array order must match the ordinals 0 and 1 given above.
        Property[] properties = new Property[]{id, title};
        __ALL_PROPERTIES = properties;
        __ID_PROPERTY = id;
        // Declares the items relation from KMVodGroup to KMVodItem with relation id 6. The getter
        // returns the object's own item list, which is the list the cursor saves.
        items = new RelationInfo<>(__INSTANCE, KMVodItem_.__INSTANCE,
                new ToManyGetter<KMVodGroup>() {
                    @Override
                    public List<KMVodItem> getToMany(KMVodGroup entity) {
                        return entity.getItems();
                    }
                },
                6);
    }

    @Override
    public String getDbName() {
        return __DB_NAME;
    }

    public static final String __DB_NAME = "KMVodGroup";

    @Override
    public String getEntityName() {
        return __ENTITY_NAME;
    }

    public static final String __ENTITY_NAME = "KMVodGroup";

    @Override
    public int getEntityId() {
        return __ENTITY_ID;
    }

    /**
     * Entity id 11 in the store model. KMVodItem uses 9 and KMVodPlaylistEntry uses 10.
     */
    public static final int __ENTITY_ID = 11;
}
