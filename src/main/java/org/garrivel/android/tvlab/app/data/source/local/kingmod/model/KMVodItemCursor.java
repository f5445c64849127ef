/*
 * Writes KMVodItem objects into the ObjectBox store. put reads each field and turns the two Uri
 * fields into strings, using one ObjectboxUriConvertor for each. It sends the seven strings in two
 * native collect calls: the first opens the write with four strings, and the second adds three
 * more, closes it and returns the id, which is stored back on the object. Property ids come from
 * KMVodItem_, and a null value gets id 0 so its slot is skipped.
 */
package org.garrivel.android.tvlab.app.data.source.local.kingmod.model;

import android.net.Uri;

import io.objectbox.BoxStore;
import io.objectbox.Cursor;
import io.objectbox.Transaction;
import io.objectbox.internal.CursorFactory;

import org.garrivel.android.tvlab.framework.objectbox.ObjectboxUriConvertor;

/**
 * Objectbox cursor class for {@link KMVodItem} entity class
 */
@SuppressWarnings("unused")
public final class KMVodItemCursor extends Cursor<KMVodItem> {
    static final class Factory implements CursorFactory<KMVodItem> {
        @Override
        public Cursor<KMVodItem> createCursor(Transaction tx, long cursor, BoxStore boxStore) {
            return new KMVodItemCursor(tx, cursor, boxStore);
        }
    }

    private static final KMVodItem_.KMVodItemIdGetter ID_GETTER = KMVodItem_.__ID_GETTER;

    /**
     * Each Uri property has its own converter, kept for the life of the cursor.
     */
    private final ObjectboxUriConvertor streamUriConverter = new ObjectboxUriConvertor();

    private final ObjectboxUriConvertor posterUriConverter = new ObjectboxUriConvertor();


    private static final int __ID_displayName = KMVodItem_.displayName.id;
    /**
     * streamUri has model id 6 although it is the third property, so values are keyed by these
     * ids, not by position.
     */
    private static final int __ID_streamUri = KMVodItem_.streamUri.id;
    private static final int __ID_posterUri = KMVodItem_.posterUri.id;
    private static final int __ID_title = KMVodItem_.title.id;
    private static final int __ID_country = KMVodItem_.country.id;
    private static final int __ID_year = KMVodItem_.year.id;
    private static final int __ID_parentCode = KMVodItem_.parentCode.id;

    public KMVodItemCursor(Transaction tx, long cursor, BoxStore boxStore) {
        super(tx, cursor, KMVodItem_.__INSTANCE, boxStore);
    }

    @Override
    public final long getId(KMVodItem entity) {
        return ID_GETTER.getId(entity);
    }

    @Override
    public final long put(KMVodItem entity) {
        long __assignedId;
        String displayName = entity.getDisplayName();
        int __id1 = displayName != null ? __ID_displayName : 0;
        Uri streamUri = entity.getStreamUri();
        int __id2 = streamUri != null ? __ID_streamUri : 0;
        // The converter runs only on a non-null Uri. For null the string stays null, and its id is
        // already 0.
        String streamUriString = (streamUri == null ? null : streamUriConverter.convertToDatabaseValue(streamUri));
        Uri posterUri = entity.getPosterUri();
        int __id3 = posterUri != null ? __ID_posterUri : 0;
        String posterUriString = (posterUri == null ? null : posterUriConverter.convertToDatabaseValue(posterUri));
        String title = entity.getTitle();
        int __id4 = title != null ? __ID_title : 0;
        // Opens the write with FIRST and carries name, stream, poster and title. The id is passed
        // as 0 and the returned value is ignored, because the id is settled only on the closing
        // call.
        collect400000(
                cursor, 0, PUT_FLAG_FIRST,
                __id1, displayName, __id2,
                streamUriString, __id3, posterUriString, __id4, title);

        String country = entity.getCountry();
        int __id5 = country != null ? __ID_country : 0;
        String year = entity.getYear();
        int __id6 = year != null ? __ID_year : 0;
        String parentCode = entity.getParentCode();
        int __id7 = parentCode != null ? __ID_parentCode : 0;
        // Closes the write with COMPLETE and the object's id. Three strings fill the first slots,
        // and every numeric slot gets id 0, so no number is written. A getId() of 0 makes the
        // store pick a new id; otherwise that record is replaced.
        __assignedId = collect313311(cursor, entity.getId(), PUT_FLAG_COMPLETE, __id5,
                country, __id6, year, __id7, parentCode,
                0, null, 0, 0, 0, 0, 0,
                0, 0, 0, 0, 0, 0, 0, 0, 0f, 0, 0);

        // The id is written back so that a later put of the same object updates it instead of
        // adding another.
        entity.setId(__assignedId);

        return __assignedId;
    }
}
