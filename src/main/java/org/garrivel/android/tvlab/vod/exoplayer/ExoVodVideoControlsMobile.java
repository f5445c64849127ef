/*
 * Mobile playback controls that inflate their own layout and give a lookup for the gesture help
 * button inside it.
 */
package org.garrivel.android.tvlab.vod.exoplayer;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageButton;

import com.devbrackets.android.exomedia.ui.widget.VideoControlsMobile;

import org.garrivel.android.tvlab.R;

public class ExoVodVideoControlsMobile extends VideoControlsMobile {

    public ExoVodVideoControlsMobile(Context context) {
        super(context);
    }

    public ExoVodVideoControlsMobile(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ExoVodVideoControlsMobile(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public ExoVodVideoControlsMobile(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * Returns null if the layout in use has no view with this id; the view is assumed to be an
     * ImageButton.
     */
    public ImageButton findGestureHelpButton() {
        // The generic lookup takes ImageButton from the return type, so a view of another type
        // under this id fails with a ClassCastException here.
        return findViewById(R.id.playback_controls_mobile_help_button);
    }

    @Override
    protected int getLayoutResource() {
        // This layout must hold the help button id for the lookup above to find it.
        return R.layout.playback_controls_mobile;
    }
}
