// Stands in for ObjectBox's ToManyGetter on Arm, where its native library is not served.
package io.objectbox.internal;

import java.util.List;

public interface ToManyGetter<SOURCE> {
    <TARGET> List<TARGET> getToMany(SOURCE object);
}
