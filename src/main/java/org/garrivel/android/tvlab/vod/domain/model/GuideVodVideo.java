/*
 * Describes one playable video of a catalogue entry by a fixed id and a title, with a stream Uri
 * that stays null until setUri is called; setters return the instance for chaining.
 */
package org.garrivel.android.tvlab.vod.domain.model;

import android.net.Uri;

@SuppressWarnings("WeakerAccess")
public class GuideVodVideo {

    private final long id;
    private String title;
    private Uri uri;

    public GuideVodVideo(long id, String title) {
        this.id = id;
        this.title = title;
    }

    public long getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public Uri getUri() {
        return uri;
    }

    public GuideVodVideo setUri(Uri uri) {
        this.uri = uri;
        return this;
    }

    public GuideVodVideo setTitle(String title) {
        this.title = title;
        return this;
    }
}
