/*
 * Gson-mapped country holding only its name, read from the "name" key; a missing key leaves it
 * null.
 */
package org.garrivel.android.tvlab.data.source.remote.model.vod;

import com.google.gson.annotations.SerializedName;

/**
 * Film production country.
 */
public class Country {

    @SerializedName("name")
    private String name;

    public Country(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
