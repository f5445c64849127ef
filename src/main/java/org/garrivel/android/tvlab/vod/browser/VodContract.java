/*
 * Splits the VOD browser into one presenter and four view roles. The main view handles focus,
 * dialogs and playback, while the directory, listing and filter views each take the presenter and
 * show their own part. Selection, action and key events flow from the views into Presenter, which
 * answers by calling the view methods.
 */
package org.garrivel.android.tvlab.vod.browser;

import java.util.List;

import org.garrivel.android.tvlab.data.source.remote.model.vod.VodRow;
import org.garrivel.android.tvlab.domain.model.RemoteControlFunction;
import org.garrivel.android.tvlab.framework.mvp.MvpPresenter;
import org.garrivel.android.tvlab.framework.mvp.MvpView;

/**
 * The VOD browser: a genre directory, a paged listing of the chosen genre and a search filter.
 */
public interface VodContract {

    interface Presenter extends MvpPresenter {

        void onDirectoryItemSelected(int position);

        /**
         * Reports a position only, while onListingItemAction receives the row itself.
         */
        void onListingItemSelected(int position);

        void onListingItemAction(VodRow item);

        /** Returns true when the key at the listing's edge was handled. */
        boolean onListingEdgeHit(int keyCode);

        void executeSearch(String pattern);

        void onVodPlaybackRequested(String selectedId, String... videoIds);

        RemoteControlFunction getRemoteControlFunction(int keyCode);

        /**
         * VodActivity calls this in onStop, before the activity's own onStop.
         */
        void saveContext();
    }

    interface MainView extends MvpView<Presenter> {

        void showDirectoryAndListing();

        void moveFocusToDirectory();

        void moveFocusToListing();

        void moveFocusToFilter();

        void showVodInfoDialog(String vodId, String posterUrl);

        void startVodPlayback(VodRow row, String... videoIds);
    }

    interface DirectoryView {

        void setPresenter(Presenter presenter);

        void showDirectory(List<String> titles, int selectPosition);
    }

    interface ListingView {

        void setPresenter(Presenter presenter);

        void showListingWindow(List<VodRow> listing, Integer selectedRow);
    }

    interface FilterView {

        void setPresenter(Presenter presenter);

        void reset();
    }
}
