/*
 * Holds one video-on-demand catalogue entry: a fixed id and the title, description and poster set
 * at construction, an optional list of playable videos, and optional credits. Setters return the
 * same instance so fields can be filled in a chain after construction. The video list starts as
 * null, which the query methods read as not yet loaded.
 */
package org.garrivel.android.tvlab.vod.domain.model;

import android.net.Uri;

import java.util.List;

@SuppressWarnings("WeakerAccess")
public class GuideVodItem {

    private final long id;
    private String title;
    private String description;
    private Uri poster;
    private List<GuideVodVideo> videos;

    // optional
    private String year;
    private String director;
    private String actors;
    private String country;

    public GuideVodItem(long id, String title, String description, Uri poster) {
        this.id = id;
        this.title = title;
        this.description = description;
        this.poster = poster;
    }

    public long getId() { return id; }
    public String getTitle() {
        return title;
    }
    public String getDescription() {
        return description;
    }
    public Uri getPoster() {
        return poster;
    }

    /**
     * True once setVideos has been given a non-null list; an empty list still counts as loaded.
     */
    public Boolean hasVideoDataLoaded() {
        return videos != null;
    }

    /**
     * Three-valued: null while videos are not loaded, false for zero or one video, true for two or
     * more.
     */
    public Boolean hasMultipleVideos() {
        return videos != null ? videos.size() > 1 : null;
    }

    /**
     * Returns the first video, or null when the list is unloaded or empty, so callers need not
     * check the list before indexing it.
     */
    public GuideVodVideo getVideo() {
        return videos != null && videos.size() > 0 ? videos.get(0) : null;
    }

    /**
     * Returns the stored list itself, or null before setVideos has been called with a list.
     */
    public List<GuideVodVideo> getVideos() {
        return videos;
    }

    public String getYear() {
        return year;
    }

    public String getDirector() {
        return director;
    }

    public String getActors() {
        return actors;
    }

    public String getCountry() {
        return country;
    }

    // Setters
    public GuideVodItem setDescription(String description) {
        this.description = description;
        return this;
    }

    public GuideVodItem setPoster(Uri poster) {
        this.poster = poster;
        return this;
    }

    public GuideVodItem setVideos(List<GuideVodVideo> videos) {
        this.videos = videos;
        return this;
    }

    public GuideVodItem setYear(String year) {
        this.year = year;
        return this;
    }

    public GuideVodItem setDirector(String director) {
        this.director = director;
        return this;
    }

    public GuideVodItem setActors(String actors) {
        this.actors = actors;
        return this;
    }

    public GuideVodItem setCountry(String country) {
        this.country = country;
        return this;
    }
}
