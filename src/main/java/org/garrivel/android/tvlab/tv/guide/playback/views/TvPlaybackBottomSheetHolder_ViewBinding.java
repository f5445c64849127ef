/*
 * Connects a TvPlaybackBottomSheetHolder to its layout: it looks up each annotated view by id,
 * assigns it to the holder's fields and wires the help button's click to onHelpButtonClick.
 * unbind() undoes all of that. The findRequired calls throw if a view is missing or has the wrong
 * type, naming the field in the message.
 */
package org.garrivel.android.tvlab.tv.guide.playback.views;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextClock;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import org.garrivel.android.tvlab.R;

public class TvPlaybackBottomSheetHolder_ViewBinding implements Unbinder {
    private TvPlaybackBottomSheetHolder target;

    /**
     * Kept here so unbind() can detach the click listener after the holder's own field is cleared.
     */
    private View view2131362298;

    public TvPlaybackBottomSheetHolder_ViewBinding(final TvPlaybackBottomSheetHolder target, View source) {
        this.target = target;

        View view;
        target.mChannelNumberView = Utils.findRequiredViewAsType(source, R.id.tv_playback_channel_number, "field 'mChannelNumberView'", TextView.class);
        target.mChannelTitleView = Utils.findRequiredViewAsType(source, R.id.tv_playback_channel_name, "field 'mChannelTitleView'", TextView.class);
        target.mChannelLogoView = Utils.findRequiredViewAsType(source, R.id.tv_playback_channel_image, "field 'mChannelLogoView'", ImageView.class);
        target.mPlaybackTimeView = Utils.findRequiredViewAsType(source, R.id.tv_playback_time, "field 'mPlaybackTimeView'", TextClock.class);
        target.mProgramTitleView = Utils.findRequiredViewAsType(source, R.id.tv_playback_program_title, "field 'mProgramTitleView'", TextView.class);
        view = Utils.findRequiredView(source, R.id.tv_playback_help_button, "field 'mGestureHelpButton' and method 'onHelpButtonClick'");
        target.mGestureHelpButton = view;
        view2131362298 = view;
        // DebouncingOnClickListener ignores rapid repeat clicks, so one tap opens help once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onHelpButtonClick();
            }
        });
    }

    @Override
    public void unbind() {
        TvPlaybackBottomSheetHolder target = this.target;
        // A second unbind() throws; target is nulled first to mark this binding as spent.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mChannelNumberView = null;
        target.mChannelTitleView = null;
        target.mChannelLogoView = null;
        target.mPlaybackTimeView = null;
        target.mProgramTitleView = null;
        target.mGestureHelpButton = null;

        // Removing the click listener drops its reference back to the holder.
        view2131362298.setOnClickListener(null);
        view2131362298 = null;
    }
}
