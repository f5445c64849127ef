// Stands in for ObjectBox's IdGetter on Arm, where its native library is not served.
package io.objectbox.internal;

public interface IdGetter<T> {
    long getId(T object);
}
