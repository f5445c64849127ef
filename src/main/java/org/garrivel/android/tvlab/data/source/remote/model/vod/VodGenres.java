/*
 * Gson-mapped root holding the genre list; with no "genres" key, or after setting null, the list
 * is null.
 */
package org.garrivel.android.tvlab.data.source.remote.model.vod;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * The VOD directory: the list of genres.
 */
public class VodGenres {

    @SerializedName("genres")
    private List<GenreInfo> genres;

    public List<GenreInfo> getGenres() {
        return genres;
    }

    public void setGenres(List<GenreInfo> genres) {
        this.genres = genres;
    }
}
