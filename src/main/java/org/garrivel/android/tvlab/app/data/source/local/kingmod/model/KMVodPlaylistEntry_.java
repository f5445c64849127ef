/*
 * Describes the KMVodPlaylistEntry entity to ObjectBox: nine properties (a long id and eight
 * strings), the id property, an id reader and the factory for KMVodPlaylistEntryCursor. Static
 * fields initialize in order, so __INSTANCE exists before the Property objects that take it. The
 * static block gathers them into __ALL_PROPERTIES afterwards. The cursor reads each property's id
 * from here when it writes.
 */
package org.garrivel.android.tvlab.app.data.source.local.kingmod.model;

import io.objectbox.EntityInfo;
import io.objectbox.Property;
import io.objectbox.internal.CursorFactory;
import io.objectbox.internal.IdGetter;

/**
 * Objectbox entity class for {@link KMVodPlaylistEntry} model class
 */
public final class KMVodPlaylistEntry_ implements EntityInfo<KMVodPlaylistEntry> {

    public static final KMVodPlaylistEntry_ __INSTANCE = new KMVodPlaylistEntry_();

    public static final Property[] __ALL_PROPERTIES;
    public static final Property __ID_PROPERTY;

    /**
     * The arguments are the owner, ordinal (index in __ALL_PROPERTIES), model property id, stored
     * type, name, id flag and database name.
     */
    public static final Property<KMVodPlaylistEntry> id = new Property<>(__INSTANCE, 0, 1, long.class, "id", true, "id");
    public static final Property<KMVodPlaylistEntry> groupTitle = new Property<>(__INSTANCE, 1, 2, String.class, "groupTitle", false, "groupTitle");
    /**
     * From here on, ordinal and property id differ (displayTitle is ordinal 2 but id 7), so the
     * cursor writes by id and never by position.
     */
    public static final Property<KMVodPlaylistEntry> displayTitle = new Property<>(__INSTANCE, 2, 7, String.class, "displayTitle", false, "displayTitle");
    public static final Property<KMVodPlaylistEntry> streamUrlString = new Property<>(__INSTANCE, 3, 8, String.class, "streamUrlString", false, "streamUrlString");
    public static final Property<KMVodPlaylistEntry> posterUrlString = new Property<>(__INSTANCE, 4, 3, String.class, "posterUrlString", false, "posterUrlString");
    public static final Property<KMVodPlaylistEntry> title = new Property<>(__INSTANCE, 5, 4, String.class, "title", false, "title");
    public static final Property<KMVodPlaylistEntry> country = new Property<>(__INSTANCE, 6, 5, String.class, "country", false, "country");
    public static final Property<KMVodPlaylistEntry> year = new Property<>(__INSTANCE, 7, 6, String.class, "year");
    public static final Property<KMVodPlaylistEntry> parentCode = new Property<>(__INSTANCE, 8, 9, String.class, "parentCode", false, "parentCode");

    @Override
    public Class<KMVodPlaylistEntry> getEntityClass() {
        return __ENTITY_CLASS;
    }
    public static final Class<KMVodPlaylistEntry> __ENTITY_CLASS = KMVodPlaylistEntry.class;

    /**
     * One factory instance serves all cursors, and each createCursor call builds a new
     * KMVodPlaylistEntryCursor.
     */
    public static final CursorFactory<KMVodPlaylistEntry> __CURSOR_FACTORY = new KMVodPlaylistEntryCursor.Factory();

    @Override
    public Property[] getAllProperties() {
        return __ALL_PROPERTIES;
    }

    @Override
    public Property getIdProperty() {
        return __ID_PROPERTY;
    }

    @Override
    public IdGetter<KMVodPlaylistEntry> getIdGetter() {
        return __ID_GETTER;
    }

    @Override
    public CursorFactory<KMVodPlaylistEntry> getCursorFactory() {
        return __CURSOR_FACTORY;
    }

    static final class KMVodPlaylistEntryIdGetter implements IdGetter<KMVodPlaylistEntry> {
        @Override
        public long getId(KMVodPlaylistEntry object) {
            return object.getId();
        }
    }

    /**
     * Shared with KMVodPlaylistEntryCursor, whose getId delegates to it.
     */
    static final KMVodPlaylistEntryIdGetter __ID_GETTER = new KMVodPlaylistEntryIdGetter();

    static {
    // The array order follows the ordinals 0 to 8 declared above, with id first at ordinal 0.
    Property[] properties = new Property[]{
            id, groupTitle, displayTitle, streamUrlString, posterUrlString, title, country, year, parentCode
    };
        __ALL_PROPERTIES = properties;
        __ID_PROPERTY = id;
    }

    @Override
    public String getDbName() {
        return __DB_NAME;
    }

    public static final String __DB_NAME = "KMVodPlaylistEntry";

    @Override
    public String getEntityName() {
        return __ENTITY_NAME;
    }

    public static final String __ENTITY_NAME = "KMVodPlaylistEntry";

    @Override
    public int getEntityId() {
        return __ENTITY_ID;
    }

    /**
     * Entity id 10, between KMVodItem's 9 and KMVodGroup's 11.
     */
    public static final int __ENTITY_ID = 10;
}
