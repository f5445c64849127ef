/*
 * Describes the KMTvProgram entity to ObjectBox: its database name, entity id 3, eight Property
 * objects, the id getter and the cursor factory. Each EntityInfo getter returns one of the static
 * fields, all reached through __INSTANCE. Unlike the playlist classes, these property ids do not
 * follow the ordinals. Code that writes or queries a property must therefore use its id field, as
 * KMTvProgramCursor does.
 */
package org.garrivel.android.tvlab.app.data.source.local.kingmod.model;

import io.objectbox.EntityInfo;
import io.objectbox.Property;
import io.objectbox.internal.CursorFactory;
import io.objectbox.internal.IdGetter;

/**
 * Properties for entity "KMTvProgram". Can be used for QueryBuilder and for referencing DB names.
 */
public final class KMTvProgram_ implements EntityInfo<KMTvProgram> {

    /**
     * This is declared ahead of the Property fields, which pass it to their constructors during
     * static initialisation in text order.
     */
    public final static KMTvProgram_ __INSTANCE = new KMTvProgram_();

    public final static String __DB_NAME = "KMTvProgram";

    public final static int __ENTITY_ID = 3;
    public final static String __ENTITY_NAME = __DB_NAME;

    public final static Class<KMTvProgram> __ENTITY_CLASS = KMTvProgram.class;
    public final static CursorFactory<KMTvProgram> __CURSOR_FACTORY = new KMTvProgramCursor.Factory();
    static final KMTvProgramIdGetter __ID_GETTER = new KMTvProgramIdGetter();

    public final static Property<KMTvProgram> id = new Property<>(__INSTANCE, 0, 1, long.class, "id", true, "id");
    public final static Property<KMTvProgram> channelId = new Property<>(__INSTANCE, 1, 2, String.class, "channelId");
    /**
     * The second and third arguments are ordinal and property id. startTimeMillis is ordinal 2 but
     * id 9, and stopTimeMillis is ordinal 3 but id 10. Long.class rather than long.class lets the
     * property hold null.
     */
    public final static Property<KMTvProgram> startTimeMillis = new Property<>(__INSTANCE, 2, 9, Long.class, "startTimeMillis");
    public final static Property<KMTvProgram> stopTimeMillis = new Property<>(__INSTANCE, 3, 10, Long.class, "stopTimeMillis");
    public final static Property<KMTvProgram> title = new Property<>(__INSTANCE, 4, 7, String.class, "title");
    public final static Property<KMTvProgram> titleLanguage = new Property<>(__INSTANCE, 5, 5, String.class, "titleLanguage");
    public final static Property<KMTvProgram> description = new Property<>(__INSTANCE, 6, 8, String.class, "description");
    public final static Property<KMTvProgram> descriptionLanguage = new Property<>(__INSTANCE, 7, 6, String.class, "descriptionLanguage");

    /**
     * The array keeps ordinal order, not id order, so title (id 7) comes before titleLanguage (id
     * 5).
     */
    @SuppressWarnings("unchecked")
    public final static Property[] __ALL_PROPERTIES = new Property[]{
        id,
        channelId,
        startTimeMillis,
        stopTimeMillis,
        title,
        titleLanguage,
        description,
        descriptionLanguage
    };

    public final static Property __ID_PROPERTY = id;

    @Override
    public Class<KMTvProgram> getEntityClass() {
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
    public IdGetter<KMTvProgram> getIdGetter() {
        return __ID_GETTER;
    }

    @Override
    public CursorFactory<KMTvProgram> getCursorFactory() {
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
     * Returns the entity's id field for KMTvProgramCursor.getId.
     */
    static final class KMTvProgramIdGetter implements IdGetter<KMTvProgram> {
        @Override
        public long getId(KMTvProgram object) {
            return object.getId();
        }
    }
}
