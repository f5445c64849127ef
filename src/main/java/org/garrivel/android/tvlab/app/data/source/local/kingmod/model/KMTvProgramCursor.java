/*
 * Writes KMTvProgram objects into ObjectBox. put first sends channelId, title, titleLanguage and
 * description in a collect call flagged PUT_FLAG_FIRST. It then sends descriptionLanguage and the
 * two times in a completing call that also carries the entity id. Null values get property id 0 so
 * the native side skips them, and the returned id is written back onto the entity. The nested
 * Factory is how KMTvProgram_ lets ObjectBox create this cursor.
 */
package org.garrivel.android.tvlab.app.data.source.local.kingmod.model;

import io.objectbox.BoxStore;
import io.objectbox.Cursor;
import io.objectbox.Transaction;
import io.objectbox.internal.CursorFactory;

/**
 * {@link Cursor} to work on {@link KMTvProgram} entities.
 */
public final class KMTvProgramCursor extends Cursor<KMTvProgram> {

    private final static KMTvProgram_.KMTvProgramIdGetter ID_GETTER =
        KMTvProgram_.__ID_GETTER;

    private final static int
        __ID_channelId = KMTvProgram_.channelId.id;
    private final static int
        __ID_startTimeMillis = KMTvProgram_.startTimeMillis.id;
    private final static int
        __ID_stopTimeMillis = KMTvProgram_.stopTimeMillis.id;
    private final static int
        __ID_title = KMTvProgram_.title.id;
    private final static int
        __ID_titleLanguage = KMTvProgram_.titleLanguage.id;
    private final static int
        __ID_description = KMTvProgram_.description.id;
    private final static int
        __ID_descriptionLanguage = KMTvProgram_.descriptionLanguage.id;

    public KMTvProgramCursor(Transaction tx, long cursor, BoxStore boxStore) {
        super(tx, cursor, KMTvProgram_.__INSTANCE, boxStore);
    }

    @Override
    public final long getId(KMTvProgram entity) {
        return ID_GETTER.getId(entity);
    }

    @Override
    public final long put(KMTvProgram entity) {
        String channelId = entity.getChannelId();
        // The __idN names follow the property ids in KMTvProgram_: title has id 7, hence __id7.
        int __id2 = channelId != null ? __ID_channelId : 0;
        String title = entity.getTitle();
        int __id7 = title != null ? __ID_title : 0;
        String titleLanguage = entity.getTitleLanguage();
        int __id5 = titleLanguage != null ? __ID_titleLanguage : 0;
        String description = entity.getDescription();
        int __id8 = description != null ? __ID_description : 0;

        // Key 0 is passed because only the completing call carries the entity's id.
        collect400000(this.cursor,
            0, PUT_FLAG_FIRST, __id2, channelId, __id7, title, __id5, titleLanguage, __id8,
            description);

        String descriptionLanguage = entity.getDescriptionLanguage();
        int __id6 = descriptionLanguage != null ? __ID_descriptionLanguage : 0;
        Long startTimeMillis = entity.getStartTimeMillis();
        int __id9 = startTimeMillis != null ? __ID_startTimeMillis : 0;
        Long stopTimeMillis = entity.getStopTimeMillis();
        int __id10 = stopTimeMillis != null ? __ID_stopTimeMillis : 0;

        long insertId = collect313311(this.cursor, entity.getId(), PUT_FLAG_COMPLETE, __id6, descriptionLanguage, 0, null,
            0, null, 0, null,
            __id9, __id9 != 0 ? startTimeMillis : 0,
            __id10, __id10 != 0 ? stopTimeMillis : 0,
            0, 0, 0, 0, 0, 0, 0, 0, 0, 0.0F, 0, 0.0);
        // A new entity, with id 0, takes the id the store assigned.
        entity.setId(insertId);

        return insertId;
    }

    static final class Factory implements CursorFactory<KMTvProgram> {
        @Override
        public Cursor<KMTvProgram> createCursor(Transaction tx, long cursor, BoxStore boxStore) {
            return new KMTvProgramCursor(tx, cursor, boxStore);
        }
    }
}
