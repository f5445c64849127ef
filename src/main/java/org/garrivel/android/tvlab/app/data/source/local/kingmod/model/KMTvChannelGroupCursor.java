/*
 * Writes KMTvChannelGroup entities, which hold a title and a to-many list of channels. put stores
 * the title and id in one native call, writes the id back and attaches the store. It then saves
 * pending changes in the channels relation.
 */
package org.garrivel.android.tvlab.app.data.source.local.kingmod.model;

import io.objectbox.BoxStore;
import io.objectbox.Cursor;
import io.objectbox.Transaction;
import io.objectbox.internal.CursorFactory;

/**
 * CURSOR
 */
public final class KMTvChannelGroupCursor extends Cursor<KMTvChannelGroup> {
    private final static KMTvChannelGroup_.KMTvChannelGroupIdGetter ID_GETTER = KMTvChannelGroup_.__ID_GETTER;





    private final static int __ID_title = KMTvChannelGroup_.title.id;

    public KMTvChannelGroupCursor(Transaction tx, long cursor, BoxStore boxStore) {
        super(tx, cursor, KMTvChannelGroup_.__INSTANCE, boxStore);
    }

    @Override
    public final long getId(KMTvChannelGroup entity) {
        return ID_GETTER.getId(entity);
    }

    /** @see KMTvChannelGroup_.channels */
    @Override
    public final long put(KMTvChannelGroup entity) {
        String propertyValue = entity.getTitle();
        // A null title gives tag 0, so no title value is stored.
        int titleFlag = propertyValue != null ? __ID_title : 0;
        // A single call carries both the start and completion flags. The entity id selects insert
        // when it is 0 and update otherwise.
        long __assignedId = collect313311(cursor, entity.getId(), PUT_FLAG_COMPLETE | PUT_FLAG_FIRST,
                titleFlag !=0 ?titleFlag:0, propertyValue,
                0, null, 0, null, 0, null, 0, 0, 0, 0, 0, 0, 0, 0, 0,0,0, 0, 0,0,0,0);
        entity.setId(__assignedId);
        // The store is attached first so the channels ToMany can reach it when it is applied on
        // the next line.
        attachEntity(entity);
        // Channel links are saved only after the group has its id, since the links point at that
        // id.
        checkApplyToManyToDb(entity.getChannels(), KMTvChannel.class);
        return __assignedId;
    }

    private void attachEntity(KMTvChannelGroup entity) {
        entity.__boxStore = boxStoreForEntities;
    }

    static final class Factory implements CursorFactory<KMTvChannelGroup> {
        @Override
        public Cursor<KMTvChannelGroup> createCursor(Transaction tx, long cursor, BoxStore boxStore) {
            return new KMTvChannelGroupCursor(tx, cursor, boxStore);
        }
    }
}
