/*
 * Fills the playback bottom sheet from the current playback program in the shared TvGuideContext,
 * looking up its channel in the guide data source. It also shows or hides the sheet on request and
 * routes the help button to the playback view's help overlay.
 */
package org.garrivel.android.tvlab.tv.guide.playback.views;

import android.content.Context;

import org.garrivel.android.tvlab.data.source.TvGuideDataContract;
import org.garrivel.android.tvlab.framework.app.App;
import org.garrivel.android.tvlab.framework.mvp.MvpBasePresenter;
import org.garrivel.android.tvlab.tv.guide.domain.model.TvGuideChannel;
import org.garrivel.android.tvlab.tv.guide.domain.model.TvGuideContext;
import org.garrivel.android.tvlab.tv.guide.domain.model.TvGuideProgram;
import org.garrivel.android.tvlab.tv.guide.playback.TvPlaybackContract;

public class TvPlaybackBottomSheetPresenter
        extends MvpBasePresenter<TvPlaybackBottomSheetContract.View>
        implements TvPlaybackBottomSheetContract.Presenter
{
    /**
     * Both come from the app component when the presenter is built; the current program is read
     * fresh on each update().
     */
    private final TvGuideContext mTvContext = App.getComponent().getTvGuideContext();
    private final TvGuideDataContract mDS = App.getComponent().getTvGuideDataSource();

    public TvPlaybackBottomSheetPresenter(
            Context context, TvPlaybackBottomSheetContract.View view, TvPlaybackContract.View playbackView) {
        super(context, view);

        // Help-button clicks on the sheet open the live player help overlay on the playback view.
        view.setListener(() -> playbackView.showLivePlayerHelpOverlay());
    }

    @Override
    public void start() {
        update();
    }

    @Override
    public void update() {
        TvGuideProgram program = mTvContext.getCurrentPlaybackProgram();
        // With no current program the channel lookup is skipped; a lookup that returns null also
        // clears the channel row.
        TvGuideChannel programChannel = (null != program) ? mDS.getChannelById(program.getChannelId()) : null;

        if(null != programChannel) {
            // The number gets a dot and a space appended, so channel 7 shows as "7. ".
            mView.showChannel(
                programChannel.getNumber() + ". ", programChannel.getTitle(), programChannel.getLogoUri()
            );
        } else {
            // Nulls blank the text fields, and the logo load gets a null URI.
            mView.showChannel(null, null, null);
        }

		// Programs flagged with wrong time and title show no line. Otherwise the line is the short
		// time, three spaces, then the title, or the time with trailing spaces when no title is
		// available.
		if ((null != program) && (! program.isTimeAndTitleAreIncorrect())) {
            mView.showProgram(String.format(
                    "%s   %s",
                    program.getTime().getShortTimeString(),
                    program.isTitleAvailable() ? program.getTitle() :""
                )
            );
        } else {
            mView.showProgram(null);
        }
    }

    @Override
    public void show(boolean showPlaybackOverlay) {
        if (showPlaybackOverlay) {
            // Updating before showing makes the sheet reflect the latest program each time it
            // appears.
            update();
            mView.show();
        } else {
            mView.hide();
        }
    }
}
