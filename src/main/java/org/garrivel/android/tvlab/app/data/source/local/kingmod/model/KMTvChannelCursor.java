/*
 * Writes KMTvChannel objects into ObjectBox. put gathers each property into native collect calls
 * keyed by property id and finishes the row with the entity id. It then writes the assigned id
 * back, attaches the store and applies the programs relation. Instances are built by the nested
 * Factory, which KMTvChannel_.__CURSOR_FACTORY exposes to ObjectBox for each transaction.
 */
package org.garrivel.android.tvlab.app.data.source.local.kingmod.model;

import android.net.Uri;

import io.objectbox.BoxStore;
import io.objectbox.Cursor;
import io.objectbox.Transaction;
import io.objectbox.internal.CursorFactory;

import org.garrivel.android.tvlab.framework.objectbox.ObjectboxUriConvertor;

/**
 * CURSOR
 */
public final class KMTvChannelCursor extends Cursor<KMTvChannel> {
  private final static KMTvChannel_.KMTvChannelIdGetter ID_GETTER = KMTvChannel_.__ID_GETTER;



  /**
   * These hold the schema property ids, not array ordinals. For example, order has ordinal 1 but
   * id 11, and that id tags its value in the collect calls below.
   */
  private final static int __ID_order = KMTvChannel_.order.id;
  private final static int __ID_extId = KMTvChannel_.extId.id;
  private final static int __ID_displayName = KMTvChannel_.displayName.id;
  private final static int __ID_displayNameLanguage = KMTvChannel_.displayNameLanguage.id;
  private final static int __ID_logoUri = KMTvChannel_.logoUri.id;
  private final static int __ID_streamUri = KMTvChannel_.streamUri.id;
  private final static int __ID_hasSchedule = KMTvChannel_.hasSchedule.id;
  private final static int __ID_archiveStorageHours = KMTvChannel_.archiveStorageHours.id;
  private final static int __ID_catchupType = KMTvChannel_.catchupType.id;
  private final static int __ID_catchupDays = KMTvChannel_.catchupDays.id;
  private final static int __ID_parentCode = KMTvChannel_.parentCode.id;

  /**
   * Each URI field has its own converter, which turns the Uri into the String that the schema
   * declares for that property.
   */
  private final ObjectboxUriConvertor logoUriConverter = new ObjectboxUriConvertor();
  private final ObjectboxUriConvertor streamUriConverter = new ObjectboxUriConvertor();

  public KMTvChannelCursor(Transaction tx, long cursor, BoxStore boxStore) {
    super(tx, cursor, KMTvChannel_.__INSTANCE, boxStore);
  }

  @Override
  public final long getId(KMTvChannel entity) {
    return ID_GETTER.getId(entity);
  }

  /**
   * @see KMTvChannel_.programs
   */
  @Override
  public final long put(KMTvChannel entity) {
    String extId = entity.getExtId();
    // A null value turns the tag to 0, and ObjectBox skips 0-tagged slots, so a channel with no
    // extId stores no extId value instead of an empty one.
    int __id2 = extId != null ? __ID_extId : 0;
    String displayName = entity.getDisplayName();
    int __id5 = displayName != null ? __ID_displayName : 0;
    String displayNameLanguage = entity.getDisplayNameLanguage();
    int __id6 = displayNameLanguage != null ? __ID_displayNameLanguage : 0;

    Uri logoUri = entity.getLogoUri();
    int __id7 = logoUri != null ? __ID_logoUri : 0;
    // The converter only runs on a non-null Uri, and the null case is already covered by __id7
    // being 0.
    String logoUriStr = logoUri != null ? logoUriConverter.convertToDatabaseValue(logoUri) : null;

    // Each collect400000 call carries up to four strings. PUT_FLAG_FIRST marks this as the opening
    // call of a put that spans several calls, so its order relative to the later calls must stay
    // fixed.
    collect400000(cursor, 0, PUT_FLAG_FIRST,
            __id2, extId,
            __id5, displayName,
            __id6, displayNameLanguage,
            __id7, logoUriStr);

    Uri streamUri = entity.getStreamUri();
    int __id8 = streamUri != null ? __ID_streamUri : 0;
    String streamUriStr = streamUri != null ? streamUriConverter.convertToDatabaseValue(streamUri) : null;
    String archiveStorageHours = entity.getArchiveStorageHours();
    int __id10 = archiveStorageHours != null ? __ID_archiveStorageHours : 0;
    String catchupType = entity.getCatchupType();
    int __id11 = catchupType != null ? __ID_catchupType : 0;
    String catchupDays = entity.getCatchupDays();
    int __id12 = catchupDays != null ? __ID_catchupDays : 0;
    // Flags of 0 mark a middle call that only adds data, neither starting nor finishing the put.
    collect400000(cursor, 0, 0,
            __id8, streamUriStr,
            __id10, archiveStorageHours,
            __id11, catchupType,
            __id12, catchupDays);

    String parentCode = entity.getParentCode();
    int __id13 = parentCode != null ? __ID_parentCode : 0;

    // The closing call carries the entity id together with PUT_FLAG_COMPLETE. An id of 0 asks
    // ObjectBox for a new id, while a non-zero id overwrites that row. The boolean goes into a
    // long slot as 1 or 0, and the unused slots are tagged 0.
    long __assignedId = collect313311(cursor, entity.getId(),PUT_FLAG_COMPLETE,
            __id13, parentCode,
            0, null,
            0, null,
            0, null,
            __ID_order, entity.getOrder(),
            __ID_hasSchedule, entity.isHasSchedule() ? 1 : 0,
            0, 0,
            0, 0,
            0, 0,
            0, 0, 0, 0f,
            0, 0);
    // The id is written back so the relation step below and any later put refer to this same row.
    entity.setId(__assignedId);

    // The store is attached before the ToMany is applied, so the relation can reach the store
    // through the entity.
    attachEntity(entity);
    // Saves queued additions and removals in the programs list now that the channel has an id.
    checkApplyToManyToDb(entity.getPrograms(), KMTvProgram.class);
    return __assignedId;
  }

  private void attachEntity(KMTvChannel entity) {
    entity.__boxStore = boxStoreForEntities;
  }

  static final class Factory implements CursorFactory<KMTvChannel> {
    @Override
    public Cursor<KMTvChannel> createCursor(Transaction tx,long cursor, BoxStore boxStore) {
      return new KMTvChannelCursor(tx, cursor, boxStore);
    }
  }
}
