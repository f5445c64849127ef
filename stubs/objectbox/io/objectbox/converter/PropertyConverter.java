// Stands in for ObjectBox's PropertyConverter on Arm, where its native library is not served.
package io.objectbox.converter;

public interface PropertyConverter<P, D> {
    P convertToEntityProperty(D databaseValue);

    D convertToDatabaseValue(P entityProperty);
}
