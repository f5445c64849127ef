/*
 * Writes KMVodPlaylistEntry objects into the ObjectBox store. put reads eight string fields and
 * sends them four at a time in two collect calls. The first call opens the write. The second
 * passes the object's id, closes the write and returns the id, which is kept on the object.
 * Property ids come from KMVodPlaylistEntry_, and a null field is sent with id 0 so nothing is
 * written for it.
 */
package org.garrivel.android.tvlab.app.data.source.local.kingmod.model;

import io.objectbox.BoxStore;
import io.objectbox.Cursor;
import io.objectbox.Transaction;
import io.objectbox.internal.CursorFactory;

/**
 * Objectbox cursor class for {@link KMVodPlaylistEntry} entity class
 */
@SuppressWarnings("unused")
public final class KMVodPlaylistEntryCursor extends Cursor<KMVodPlaylistEntry> {
    static final class Factory implements CursorFactory<KMVodPlaylistEntry> {
        @Override
        public Cursor<KMVodPlaylistEntry> createCursor(Transaction tx, long cursor, BoxStore boxStore) {
            return new KMVodPlaylistEntryCursor(tx, cursor, boxStore);
        }
    }

    private static final KMVodPlaylistEntry_.KMVodPlaylistEntryIdGetter ID_GETTER = KMVodPlaylistEntry_.__ID_GETTER;


    /**
     * Read once when the class loads from the entity description, so put does no lookup on each
     * write.
     */
    private static final int __ID_groupTitle = KMVodPlaylistEntry_.groupTitle.id;
    private static final int __ID_displayTitle = KMVodPlaylistEntry_.displayTitle.id;
    private static final int __ID_streamUrlString = KMVodPlaylistEntry_.streamUrlString.id;
    private static final int __ID_posterUrlString = KMVodPlaylistEntry_.posterUrlString.id;
    private static final int __ID_title = KMVodPlaylistEntry_.title.id;
    private static final int __ID_country = KMVodPlaylistEntry_.country.id;
    private static final int __ID_year = KMVodPlaylistEntry_.year.id;
    private static final int __ID_parentCode = KMVodPlaylistEntry_.parentCode.id;

    public KMVodPlaylistEntryCursor(Transaction tx, long cursor, BoxStore boxStore) {
        super(tx, cursor, KMVodPlaylistEntry_.__INSTANCE, boxStore);
    }

    @Override
    public final long getId(KMVodPlaylistEntry entity) {
        return ID_GETTER.getId(entity);
    }

    @Override
    public final long put(KMVodPlaylistEntry entity) {
        String groupTitle = entity.getGroupTitle();
        int __id2 = groupTitle != null ? __ID_groupTitle : 0;
        String displayTitle = entity.getDisplayTitle();
        int __id3 = displayTitle != null ? __ID_displayTitle : 0;
        String streamUrlString = entity.getStreamUrlString();
        int __id7 = streamUrlString != null ? __ID_streamUrlString : 0;
        String posterUrlString = entity.getPosterUrlString();
        int __id8 = posterUrlString != null ? __ID_posterUrlString : 0;

        // Opens the write with FIRST and id 0 and carries the group title, display title, stream
        // and poster strings. Its return value is dropped because the id is settled only when the
        // write completes.
        collect400000(cursor, 0, PUT_FLAG_FIRST,
                __id2, groupTitle, __id3, displayTitle, __id7, streamUrlString,
                __id8, posterUrlString);

        String title = entity.getTitle();
        int __id4 = title != null ? __ID_title : 0;
        String country = entity.getCountry();
        int __id5 = country != null ? __ID_country : 0;
        String year = entity.getYear();
        int __id6 = year != null ? __ID_year : 0;
        String parentCode = entity.getParentCode();
        int __id9 = parentCode != null ? __ID_parentCode : 0;

        // Closes the write with COMPLETE, with title, country, year and parentCode filling the
        // four slots. A getId() of 0 gets a new id; a non-zero id replaces that record.
        long id = collect400000(
                cursor, entity.getId(), PUT_FLAG_COMPLETE, __id4, title, __id5,
                country, __id6, year, __id9, parentCode);
        // This put saves no relations. Entries are linked when a playlist's entries list is saved
        // by KMVodPlaylistCursor.
        entity.setId(id);
        return id;
    }
}
