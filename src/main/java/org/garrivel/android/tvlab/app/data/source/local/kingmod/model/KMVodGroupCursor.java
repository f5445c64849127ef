/*
 * Writes KMVodGroup objects into the ObjectBox store. The Factory builds one cursor for each
 * transaction and native cursor handle. put sends the title in a single collect call and stores
 * the returned id on the object. It then binds the object to this store and saves its item list.
 */
package org.garrivel.android.tvlab.app.data.source.local.kingmod.model;

import io.objectbox.BoxStore;
import io.objectbox.Cursor;
import io.objectbox.Transaction;
import io.objectbox.internal.CursorFactory;

/**
 * Objectbox cursor class for {@link KMVodGroup} entity class
 */
@SuppressWarnings("unused")
public final class KMVodGroupCursor extends Cursor<KMVodGroup> {
    static final class Factory implements CursorFactory<KMVodGroup> {
        @Override
        public Cursor<KMVodGroup> createCursor(Transaction tx, long cursor, BoxStore boxStore) {
            return new KMVodGroupCursor(tx, cursor, boxStore);
        }
    }

    private static final KMVodGroup_.KMVodGroupIdGetter ID_GETTER = KMVodGroup_.__ID_GETTER;


    private static final int __ID_title = KMVodGroup_.title.id;

    public KMVodGroupCursor(Transaction tx, long cursor, BoxStore boxStore) {
        super(tx, cursor, KMVodGroup_.__INSTANCE, boxStore);
    }

    @Override
    public final long getId(KMVodGroup entity) {
        return ID_GETTER.getId(entity);
    }

    @Override
    public final long put(KMVodGroup entity) {
        String title = entity.getTitle();
        // A property id of 0 tells the store to skip that slot, so a null title is left out rather
        // than written.
        int __id2 = title != null ? __ID_title : 0;

        // Both the FIRST and COMPLETE flags are set because one string fits in a single call. When
        // getId() is 0 the store assigns a new id. Otherwise the existing record keeps its id.
        long id = collect313311(cursor, entity.getId(), PUT_FLAG_FIRST | PUT_FLAG_COMPLETE,
                __id2, title, 0, null, 0, null, 0, null,
                0, 0, 0, 0, 0, 0, 0, 0, 0,
                0, 0, 0, 0, 0F, 0, 0);
        entity.setId(id);

        // This runs after the id is set and before the items are saved, so the list is written for
        // a stored, bound group.
        attachEntity(entity);
        // Saves pending changes in the items relation within the same transaction, typed by
        // KMVodItem.
        checkApplyToManyToDb(entity.getItems(), KMVodItem.class);
        return id;
    }

    private void attachEntity(KMVodGroup entity) {
        entity.__boxStore = boxStoreForEntities;
    }
}
