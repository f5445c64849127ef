/*
 * Describes the KMTvChannelGroup entity to ObjectBox, giving its id and title properties, a
 * to-many relation to KMTvChannel, the cursor factory, the id getter and the names. The interface
 * methods return these static values unchanged. KMTvChannelGroupCursor takes title.id from here
 * when writing.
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
 * ENTITY INFO
 */
public final class KMTvChannelGroup_ implements EntityInfo<KMTvChannelGroup> {

    /**
     * The shared metadata instance. The properties and the relation below name it as their source
     * entity.
     */
    public static final KMTvChannelGroup_ __INSTANCE = new KMTvChannelGroup_();

    // ENTITY PROPERTIES

    public static final Property<KMTvChannelGroup> id = new Property<>(__INSTANCE, 0, 1, long.class, "id", true,
            "id");
    /**
     * Ordinal 1 and property id 2, stored as String. The cursor tags the title with this id.
     */
    public static final Property<KMTvChannelGroup> title = new Property<>(__INSTANCE, 1, 2, String.class, "title");

    public static final Property[] __ALL_PROPERTIES = new Property[]{
            id,
            title
    };

    public static final Property __ID_PROPERTY = id;

    public static final CursorFactory<KMTvChannelGroup> __CURSOR_FACTORY = new KMTvChannelGroupCursor.Factory();

    static final KMTvChannelGroupIdGetter __ID_GETTER = new KMTvChannelGroupIdGetter();

    /**
     * Links a group, as source, to KMTvChannel targets. The getter returns the entity's live
     * channel list so ObjectBox can read pending changes, and 3 is the relation id within the
     * model.
     */
    public static final RelationInfo<KMTvChannelGroup, KMTvChannel> channels =
            new RelationInfo<>(__INSTANCE, KMTvChannel_.__INSTANCE, new ToManyGetter<KMTvChannelGroup>() {
                        @Override
                        public List<KMTvChannel> getToMany(KMTvChannelGroup entity) {
                            return entity.getChannels();
                        }
                    }
                    , 3);

    @Override
    public Class<KMTvChannelGroup> getEntityClass() {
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
    public IdGetter<KMTvChannelGroup> getIdGetter() {
        return __ID_GETTER;
    }

    @Override
    public CursorFactory<KMTvChannelGroup> getCursorFactory() {
        return __CURSOR_FACTORY;
    }

    @Override
    public int getEntityId() {
        return __ENTITY_ID;
    }

    public static final String __DB_NAME = "KMTvChannelGroup";

    public static final Class<KMTvChannelGroup> __ENTITY_CLASS = KMTvChannelGroup.class;

    public static final String __ENTITY_NAME = "KMTvChannelGroup";

    /**
     * The entity id, different from channel (4) and ext id (6) in this model.
     */
    public static final int __ENTITY_ID = 5;

    /**
     * Gives the cursor and relation code the group's id through getId.
     */
    static final class KMTvChannelGroupIdGetter implements IdGetter<KMTvChannelGroup> {
        @Override
        public long getId(KMTvChannelGroup object) {
            return object.getId();
        }
    }
}
