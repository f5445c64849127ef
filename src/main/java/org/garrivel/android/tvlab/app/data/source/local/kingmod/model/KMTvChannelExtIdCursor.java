/*
 * Persists KMTvChannelExtId entities, which have a single extId string besides their id. put
 * writes the whole row in one native call and copies the resulting id back onto the entity.
 */
package org.garrivel.android.tvlab.app.data.source.local.kingmod.model;

import io.objectbox.BoxStore;
import io.objectbox.Cursor;
import io.objectbox.Transaction;
import io.objectbox.internal.CursorFactory;

/**
 * CURSOR
 */
public final class KMTvChannelExtIdCursor extends Cursor<KMTvChannelExtId> {
    private final static KMTvChannelExtId_.KMTvChannelExtIdIdGetter ID_GETTER = KMTvChannelExtId_.__ID_GETTER;





    private final static int __ID_extId = KMTvChannelExtId_.extId.id;

    public KMTvChannelExtIdCursor(Transaction tx, long cursor, BoxStore boxStore) {
        super(tx, cursor, KMTvChannelExtId_.__INSTANCE, boxStore);
    }



    @Override
    public final long getId(KMTvChannelExtId entity) {
        return ID_GETTER.getId(entity);
    }

    @Override
    public final long put(KMTvChannelExtId entity) {
        String propertyValue = entity.getExtId();
        // A null extId yields tag 0, so that value is left out of the row.
        int extIdFlag = propertyValue != null ? __ID_extId : 0;
        // PUT_FLAG_FIRST | PUT_FLAG_COMPLETE lets this single call both open and finish the put.
        // Every slot after the first is tagged 0 and ignored.
        long __assignedId = collect313311(cursor, entity.getId(), PUT_FLAG_FIRST | PUT_FLAG_COMPLETE,
                extIdFlag !=0 ?extIdFlag:0, propertyValue, 0, null, 0, null, 0, null, 0, 0, 0, 0, 0, 0,0, 0, 0,0,0, 0, 0,0,0,0);
        // The id is copied back so a repeat put updates this row instead of inserting a new one.
        entity.setId(__assignedId);
        return __assignedId;
    }
    static final class Factory implements CursorFactory<KMTvChannelExtId> {
        @Override
        public Cursor<KMTvChannelExtId> createCursor(Transaction tx, long cursor, BoxStore boxStore) {
            return new KMTvChannelExtIdCursor(tx, cursor, boxStore);
        }
    }
}
