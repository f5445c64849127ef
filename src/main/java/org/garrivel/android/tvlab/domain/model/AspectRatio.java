/*
 * Enum of video scaling modes, each tied to the string resource ID of its display title.
 */
package org.garrivel.android.tvlab.domain.model;

import org.garrivel.android.tvlab.R;

public enum AspectRatio {

    ASPECT_FILL_SCREEN(R.string.video_aspect_fill_screen),
    ASPECT_FILL_WIDTH(R.string.video_aspect_fill_width),
    ASPECT_FILL_HEIGHT(R.string.video_aspect_fill_height),
    ASPECT_ORIGINAL(R.string.video_aspect_original),
    ASPECT_16_9(R.string.video_aspect_16_9),
    ASPECT_4_3(R.string.video_aspect_4_3),
    ASPECT_ADAPT(R.string.video_aspect_adapt),
    ASPECT_SCALE(R.string.video_aspect_scale);


    /**
     * Each constant passes an R.string ID here. getTitleResourceId returns that raw ID, so callers
     * still need a Context to turn it into text.
     */
    AspectRatio(int titleResourceId) {
        this.titleResourceId = titleResourceId;
    }

    private final int titleResourceId;

    public int getTitleResourceId() {
        return titleResourceId;
    }
}
