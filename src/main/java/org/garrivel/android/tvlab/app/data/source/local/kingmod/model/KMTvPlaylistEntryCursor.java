/*
 * Writes KMTvPlaylistEntry objects into ObjectBox. The entity has ten string properties and one
 * long, so put spreads them over three native collect calls on the same cursor. Two four-string
 * calls come first, the first of them opening the put with PUT_FLAG_FIRST. A final call carries
 * the last two strings, the order value and the entity id with PUT_FLAG_COMPLETE. Property ids
 * come from KMTvPlaylistEntry_, and the nested Factory lets ObjectBox build this cursor for a
 * transaction.
 */
package org.garrivel.android.tvlab.app.data.source.local.kingmod.model;

import io.objectbox.BoxStore;
import io.objectbox.Cursor;
import io.objectbox.Transaction;
import io.objectbox.internal.CursorFactory;

/**
 * {@link Cursor} to work on {@link KMTvPlaylistEntry} entities.
 */
public final class KMTvPlaylistEntryCursor extends Cursor<KMTvPlaylistEntry> {

    private final static KMTvPlaylistEntry_.KMTvPlaylistEntryIdGetter ID_GETTER =
        KMTvPlaylistEntry_.__ID_GETTER;

    /**
     * The collect calls need property ids, not ordinals. Here the ids run from 2 for order to 12
     * for parentCode.
     */
    private final static int
        __ID_order = KMTvPlaylistEntry_.order.id;
    private final static int
        __ID_extId = KMTvPlaylistEntry_.extId.id;
    private final static int
        __ID_name = KMTvPlaylistEntry_.name.id;
    private final static int
        __ID_groupTitle = KMTvPlaylistEntry_.groupTitle.id;
    private final static int
        __ID_channelName = KMTvPlaylistEntry_.channelName.id;
    private final static int
        __ID_channelLogoUrlString = KMTvPlaylistEntry_.channelLogoUrlString.id;
    private final static int
        __ID_liveStreamUrlString = KMTvPlaylistEntry_.liveStreamUrlString.id;
    private final static int
        __ID_archiveStorageHours = KMTvPlaylistEntry_.archiveStorageHours.id;
    private final static int
        __ID_catchupType = KMTvPlaylistEntry_.catchupType.id;
    private final static int
        __ID_catchupDays = KMTvPlaylistEntry_.catchupDays.id;
    private final static int
        __ID_parentCode = KMTvPlaylistEntry_.parentCode.id;

    public KMTvPlaylistEntryCursor(Transaction tx, long cursor, BoxStore boxStore) {
        super(tx, cursor, KMTvPlaylistEntry_.__INSTANCE, boxStore);
    }

    @Override
    public final long getId(KMTvPlaylistEntry entity) {
        return ID_GETTER.getId(entity);
    }

    @Override
    public final long put(KMTvPlaylistEntry entity) {
        String extId = entity.getExtId();
        // Each nullable string gets id 0 when null, which makes the collect call skip it so the
        // property stays absent.
        int __id3 = extId != null ? __ID_extId : 0;
        String name = entity.getName();
        int __id4 = name != null ? __ID_name : 0;
        String groupTitle = entity.getGroupTitle();
        int __id5 = groupTitle != null ? __ID_groupTitle : 0;
        String channelName = entity.getChannelName();
        int __id6 = channelName != null ? __ID_channelName : 0;
        String channelLogoUrlString = entity.getChannelLogoUrlString();
        int __id7 = channelLogoUrlString != null ? __ID_channelLogoUrlString : 0;
        String liveStreamUrlString = entity.getLiveStreamUrlString();
        int __id8 = liveStreamUrlString != null ? __ID_liveStreamUrlString : 0;
        String archiveStorageHours = entity.getArchiveStorageHours();
        int __id9 = archiveStorageHours != null ? __ID_archiveStorageHours : 0;
        String catchupType = entity.getCatchupType();
        int __id10 = catchupType != null ? __ID_catchupType : 0;
        String catchupDays = entity.getCatchupDays();
        int __id11 = catchupDays != null ? __ID_catchupDays : 0;
        String parentCode = entity.getParentCode();
        int __id12 = parentCode != null ? __ID_parentCode : 0;

        // Key 0 is passed here and in the next call because only the completing call carries the
        // entity's id.
        collect400000(this.cursor, 0, PUT_FLAG_FIRST, __id3, extId, __id4, name, __id5, groupTitle,
            __id6, channelName);

        collect400000(this.cursor, 0, 0, __id7, channelLogoUrlString, __id8, liveStreamUrlString,
            __id9, archiveStorageHours, __id10, catchupType);

        // Finishes the put with two strings, three empty string and byte-array slots, order in the
        // first long slot, then zeroed number slots. order is a primitive, so it is always
        // written, even when it is 0.
        long insertId = collect313311(this.cursor, entity.getId(), PUT_FLAG_COMPLETE, __id11,
            catchupDays, __id12, parentCode, 0, null, 0, null,
            __ID_order, entity.getOrder(), 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0.0F, 0, 0.0);

        // The store's id is written back so a newly created entry, whose id was 0, now holds its
        // assigned id.
        entity.setId(insertId);

        return insertId;
    }

    static final class Factory implements CursorFactory<KMTvPlaylistEntry> {
        @Override
        public Cursor<KMTvPlaylistEntry> createCursor(Transaction tx, long cursor, BoxStore boxStore) {
            return new KMTvPlaylistEntryCursor(tx, cursor, boxStore);
        }
    }
}
