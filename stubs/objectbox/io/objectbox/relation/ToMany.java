// Stands in for ObjectBox's ToMany on Arm, where its native library is not served.
package io.objectbox.relation;

import io.objectbox.BoxStore;
import io.objectbox.Cursor;
import io.objectbox.internal.IdGetter;

import java.lang.reflect.Field;
import java.util.AbstractList;
import java.util.ArrayList;
import java.util.List;

/**
 * The targets of one source entity. They are read from the store on first use (once the source
 * has an id and a store), and added ones are put and linked when the source is put.
 */
public class ToMany<TARGET> extends AbstractList<TARGET> {
    private final Object entity;
    private final RelationInfo<Object, TARGET> relationInfo;
    private List<TARGET> entities;
    private boolean changed;

    @SuppressWarnings("unchecked")
    public ToMany(Object sourceEntity, RelationInfo<?, TARGET> relationInfo) {
        this.entity = sourceEntity;
        this.relationInfo = (RelationInfo<Object, TARGET>) relationInfo;
    }

    private List<TARGET> entities() {
        if (entities == null) {
            long id = relationInfo.sourceInfo.getIdGetter().getId(entity);
            BoxStore store = id != 0 ? boxStore() : null;
            entities = store != null
                    ? store.boxFor(relationInfo.targetInfo.getEntityClass()).getRelationEntities(relationInfo, id)
                    : new ArrayList<>();
        }
        return entities;
    }

    private BoxStore boxStore() {
        try {
            Field field = entity.getClass().getDeclaredField("__boxStore");
            field.setAccessible(true);
            return (BoxStore) field.get(entity);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("No __boxStore in " + entity.getClass(), e);
        }
    }

    @Override
    public TARGET get(int index) {
        return entities().get(index);
    }

    @Override
    public int size() {
        return entities().size();
    }

    /**
     * Only adding is tracked. set and remove throw UnsupportedOperationException from
     * AbstractList, unlike ObjectBox's ToMany, which supports them.
     */
    @Override
    public void add(int index, TARGET target) {
        entities().add(index, target);
        changed = true;
    }

    public boolean internalCheckApplyToDbRequired() {
        return changed;
    }

    /** Puts the targets that have no id yet and links all of them to the source. */
    public void internalApplyToDb(Cursor<?> sourceCursor, Cursor<TARGET> targetCursor) {
        IdGetter<TARGET> idGetter = relationInfo.targetInfo.getIdGetter();
        long[] targetIds = new long[entities.size()];
        for (int i = 0; i < targetIds.length; i++) {
            TARGET target = entities.get(i);
            targetIds[i] = idGetter.getId(target) != 0 ? idGetter.getId(target) : targetCursor.put(target);
        }
        sourceCursor.modifyRelations(relationInfo.relationId,
                relationInfo.sourceInfo.getIdGetter().getId(entity), targetIds, false);
        changed = false;
    }
}
