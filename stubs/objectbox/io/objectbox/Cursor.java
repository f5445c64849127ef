// Stands in for ObjectBox's Cursor on Arm, where its native library is not served.
package io.objectbox;

import io.objectbox.relation.ToMany;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Base of the generated cursors. Their put passes the property values through the static
 * collect calls, which find this cursor by its handle and gather the values until
 * PUT_FLAG_COMPLETE, then store them in the box.
 */
public abstract class Cursor<T> {
    protected static final int PUT_FLAG_FIRST = 1;
    protected static final int PUT_FLAG_COMPLETE = 2;

    private static final AtomicLong HANDLES = new AtomicLong();
    private static final Map<Long, Cursor<?>> OPEN = new ConcurrentHashMap<>();

    protected final long cursor;
    protected final BoxStore boxStoreForEntities;
    private final Box<T> box;
    private Map<Integer, Object> record;

    /**
     * The Transaction is ignored, so there is no commit or rollback as in ObjectBox.
     */
    protected Cursor(Transaction tx, long cursor, EntityInfo<T> entityInfo, BoxStore boxStore) {
        this.cursor = cursor;
        this.boxStoreForEntities = boxStore;
        this.box = boxStore.boxFor(entityInfo.getEntityClass());
        OPEN.put(cursor, this);
    }

    /**
     * Handles here come from a process-wide counter starting at 1 and serve only as keys of OPEN,
     * where ObjectBox gives out native cursor handles.
     */
    static long newHandle() {
        return HANDLES.incrementAndGet();
    }

    protected abstract long getId(T entity);

    public abstract long put(T entity);

    public void close() {
        OPEN.remove(cursor);
    }

    protected static long collect313311(long cursor, long keyId, int flags,
                                        int idStr1, String valueStr1, int idStr2, String valueStr2,
                                        int idStr3, String valueStr3, int idBytes, byte[] valueBytes,
                                        int idLong1, long valueLong1, int idLong2, long valueLong2,
                                        int idLong3, long valueLong3, int idInt1, int valueInt1,
                                        int idInt2, int valueInt2, int idInt3, int valueInt3,
                                        int idFloat, float valueFloat, int idDouble, double valueDouble) {
        return OPEN.get(cursor).collect(keyId, flags, idStr1, valueStr1, idStr2, valueStr2,
                idStr3, valueStr3, idBytes, valueBytes, idLong1, valueLong1, idLong2, valueLong2,
                idLong3, valueLong3, idInt1, valueInt1, idInt2, valueInt2, idInt3, valueInt3,
                idFloat, valueFloat, idDouble, valueDouble);
    }

    protected static long collect400000(long cursor, long keyId, int flags,
                                        int idStr1, String valueStr1, int idStr2, String valueStr2,
                                        int idStr3, String valueStr3, int idStr4, String valueStr4) {
        return OPEN.get(cursor).collect(keyId, flags, idStr1, valueStr1, idStr2, valueStr2,
                idStr3, valueStr3, idStr4, valueStr4);
    }

    /** Pairs of property id and value; a property id of 0 marks an unused slot. */
    private long collect(long keyId, int flags, Object... idsAndValues) {
        if ((flags & PUT_FLAG_FIRST) != 0) {
            record = new HashMap<>();
        }
        for (int i = 0; i < idsAndValues.length; i += 2) {
            int propertyId = (Integer) idsAndValues[i];
            if (propertyId != 0) {
                record.put(propertyId, idsAndValues[i + 1]);
            }
        }
        // Nothing reaches the box until the call that carries PUT_FLAG_COMPLETE, so if a put fails
        // between collect calls, the values gathered so far are never stored, rather than being
        // rolled back by a transaction.
        return (flags & PUT_FLAG_COMPLETE) != 0 ? box.write(keyId, record) : keyId;
    }

    public void modifyRelations(int relationId, long key, long[] targetKeys, boolean remove) {
        Set<Long> targets = box.relations.computeIfAbsent(relationId, r -> new HashMap<>())
                .computeIfAbsent(key, k -> new TreeSet<>());
        for (long targetKey : targetKeys) {
            if (remove) {
                targets.remove(targetKey);
            } else {
                targets.add(targetKey);
            }
        }
    }

    protected <TARGET> void checkApplyToManyToDb(List<TARGET> orderedToMany, Class<TARGET> targetClass) {
        if (orderedToMany instanceof ToMany) {
            ToMany<TARGET> toMany = (ToMany<TARGET>) orderedToMany;
            if (toMany.internalCheckApplyToDbRequired()) {
                Cursor<TARGET> targetCursor = boxStoreForEntities.boxFor(targetClass).cursor();
                try {
                    toMany.internalApplyToDb(this, targetCursor);
                } finally {
                    targetCursor.close();
                }
            }
        }
    }
}
