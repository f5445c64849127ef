/*
 * Holds ObjectBox metadata for KMTvChannel, which covers twelve properties with their ordinals,
 * ids and types, the programs relation, the cursor factory and the id getter. KMTvChannelCursor
 * reads the property ids from here to tag each value it writes. The two URI properties are
 * declared as String in the store and tied to ObjectboxUriConvertor, so the entity keeps Uri while
 * the database holds text. The interface methods only return the static values.
 */
package org.garrivel.android.tvlab.app.data.source.local.kingmod.model;

import android.net.Uri;

import io.objectbox.EntityInfo;
import io.objectbox.Property;
import io.objectbox.internal.CursorFactory;
import io.objectbox.internal.IdGetter;
import io.objectbox.internal.ToManyGetter;
import io.objectbox.relation.RelationInfo;

import java.util.List;

import org.garrivel.android.tvlab.framework.objectbox.ObjectboxUriConvertor;

/**
 * ENTITY INFO
 */
public final class KMTvChannel_ implements EntityInfo<KMTvChannel> {

    public static final KMTvChannel_ __INSTANCE = new KMTvChannel_();

    // ENTITY PROPERTIES

    public static final Property<KMTvChannel> id = new Property<>(__INSTANCE, 0, 1, long.class, "id", true,
            "id");
    /**
     * Ordinal and property id differ here, with ordinal 1 in __ALL_PROPERTIES and id 11 in the
     * stored row. Code that writes values must use .id, as the cursor does.
     */
    public static final Property<KMTvChannel> order = new Property<>(__INSTANCE, 1, 11, long.class, "order");
    public static final Property<KMTvChannel> extId = new Property<>(__INSTANCE, 2, 6, String.class, "extId");
    public static final Property<KMTvChannel> displayName = new Property<>(__INSTANCE, 3, 3, String.class, "displayName");
    public static final Property<KMTvChannel> displayNameLanguage = new Property<>(__INSTANCE, 4, 2, String.class, "displayNameLanguage");
    /**
     * Declared as a String column with false for the id flag, mapped through ObjectboxUriConvertor
     * to the entity's Uri field. The cursor uses the same converter type when writing.
     */
    public static final Property<KMTvChannel> logoUri = new Property<>(__INSTANCE, 5, 4, String.class, "logoUri",
            false,
            "logoUri",
            ObjectboxUriConvertor.class,
            Uri.class);
    public static final Property<KMTvChannel> streamUri = new Property<>(__INSTANCE, 6, 5, String.class, "streamUri",
            false,
            "streamUri",
            ObjectboxUriConvertor.class,
            Uri.class);
    /**
     * A boolean property, written by the cursor as 1 or 0 in a long slot.
     */
    public static final Property<KMTvChannel> hasSchedule = new Property<>(__INSTANCE, 7, 7, boolean.class, "hasSchedule");
    public static final Property<KMTvChannel> archiveStorageHours = new Property<>(__INSTANCE, 8, 8, String.class, "archiveStorageHours");
    public static final Property<KMTvChannel> catchupType = new Property<>(__INSTANCE, 9, 9, String.class, "catchupType");
    public static final Property<KMTvChannel> catchupDays = new Property<>(__INSTANCE, 10, 10, String.class, "catchupDays");
    public static final Property<KMTvChannel> parentCode = new Property<>(__INSTANCE, 11, 12, String.class, "parentCode");

    /**
     * The order follows the ordinals 0 to 11, so index and ordinal match for every entry.
     */
    public static final Property[] __ALL_PROPERTIES = new Property[]{
            id,
            order,
            extId,
            displayName,
            displayNameLanguage,
            logoUri,
            streamUri,
            hasSchedule,
            archiveStorageHours,
            catchupType,
            catchupDays,
            parentCode
    };

    public static final Property __ID_PROPERTY = id;

    /**
     * ObjectBox uses this factory to build a KMTvChannelCursor for each transaction that writes
     * channels.
     */
    public static final CursorFactory<KMTvChannel> __CURSOR_FACTORY = new KMTvChannelCursor.Factory();

    static final KMTvChannelIdGetter __ID_GETTER = new KMTvChannelIdGetter();

    /**
     * A to-many relation from a channel to KMTvProgram with relation id 2. The getter hands back
     * the entity's ToMany so pending changes can be applied after a put.
     */
    public static final RelationInfo<KMTvChannel, KMTvProgram> programs =
            new RelationInfo<>(__INSTANCE, KMTvProgram_.__INSTANCE, new ToManyGetter<KMTvChannel>() {
                @Override
                public List<KMTvProgram> getToMany(KMTvChannel entity) {
                    return entity.getPrograms();
                }
            },2);


    @Override
    public Class<KMTvChannel> getEntityClass() {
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
    public IdGetter<KMTvChannel> getIdGetter() {
        return __ID_GETTER;
    }

    @Override
    public CursorFactory<KMTvChannel> getCursorFactory() {
        return __CURSOR_FACTORY;
    }

    @Override
    public int getEntityId() {
        return __ENTITY_ID;
    }

    public static final String __DB_NAME = "KMTvChannel";

    public static final Class<KMTvChannel> __ENTITY_CLASS = KMTvChannel.class;

    public static final String __ENTITY_NAME = "KMTvChannel";

    /**
     * Entity id 4 in this model, while group is 5 and ext id is 6.
     */
    public static final int __ENTITY_ID = 4;

    /**
     * Lets the cursor read the id through KMTvChannel.getId.
     */
    static final class KMTvChannelIdGetter implements IdGetter<KMTvChannel> {
        @Override
        public long getId(KMTvChannel object) {
            return object.getId();
        }
    }

}
