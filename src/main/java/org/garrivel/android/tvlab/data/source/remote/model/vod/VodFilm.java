/*
 * Gson-mapped film details; each field comes from the JSON key named in its annotation, with
 * name_orig holding the original title. Only some fields have getters: id, name, the original name
 * and the poster are read into the object but not exposed here.
 */
package org.garrivel.android.tvlab.data.source.remote.model.vod;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Film details with its videos; length is in minutes, 0 when unknown.
 */
public class VodFilm {

    @SerializedName("id")
    private String id;

    @SerializedName("name")
    private String name;

    @SerializedName("name_orig")
    private String nameOrig;

    @SerializedName("poster")
    private String poster;

    /**
     * An int, so a missing key gives 0 rather than null.
     */
    @SerializedName("length")
    private int length;

    @SerializedName("description")
    private String description;

    @SerializedName("year")
    private String year;

    @SerializedName("actors")
    private String actors;

    @SerializedName("director")
    private String director;

    /**
     * A nested object, not a plain name; it is null when the response has no country.
     */
    @SerializedName("country")
    private Country country;

    /**
     * No initializer, so a film without a videos key returns null from getVideos rather than an
     * empty list.
     */
    @SerializedName("videos")
    private List<VodVideo> videos;

    public VodFilm(String id, String name, String nameOrig, String poster, int length, String description,
                   String year, String actors, String director, Country country, List<VodVideo> videos) {
        this.id = id;
        this.name = name;
        this.nameOrig = nameOrig;
        this.poster = poster;
        this.length = length;
        this.description = description;
        this.year = year;
        this.actors = actors;
        this.director = director;
        this.country = country;
        this.videos = videos;
    }

    public Country getCountry() {
        return country;
    }

    public int getLength() {
        return length;
    }

    public String getYear() {
        return year;
    }

    public String getActors() {
        return actors;
    }

    public String getDirector() {
        return director;
    }

    public String getDescription() {
        return description;
    }

    public List<VodVideo> getVideos() {
        return videos;
    }
}
