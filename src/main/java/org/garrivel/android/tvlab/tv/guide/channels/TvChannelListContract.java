/*
 * Declares the channel list screen's view and presenter. The adapter reads the channel list, the
 * last-category flag and favorite state from the presenter by position, toggles favorites through
 * it, and reports when visible items may have changed. The view side takes selection and data-set
 * updates and reports the range of visible item indices.
 */
package org.garrivel.android.tvlab.tv.guide.channels;

import java.util.List;

import org.garrivel.android.tvlab.framework.mvp.MvpPresenter;
import org.garrivel.android.tvlab.framework.mvp.MvpView;
import org.garrivel.android.tvlab.tv.guide.categories.TvCategorySelectedEvent;
import org.garrivel.android.tvlab.tv.guide.domain.model.TvGuideCategory;
import org.garrivel.android.tvlab.tv.guide.domain.model.TvGuideChannel;

public interface TvChannelListContract {
    interface View extends MvpView<Presenter> {

        void updateSelectPosition(Integer selectPosition);

        void onDataSetChanged(int selectPosition);

        int getFirstVisibleItemIndex();

        int getLastVisibleItemIndex();
    }

    interface Presenter extends MvpPresenter {
        void update();

        TvGuideCategory getChannelsCategory();

        List<TvGuideChannel> getChannelsList();

        /**
         * Checks if the current channels category is the last one
         *
         * @return true if the current category is the last category
         */
        boolean isLastCategory();

        /**
         * Called by the adapter each time a delayed selection event has been posted.
         */
        void onItemsVisibilityChanged();

        /**
         * The adapter calls this for every row's view type, so it runs whenever a row is bound.
         */
        boolean isChannelFavorited(TvChannelListAdapter tvChannelListAdapter, int position);

        /**
         * Called on a long click with the row's adapter position; the adapter then redraws that
         * row unless the favorites category is current.
         */
        void toggleChannelFavorited(TvChannelListAdapter tvChannelListAdapter, int position);

        void toggleChannelFavorited(TvChannelListAdapter tvChannelListAdapter);

        int getCategoryColor();

        void onStop();

        void onCategorySelected(TvCategorySelectedEvent tvCategorySelectedEvent);

        void onUpdateContextEvent(boolean force);
    }
}
