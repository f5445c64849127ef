/*
 * Declares the view and presenter pair for a single channel row. The presenter is handed a channel
 * through bind, and the view exposes the calls that render a row: logo, number, title, description
 * and a program progress percent, plus a favorite mark and a multiple-audio-track mark.
 */
package org.garrivel.android.tvlab.tv.guide.channels;

import android.net.Uri;

import org.garrivel.android.tvlab.framework.mvp.MvpPresenter;
import org.garrivel.android.tvlab.framework.mvp.MvpView;
import org.garrivel.android.tvlab.tv.guide.domain.model.TvGuideChannel;

public interface TvChannelContract {
    interface View extends MvpView<Presenter> {

        void showChannel(Uri logoUri,
                                String number,
                                String title,
                                String description,
                                int progressPercent);

        void indicateFavorite(boolean isFavorite);

        void indicateMultipleAudioTracks(boolean hasAudioTracks);
    }

    interface Presenter extends MvpPresenter {

        void bind(TvGuideChannel channel);

        void toggleChannelFavorite(long id);

    }
}
