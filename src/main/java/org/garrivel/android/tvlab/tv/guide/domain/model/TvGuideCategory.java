/*
 * Mutable holder for a category's id and title, with an optional color and logo. The guide builds
 * its synthetic categories with the two-argument constructor, which leaves color and logo null.
 */
package org.garrivel.android.tvlab.tv.guide.domain.model;

import android.net.Uri;

public class TvGuideCategory {

    private long id;
    private String title;
    private Integer color;
    private Uri logoUri;

    public TvGuideCategory() {
    }

    public TvGuideCategory(long id, String title) {
        this.id = id;
        this.title = title;
    }

    public TvGuideCategory(long id, String title, Integer color, Uri logoUri) {
        this.id = id;
        this.title = title;
        this.color = color;
        this.logoUri = logoUri;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * Unboxes the Integer field, so calling this before any color is set throws
     * NullPointerException.
     */
    public int getColor() {
        return color;
    }

    public void setColor(Integer color) {
        this.color = color;
    }

    public Uri getLogoUri() {
        return logoUri;
    }

    public void setLogoUri(Uri logoUri) {
        this.logoUri = logoUri;
    }
}
