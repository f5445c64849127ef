/*
 * Describes the KMTvPlaylist entity to ObjectBox: its database name, entity id 8, seven stored
 * properties and a to-many relation to KMTvPlaylistEntry. KMTvPlaylistCursor passes these Property
 * ids to its collect call. The two EPG properties name a converter, so Uri values are stored as
 * strings. The relation is kept out of __ALL_PROPERTIES and is read from the entity through
 * getEntries. The EntityInfo getters each return one of the static fields.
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
 * Properties for entity "KMTvPlaylist". Can be used for QueryBuilder and for referencing DB names.
 */
public final class KMTvPlaylist_ implements EntityInfo<KMTvPlaylist> {

    /**
     * This must stay above the Property fields and the relation. They are built with __INSTANCE
     * during static initialisation in text order, and would receive null if this line moved below
     * them.
     */
    public final static KMTvPlaylist_ __INSTANCE = new KMTvPlaylist_();

    public final static String __DB_NAME = "KMTvPlaylist";

    public final static int __ENTITY_ID = 8;
    public final static String __ENTITY_NAME = __DB_NAME;

    public final static Class<KMTvPlaylist> __ENTITY_CLASS = KMTvPlaylist.class;
    public final static CursorFactory<KMTvPlaylist> __CURSOR_FACTORY = new KMTvPlaylistCursor.Factory();
    static final KMTvPlaylistIdGetter __ID_GETTER = new KMTvPlaylistIdGetter();

    public final static Property<KMTvPlaylist> id = new Property<>(__INSTANCE, 0, 1, long.class, "id", true, "id");
    public final static Property<KMTvPlaylist> streamServerId = new Property<>(__INSTANCE, 1, 2, String.class, "streamServerId");
    public final static Property<KMTvPlaylist> bitrateId = new Property<>(__INSTANCE, 2, 3, int.class, "bitrateId");
    /**
     * The stored type is String while the Java type is Uri. ObjectboxUriConvertor bridges the two,
     * and the cursor converts with its own instances before writing.
     */
    public final static Property<KMTvPlaylist> epgFullUri = new Property<>(__INSTANCE, 3, 4, String.class, "epgFullUri", false, "epgFullUri", ObjectboxUriConvertor.class,
        Uri.class);
    public final static Property<KMTvPlaylist> epgLiteUri = new Property<>(__INSTANCE, 4, 5, String.class, "epgLiteUri", false, "epgLiteUri", ObjectboxUriConvertor.class,
        Uri.class);
    /**
     * The stored name drops the is prefix, so in the database this property is named epgPreloaded.
     */
    public final static Property<KMTvPlaylist> isEpgPreloaded = new Property<>(__INSTANCE, 5, 6, boolean.class, "epgPreloaded");
    public final static Property<KMTvPlaylist> creationTimeMillis = new Property<>(__INSTANCE, 6, 7, long.class, "creationTimeMillis");

    @SuppressWarnings("unchecked")
    public final static Property[] __ALL_PROPERTIES = new Property[]{
        id,
        streamServerId,
        bitrateId,
        epgFullUri,
        epgLiteUri,
        isEpgPreloaded,
        creationTimeMillis
    };

    public final static Property __ID_PROPERTY = id;

    /**
     * The anonymous getter hands ObjectBox the entity's entries list. The trailing argument is the
     * relation's id in the model.
     */
    public final static RelationInfo<KMTvPlaylist, KMTvPlaylistEntry> entries = new RelationInfo<>(__INSTANCE, KMTvPlaylistEntry_.__INSTANCE, new ToManyGetter<KMTvPlaylist>() {
        @Override
        public List<KMTvPlaylistEntry> getToMany(KMTvPlaylist entity) {
            return entity.getEntries();
        }
    }, 5);

    @Override
    public Class<KMTvPlaylist> getEntityClass() {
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
    public IdGetter<KMTvPlaylist> getIdGetter() {
        return __ID_GETTER;
    }

    @Override
    public CursorFactory<KMTvPlaylist> getCursorFactory() {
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
     * Used by KMTvPlaylistCursor.getId, it returns the entity's id field.
     */
    static final class KMTvPlaylistIdGetter implements IdGetter<KMTvPlaylist> {
        @Override
        public long getId(KMTvPlaylist object) {
            return object.getId();
        }
    }
}
