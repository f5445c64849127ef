// Stands in for ObjectBox's Box on Arm, where its native library is not served.
package io.objectbox;

import io.objectbox.converter.PropertyConverter;
import io.objectbox.query.QueryBuilder;
import io.objectbox.relation.RelationInfo;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

/**
 * Keeps the entities of one class in memory as the property values the generated cursor
 * collects, by id, and builds new entity objects from them on every read.
 */
public class Box<T> {
    private final BoxStore store;
    private final EntityInfo<T> entityInfo;
    private final Property<T>[] properties;
    private final Field[] fields;
    private final Constructor<?> constructor;
    private final Field boxStoreField;
    /**
     * Entities live only in this map for the life of the process, unlike ObjectBox, which writes
     * them to files that outlast it.
     */
    private final TreeMap<Long, Map<Integer, Object>> records = new TreeMap<>();
    /** Links of the to-many relations this entity owns: relation id, source id, target ids. */
    final Map<Integer, Map<Long, Set<Long>>> relations = new HashMap<>();
    private long lastId;

    Box(BoxStore store, EntityInfo<T> entityInfo) {
        this.store = store;
        this.entityInfo = entityInfo;
        Class<T> entityClass = entityInfo.getEntityClass();
        properties = entityInfo.getAllProperties();
        fields = new Field[properties.length];
        for (int i = 0; i < properties.length; i++) {
            fields[i] = field(entityClass, properties[i].name);
            if (fields[i] == null) {
                throw new IllegalStateException(
                        "No entity field " + entityClass.getSimpleName() + "." + properties[i].name);
            }
        }
        // A no-arg constructor if there is one, otherwise the one taking every property in order.
        constructor = Arrays.stream(entityClass.getDeclaredConstructors())
                .filter(c -> c.getParameterCount() == 0 || c.getParameterCount() == properties.length)
                .min(Comparator.comparingInt(Constructor::getParameterCount))
                .orElseThrow(() -> new IllegalStateException("No usable constructor: " + entityClass));
        constructor.setAccessible(true);
        boxStoreField = field(entityClass, "__boxStore");
    }

    private static Field field(Class<?> entityClass, String name) {
        for (Field field : entityClass.getDeclaredFields()) {
            if (field.getName().equals(name)) {
                field.setAccessible(true);
                return field;
            }
        }
        return null;
    }

    public T get(long id) {
        synchronized (store) {
            Map<Integer, Object> record = records.get(id);
            return record != null ? read(id, record) : null;
        }
    }

    public List<T> getAll() {
        synchronized (store) {
            List<T> all = new ArrayList<>(records.size());
            for (Map.Entry<Long, Map<Integer, Object>> record : records.entrySet()) {
                all.add(read(record.getKey(), record.getValue()));
            }
            return all;
        }
    }

    public long put(T entity) {
        synchronized (store) {
            Cursor<T> cursor = cursor();
            try {
                return cursor.put(entity);
            } finally {
                cursor.close();
            }
        }
    }

    public void put(Collection<T> entities) {
        synchronized (store) {
            Cursor<T> cursor = cursor();
            try {
                for (T entity : entities) {
                    cursor.put(entity);
                }
            } finally {
                cursor.close();
            }
        }
    }

    public void removeAll() {
        synchronized (store) {
            records.clear();
            relations.clear();
        }
    }

    public QueryBuilder<T> query() {
        return new QueryBuilder<>(this, 0, entityInfo.getDbName());
    }

    /** The targets linked to the source with the given id, in id order. */
    public List<T> getRelationEntities(RelationInfo<?, T> relationInfo, long id) {
        synchronized (store) {
            Set<Long> targetIds = store.boxFor(relationInfo.sourceInfo.getEntityClass()).relations
                    .getOrDefault(relationInfo.relationId, Collections.emptyMap())
                    .getOrDefault(id, Collections.emptySet());
            List<T> targets = new ArrayList<>(targetIds.size());
            for (long targetId : targetIds) {
                T target = get(targetId);
                if (target != null) {
                    targets.add(target);
                }
            }
            return targets;
        }
    }

    Cursor<T> cursor() {
        return entityInfo.getCursorFactory().createCursor(new Transaction(), Cursor.newHandle(), store);
    }

    /** Stores the collected values; id 0 takes the next id, any other id is kept. */
    long write(long id, Map<Integer, Object> record) {
        // Any nonzero id is accepted and raises lastId, unlike ObjectBox, which throws for an id
        // at or above its id sequence unless the id is assignable; for example, a put with id 7
        // into an empty box stores 7, and the next entity put with id 0 gets 8.
        id = id != 0 ? id : lastId + 1;
        lastId = Math.max(lastId, id);
        records.put(id, record);
        return id;
    }

    private T read(long id, Map<Integer, Object> record) {
        try {
            Object[] values = new Object[properties.length];
            for (int i = 0; i < properties.length; i++) {
                Object stored = properties[i].isId ? Long.valueOf(id) : record.get(properties[i].id);
                values[i] = toField(properties[i], fields[i].getType(), stored);
            }
            Object entity;
            if (constructor.getParameterCount() == 0) {
                entity = constructor.newInstance();
                for (int i = 0; i < fields.length; i++) {
                    if (values[i] != null) {
                        fields[i].set(entity, values[i]);
                    }
                }
            } else {
                entity = constructor.newInstance(values);
            }
            if (boxStoreField != null) {
                boxStoreField.set(entity, store);
            }
            return entityInfo.getEntityClass().cast(entity);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Cannot read " + entityInfo.getEntityName() + " " + id, e);
        }
    }

    @SuppressWarnings("unchecked")
    private static Object toField(Property<?> property, Class<?> type, Object stored)
            throws ReflectiveOperationException {
        if (stored == null) {
            return null;
        }
        if (property.converterClass != null) {
            return ((PropertyConverter<Object, Object>) property.converterClass
                    .getDeclaredConstructor().newInstance()).convertToEntityProperty(stored);
        }
        if (!(stored instanceof Number)) {
            return stored;
        }
        // The cursors pass booleans, ints and longs all as numbers.
        long number = ((Number) stored).longValue();
        if (type == boolean.class || type == Boolean.class) {
            return number != 0;
        }
        if (type == int.class || type == Integer.class) {
            return (int) number;
        }
        return number;
    }
}
