/*
 * Describes the KMTvPlaylistEntry entity to ObjectBox: its database name, entity id 12, the
 * Property objects used by queries and by KMTvPlaylistEntryCursor, and the id getter and cursor
 * factory. ObjectBox reaches all of these through the single __INSTANCE via the EntityInfo
 * getters. Each getter returns one static field unchanged. __ALL_PROPERTIES lists the twelve
 * properties by ordinal, 0 to 11.
 */
package org.garrivel.android.tvlab.app.data.source.local.kingmod.model;

import io.objectbox.EntityInfo;
import io.objectbox.Property;
import io.objectbox.internal.CursorFactory;
import io.objectbox.internal.IdGetter;

/**
 * Properties for entity "KMTvPlaylistEntry". Can be used for QueryBuilder and for referencing DB names.
 */
public final class KMTvPlaylistEntry_ implements EntityInfo<KMTvPlaylistEntry> {

    /**
     * This must stay above the Property fields. Static fields initialise in text order, and each
     * Property is built with __INSTANCE, which would still be null if this line moved below them.
     */
    public final static KMTvPlaylistEntry_ __INSTANCE = new KMTvPlaylistEntry_();

    public final static String __DB_NAME = "KMTvPlaylistEntry";

    public final static int __ENTITY_ID = 12;
    public final static String __ENTITY_NAME = __DB_NAME;

    public final static Class<KMTvPlaylistEntry> __ENTITY_CLASS = KMTvPlaylistEntry.class;

    /**
     * Handed to ObjectBox through getCursorFactory. Each createCursor call wraps a native cursor
     * handle in a new KMTvPlaylistEntryCursor.
     */
    public final static CursorFactory<KMTvPlaylistEntry> __CURSOR_FACTORY =
        new KMTvPlaylistEntryCursor.Factory();
    static final KMTvPlaylistEntryIdGetter __ID_GETTER = new KMTvPlaylistEntryIdGetter();

    /**
     * The arguments are the owning entity info, the ordinal, the property id, the Java type and
     * the name. The extra true marks id as the id property. Every ordinal here is one less than
     * its id, so extId is ordinal 2 and id 3, and the cursor writes with the id.
     */
    public final static Property<KMTvPlaylistEntry> id = new Property<>(__INSTANCE, 0, 1, long.class, "id", true, "id");
    public final static Property<KMTvPlaylistEntry> order = new Property<>(__INSTANCE, 1, 2, long.class, "order");
    public final static Property<KMTvPlaylistEntry> extId = new Property<>(__INSTANCE, 2, 3, String.class, "extId");
    public final static Property<KMTvPlaylistEntry> name = new Property<>(__INSTANCE, 3, 4, String.class, "name");
    public final static Property<KMTvPlaylistEntry> groupTitle = new Property<>(__INSTANCE, 4, 5, String.class, "groupTitle");
    public final static Property<KMTvPlaylistEntry> channelName = new Property<>(__INSTANCE, 5, 6, String.class, "channelName");
    public final static Property<KMTvPlaylistEntry> channelLogoUrlString =
        new Property<>(__INSTANCE, 6, 7, String.class, "channelLogoUrlString");
    public final static Property<KMTvPlaylistEntry> liveStreamUrlString =
        new Property<>(__INSTANCE, 7, 8, String.class, "liveStreamUrlString");
    public final static Property<KMTvPlaylistEntry> archiveStorageHours =
        new Property<>(__INSTANCE, 8, 9, String.class, "archiveStorageHours");
    public final static Property<KMTvPlaylistEntry> catchupType =
        new Property<>(__INSTANCE, 9, 10, String.class, "catchupType");
    public final static Property<KMTvPlaylistEntry> catchupDays = new Property<>(__INSTANCE, 10, 11, String.class, "catchupDays");
    public final static Property<KMTvPlaylistEntry> parentCode = new Property<>(__INSTANCE, 11, 12, String.class, "parentCode");

    /**
     * This is a raw Property array, hence the unchecked suppression. Its order matches the
     * ordinals given above.
     */
    @SuppressWarnings("unchecked")
    public final static Property[] __ALL_PROPERTIES = new Property[]{
        id,
        order,
        extId,
        name,
        groupTitle,
        channelName,
        channelLogoUrlString,
        liveStreamUrlString,
        archiveStorageHours,
        catchupType,
        catchupDays,
        parentCode
    };

    public final static Property __ID_PROPERTY = id;

    @Override
    public Class<KMTvPlaylistEntry> getEntityClass() {
        return __ENTITY_CLASS;
    }

    @Override
    public Property[] getAllProperties() {
        return __ALL_PROPERTIES;
    }

    @Override
    public Property getIdProperty() {
        return __ID_PROPERTY;
    }

    @Override
    public IdGetter<KMTvPlaylistEntry> getIdGetter() {
        return __ID_GETTER;
    }

    @Override
    public CursorFactory<KMTvPlaylistEntry> getCursorFactory() {
        return __CURSOR_FACTORY;
    }

    @Override
    public String getDbName() {
        return __DB_NAME;
    }

    @Override
    public int getEntityId() {
        return __ENTITY_ID;
    }

    @Override
    public String getEntityName() {
        return __ENTITY_NAME;
    }

    /**
     * Reads the id straight from the entity. KMTvPlaylistEntryCursor.getId goes through this.
     */
    static final class KMTvPlaylistEntryIdGetter implements IdGetter<KMTvPlaylistEntry> {
        @Override
        public long getId(KMTvPlaylistEntry object) {
            return object.getId();
        }
    }
}
