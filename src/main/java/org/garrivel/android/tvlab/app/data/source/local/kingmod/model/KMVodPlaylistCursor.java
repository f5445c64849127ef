/*
 * Writes KMVodPlaylist objects into the ObjectBox store. put sends the server id string, the
 * creation time and the bitrate in one collect call, then stores the returned id on the playlist.
 * It then binds the playlist to the store and saves its entries list.
 */
package org.garrivel.android.tvlab.app.data.source.local.kingmod.model;

import io.objectbox.BoxStore;
import io.objectbox.Cursor;
import io.objectbox.Transaction;
import io.objectbox.internal.CursorFactory;

/**
 * Objectbox cursor class for {@link KMVodPlaylist} entity class
 */
@SuppressWarnings("unused")
public final class KMVodPlaylistCursor extends Cursor<KMVodPlaylist> {
    static final class Factory implements CursorFactory<KMVodPlaylist> {
        @Override
        public Cursor<KMVodPlaylist> createCursor(Transaction tx, long cursor, BoxStore boxStore) {
            return new KMVodPlaylistCursor(tx, cursor, boxStore);
        }
    }

    private static final KMVodPlaylist_.KMVodPlaylistIdGetter ID_GETTER = KMVodPlaylist_.__ID_GETTER;


    private static final int __ID_streamServerId = KMVodPlaylist_.streamServerId.id;
    private static final int __ID_bitrateId = KMVodPlaylist_.bitrateId.id;
    private static final int __ID_creationTimeMillis = KMVodPlaylist_.creationTimeMillis.id;

    public KMVodPlaylistCursor(Transaction tx, long cursor, BoxStore boxStore) {
        super(tx, cursor, KMVodPlaylist_.__INSTANCE, boxStore);
    }

    @Override
    public final long getId(KMVodPlaylist entity) {
        return ID_GETTER.getId(entity);
    }

    @Override
    public final long put(KMVodPlaylist entity) {
        String streamServerId = entity.getStreamServerId();
        // Only the string is checked for null. The long and int fields are primitives, so they are
        // always written under their ids.
        int __id2 = streamServerId != null ? __ID_streamServerId : 0;

        // The first string slot carries the server id. Among the numeric slots, the first pair
        // holds creationTimeMillis and the next holds bitrateId, and the remaining zero ids leave
        // the other slots unused. Both flags are set because everything fits in one call.
        long id = collect313311(cursor, entity.getId(), PUT_FLAG_FIRST | PUT_FLAG_COMPLETE,
                __id2, streamServerId, 0, null, 0, null, 0, null,
                __ID_creationTimeMillis, entity.getCreationTimeMillis(), __ID_bitrateId, entity.getBitrateId(), 0, 0, 0, 0, 0,
                0, 0, 0, 0, 0F, 0, 0);
        entity.setId(id);

        // The playlist has its id by this point, so its entries are saved against a stored parent
        // in the same transaction.
        attachEntity(entity);
        checkApplyToManyToDb(entity.getEntries(), KMVodPlaylistEntry.class);
        return id;
    }

    private void attachEntity(KMVodPlaylist entity) {
        entity.__boxStore = boxStoreForEntities;
    }
}
