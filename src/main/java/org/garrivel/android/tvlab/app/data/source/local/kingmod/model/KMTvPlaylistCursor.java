/*
 * Writes KMTvPlaylist objects into ObjectBox. put reads each field, turns the two EPG Uri values
 * into strings with their own converters, and passes everything to one native collect call keyed
 * by property ids taken from KMTvPlaylist_. The id the store returns is written back onto the
 * entity. The entity is then given the cursor's BoxStore, and its entries list is applied in the
 * same put. The nested Factory is what KMTvPlaylist_ hands ObjectBox to build this cursor for a
 * transaction.
 */
package org.garrivel.android.tvlab.app.data.source.local.kingmod.model;

import android.net.Uri;

import io.objectbox.BoxStore;
import io.objectbox.Cursor;
import io.objectbox.Transaction;
import io.objectbox.internal.CursorFactory;

import org.garrivel.android.tvlab.framework.objectbox.ObjectboxUriConvertor;

/**
 * {@link Cursor} to work on {@link KMTvPlaylist} entities.
 */
public final class KMTvPlaylistCursor extends Cursor<KMTvPlaylist> {

    private final static KMTvPlaylist_.KMTvPlaylistIdGetter ID_GETTER = KMTvPlaylist_.__ID_GETTER;
    private final static int __ID_streamServerId = KMTvPlaylist_.streamServerId.id;
    private final static int __ID_bitrateId = KMTvPlaylist_.bitrateId.id;
    private final static int __ID_epgFullUri = KMTvPlaylist_.epgFullUri.id;
    private final static int __ID_epgLiteUri = KMTvPlaylist_.epgLiteUri.id;
    private final static int __ID_isEpgPreloaded = KMTvPlaylist_.isEpgPreloaded.id;
    private final static int __ID_creationTimeMillis = KMTvPlaylist_.creationTimeMillis.id;

    /**
     * One converter per Uri property. Each is only called with a non-null Uri, because put checks
     * for null first.
     */
    private final ObjectboxUriConvertor epgFullUriConverter = new ObjectboxUriConvertor();
    private final ObjectboxUriConvertor epgLiteUriConverter = new ObjectboxUriConvertor();

    public KMTvPlaylistCursor(Transaction tx, long cursor, BoxStore boxStore) {
        super(tx, cursor, KMTvPlaylist_.__INSTANCE, boxStore);
    }

    @Override
    public final long getId(KMTvPlaylist entity) {
        return ID_GETTER.getId(entity);
    }

    /**
     * Puts an object into its box.
     *
     * @return The ID of the object within its box.
     */
    @Override
    public final long put(KMTvPlaylist entity) {
        String streamServerId = entity.getStreamServerId();
        // A property id of 0 makes the collect call skip that slot, so a null streamServerId is
        // stored as absent rather than written.
        int __id1 = streamServerId != null ? __ID_streamServerId : 0;

        Uri epgFullUri = entity.getEpgFullUri();
        int __id4 = epgFullUri != null ? __ID_epgFullUri : 0;
        Uri epgLiteUri = entity.getEpgLiteUri();
        int __id5 = epgLiteUri != null ? __ID_epgLiteUri : 0;

        String epgFullUriString = __id4 != 0 ? epgFullUriConverter.convertToDatabaseValue(
            epgFullUri) : null;
        String epgLiteUriString = __id5 != 0 ? epgLiteUriConverter.convertToDatabaseValue(
            epgLiteUri) : null;

        // One call carries the whole object, so it has both PUT_FLAG_FIRST and PUT_FLAG_COMPLETE.
        // The boolean goes into a long slot as 1 or 0.
        long insertId = collect313311(this.cursor, entity.getId(), PUT_FLAG_FIRST | PUT_FLAG_COMPLETE, __id1,
            streamServerId, __id4, epgFullUriString, __id5, epgLiteUriString, 0, null,
            __ID_creationTimeMillis, entity.getCreationTimeMillis(), __ID_bitrateId,
            entity.getBitrateId(), __ID_isEpgPreloaded, entity.isEpgPreloaded() ? 1 : 0, 0, 0, 0,
            0, 0, 0, 0, 0.0F, 0, 0.0);
        // A new entity, with id 0, keeps the id the store assigned.
        entity.setId(insertId);

        // Populate relations and attach entity object.
        attachEntity(entity);
        // This runs after setId and attachEntity, so the playlist's stored id and store are both
        // set when the entries list is applied.
        checkApplyToManyToDb(entity.getEntries(), KMTvPlaylistEntry.class);

        return insertId;
    }

    private void attachEntity(KMTvPlaylist entity) {
        entity.__boxStore = boxStoreForEntities;
    }

    static final class Factory implements CursorFactory<KMTvPlaylist> {
        @Override
        public Cursor<KMTvPlaylist> createCursor(Transaction tx, long cursor, BoxStore boxStore) {
            return new KMTvPlaylistCursor(tx, cursor, boxStore);
        }
    }
}
