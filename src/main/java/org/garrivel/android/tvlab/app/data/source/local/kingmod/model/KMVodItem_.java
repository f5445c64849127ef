/*
 * Describes the KMVodItem entity to ObjectBox: eight properties, the id property, an id reader and
 * the factory that builds KMVodItemCursor. The two Uri properties are stored as strings and name
 * ObjectboxUriConvertor and Uri as their converter and custom type. Static fields initialize top
 * to bottom, so __INSTANCE is created before the Property objects that reference it. The static
 * block fills the array afterwards.
 */
package org.garrivel.android.tvlab.app.data.source.local.kingmod.model;

import android.net.Uri;

import io.objectbox.EntityInfo;
import io.objectbox.Property;
import io.objectbox.internal.CursorFactory;
import io.objectbox.internal.IdGetter;

import org.garrivel.android.tvlab.framework.objectbox.ObjectboxUriConvertor;

/**
 * Objectbox entity class for {@link KMVodItem} model class
 */
public final class KMVodItem_ implements EntityInfo<KMVodItem> {

    public static final KMVodItem_ __INSTANCE = new KMVodItem_();

    public static final Property[] __ALL_PROPERTIES;
    public static final Property __ID_PROPERTY;

    /**
     * The arguments are the owner, ordinal, model property id, stored type, name, id flag and
     * database name. The ordinal is the index in __ALL_PROPERTIES, while the id is what the cursor
     * writes under.
     */
    public static final Property<KMVodItem> id = new Property<>(__INSTANCE, 0, 1, long.class, "id", true, "id");
    public static final Property<KMVodItem> displayName = new Property<>(__INSTANCE, 1, 2, String.class, "displayName", false, "displayName");
    /**
     * This property has ordinal 2 but property id 6, and it is stored as a String while the object
     * field is a Uri. The last two arguments tell the store which converter turns a Uri into that
     * string and back.
     */
    public static final Property<KMVodItem> streamUri = new Property<>(__INSTANCE, 2, 6, String.class, "streamUri", false, "streamUri", ObjectboxUriConvertor.class, Uri.class);
    public static final Property<KMVodItem> posterUri = new Property<>(__INSTANCE, 3, 3, String.class, "posterUri", false, "posterUri", ObjectboxUriConvertor.class, Uri.class);
    /**
     * Property ids here do not follow ordinal order (title is ordinal 4 but id 7), so neither
     * number can be derived from the other.
     */
    public static final Property<KMVodItem> title = new Property<>(__INSTANCE, 4, 7, String.class, "title", false, "title");
    public static final Property<KMVodItem> country = new Property<>(__INSTANCE, 5, 4, String.class, "country", false, "country");
    public static final Property<KMVodItem> year = new Property<>(__INSTANCE, 6, 5, String.class, "year", false, "year");
    public static final Property<KMVodItem> parentCode = new Property<>(__INSTANCE, 7, 8, String.class, "parentCode", false, "parentCode");

    @Override
    public Class<KMVodItem> getEntityClass() {
        return __ENTITY_CLASS;
    }
    public static final Class<KMVodItem> __ENTITY_CLASS = KMVodItem.class;

    /**
     * One factory instance is shared, and each createCursor call builds a new KMVodItemCursor with
     * its own converters.
     */
    public static final CursorFactory<KMVodItem> __CURSOR_FACTORY = new KMVodItemCursor.Factory();

    @Override
    public Property[] getAllProperties() {
        return __ALL_PROPERTIES;
    }

    @Override
    public Property getIdProperty() {
        return __ID_PROPERTY;
    }

    @Override
    public IdGetter<KMVodItem> getIdGetter() {
        return __ID_GETTER;
    }

    @Override
    public CursorFactory<KMVodItem> getCursorFactory() {
        return __CURSOR_FACTORY;
    }

    static final class KMVodItemIdGetter implements IdGetter<KMVodItem> {
        @Override
        public long getId(KMVodItem object) {
            return object.getId();
        }
    }

    static final KMVodItemIdGetter __ID_GETTER = new KMVodItemIdGetter();

    static {
        // The array order must follow the ordinals 0 to 7 set above.
        Property[] properties = new Property[]{id, displayName, streamUri, posterUri, title, country, year, parentCode};
        __ALL_PROPERTIES = properties;
        __ID_PROPERTY = id;
    }

    @Override
    public String getDbName() {
        return __DB_NAME;
    }

    public static final String __DB_NAME = "KMVodItem";

    @Override
    public String getEntityName() {
        return __ENTITY_NAME;
    }

    public static final String __ENTITY_NAME = "KMVodItem";

    @Override
    public int getEntityId() {
        return __ENTITY_ID;
    }

    /**
     * Entity id 9 in the store model.
     */
    public static final int __ENTITY_ID = 9;
}
