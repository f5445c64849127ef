/*
 * Gson maps each field from the JSON key in its annotation. The count is read into the object but
 * has no getter here, so only id and name reach callers.
 */
package org.garrivel.android.tvlab.data.source.remote.model.vod;

import com.google.gson.annotations.SerializedName;

/**
 * VOD genre: its id, name and number of films.
 */
public class GenreInfo {

    @SerializedName("id")
    private String id;

    @SerializedName("name")
    private String name;

    @SerializedName("count")
    private int count;

    public GenreInfo(String id, String name, int count) {
        this.id = id;
        this.name = name;
        this.count = count;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
