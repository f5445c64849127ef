/*
 * Fills a single channel row. bind reads the channel's current program and the data source's EPG
 * and favorites state, then pushes the logo, number, title, time-prefixed program line and
 * progress to the view. toggleChannelFavorite flips the stored favorite and shows the state the
 * data source returns.
 */
package org.garrivel.android.tvlab.tv.guide.channels;

import android.content.Context;

import org.garrivel.android.tvlab.R;
import org.garrivel.android.tvlab.data.source.TvGuideDataContract;
import org.garrivel.android.tvlab.framework.app.App;
import org.garrivel.android.tvlab.framework.mvp.MvpBasePresenter;
import org.garrivel.android.tvlab.tv.guide.domain.model.TvGuideChannel;
import org.garrivel.android.tvlab.tv.guide.domain.model.TvGuideProgram;
import org.garrivel.android.tvlab.tv.guide.domain.model.TvProgramTimeInterval;

public class TvChannelPresenter
        extends MvpBasePresenter<TvChannelContract.View>
            implements TvChannelContract.Presenter {

    private final TvGuideDataContract mDS;

    public TvChannelPresenter(Context context, TvChannelContract.View view) {
        super(context, view);
        mDS = App.getComponent().getTvGuideDataSource();
    }

    @Override
    public void start() {

    }

    @Override
    public void bind(TvGuideChannel channel) {
        TvGuideProgram currentProgram = channel.getCurrentProgram();
        TvProgramTimeInterval time =  ( currentProgram != null ) ? currentProgram.getTime() : null;

        // While the preloaded EPG is not up to date, the row shows the loading text. After that it
        // shows the program title if available, otherwise the not-available text.
        String programTitle = ( mDS.isEpgPreloadedEndUpToDate() )
                                ? currentProgram != null && currentProgram.isTitleAvailable()
                                    ? currentProgram.getTitle()
                                    : mContext.getString(R.string.title_channel_program_not_available)
                                : mContext.getString(R.string.title_channel_program_loading);

        // Without a current program, the time prefix and its space are dropped. Progress is 0
        // unless the channel has a schedule and a time interval.
        mView.showChannel(
                channel.getLogoUri(),
                String.valueOf(channel.getNumber()),
                channel.getTitle(),
                (time != null ? time.getShortTimeString() + " " : "") + programTitle,
                channel.hasSchedule() && time != null ? time.getProgressPercent() : 0
        );
        mView.indicateFavorite(mDS.isFavoriteChannel(channel.getId()));
        mView.indicateMultipleAudioTracks(channel.hasMultipleAudioTracks());
    }

    @Override
    public void toggleChannelFavorite(long channelId) {
        // The data source returns the new state, which the indicator reflects without a second
        // lookup.
        boolean isFavorite = mDS.toggleFavoriteChannel(channelId);
        mView.indicateFavorite(isFavorite);
    }
}
