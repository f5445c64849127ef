/*
 * Describes the KMVodPlaylist entity to ObjectBox: its name, entity id 7, four stored properties,
 * the id property, cursor factory, id getter and the to-many relation "entries". Every Property
 * and the RelationInfo take the singleton __INSTANCE as their owner, so it is declared before
 * them; Java runs static initialisers in declaration order. The interface getters only return
 * these static fields. MyObjectBox.builder() registers __INSTANCE with the store builder.
 */
package org.garrivel.android.tvlab.app.data.source.local.kingmod.model;

import io.objectbox.EntityInfo;
import io.objectbox.Property;
import io.objectbox.annotation.apihint.Internal;
import io.objectbox.internal.CursorFactory;
import io.objectbox.internal.IdGetter;
import io.objectbox.internal.ToManyGetter;
import io.objectbox.relation.RelationInfo;

import java.util.List;

public final class KMVodPlaylist_ implements EntityInfo<KMVodPlaylist> {

    public static final String __DB_NAME = "KMVodPlaylist";

    public static final Class<KMVodPlaylist> __ENTITY_CLASS = KMVodPlaylist.class;

    public static final String __ENTITY_NAME = "KMVodPlaylist";

    public static final int __ENTITY_ID = 7;

    public static final CursorFactory<KMVodPlaylist> __CURSOR_FACTORY = new KMVodPlaylistCursor.Factory();

    @Internal
    static final KMVodPlaylistIdGetter __ID_GETTER = new KMVodPlaylistIdGetter();

    public final static KMVodPlaylist_ __INSTANCE = new KMVodPlaylist_();

    /**
     * The second and third arguments are the position in __ALL_PROPERTIES (0) and the property id
     * (1), the same id MyObjectBox gives "id" for this entity; true marks it as the id property.
     */
    public final static Property<KMVodPlaylist> id = new Property<>(__INSTANCE, 0, 1, long.class, "id", true, "id");

    public final static Property<KMVodPlaylist> streamServerId = new Property<>(__INSTANCE, 1, 2, String.class, "streamServerId");

    /**
     * Declared as int.class, while id and creationTimeMillis are long.class.
     */
    public final static Property<KMVodPlaylist> bitrateId = new Property<>(__INSTANCE, 2, 3, int.class, "bitrateId");

    public final static Property<KMVodPlaylist> creationTimeMillis = new Property<>(__INSTANCE, 3, 4, long.class, "creationTimeMillis");

    /**
     * The order here follows the positions 0 to 3 given to each Property above.
     */
    public final static Property[] __ALL_PROPERTIES = {
            id,
            streamServerId,
            bitrateId,
            creationTimeMillis
    };

    public final static Property __ID_PROPERTY = id;

    /**
     * The final 4 is the relation id, the same one MyObjectBox passes to relation("entries", 4,
     * ...). The getter returns whatever list the entity's getEntries() holds.
     */
    public final static RelationInfo<KMVodPlaylist, KMVodPlaylistEntry> entries = new RelationInfo<>(__INSTANCE, KMVodPlaylistEntry_.__INSTANCE,
            new ToManyGetter<KMVodPlaylist>() {
              @Override
              public List<KMVodPlaylistEntry> getToMany(KMVodPlaylist object) {
                return object.getEntries();
              }
            }, 4);


    @Override
    public Class<KMVodPlaylist> getEntityClass() {
        return __ENTITY_CLASS;
    }

    @Override
    public String getEntityName() {
        return __ENTITY_NAME;
    }

    @Override
    public int getEntityId() {
        return __ENTITY_ID;
    }

    @Override
    public CursorFactory<KMVodPlaylist> getCursorFactory() {
        return __CURSOR_FACTORY;
    }

    @Override
    public IdGetter<KMVodPlaylist> getIdGetter() {
        return __ID_GETTER;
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
    public String getDbName() {
        return __DB_NAME;
    }

    /**
     * Reads the id straight from the entity's getId(); getIdGetter() hands this instance to
     * ObjectBox.
     */
    @Internal
    static final class KMVodPlaylistIdGetter implements IdGetter<KMVodPlaylist> {
        @Override
        public long getId(KMVodPlaylist object) {
            return object.getId();
        }
    }

}
