/*
 * ObjectBox property converter that stores an Android Uri as its string form and parses it back
 * with Uri.parse; null maps to null both ways.
 */
package org.garrivel.android.tvlab.framework.objectbox;

import android.net.Uri;

import io.objectbox.converter.PropertyConverter;

public class ObjectboxUriConvertor implements PropertyConverter<Uri, String> {

    @Override
    public Uri convertToEntityProperty(String databaseValue) {
        if (databaseValue == null) {
            return null;
        }
        return Uri.parse(databaseValue);
    }

    @Override
    public String convertToDatabaseValue(Uri entityProperty) {
        return entityProperty == null ? null : entityProperty.toString();
    }
}
