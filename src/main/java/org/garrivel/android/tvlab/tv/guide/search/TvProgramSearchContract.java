/*
 * Defines the two sides of the program search screen: the view shows the search text, results and
 * date range and can close itself, while the presenter runs searches and acts on a chosen result.
 */
package org.garrivel.android.tvlab.tv.guide.search;

import java.util.List;

import org.garrivel.android.tvlab.framework.mvp.MvpPresenter;
import org.garrivel.android.tvlab.framework.mvp.MvpView;
import org.garrivel.android.tvlab.tv.guide.domain.model.TvGuideProgram;

public interface TvProgramSearchContract {
    interface View extends MvpView<Presenter> {
        void setSearchInputContent(String content);
        void showSearchResults(List<TvGuideProgram> result);
        void showSearchDateRange(String dateRange);
        void dismiss();
    }


    interface Presenter extends MvpPresenter {
        void searchByCurrentProgramExample();
        void searchByPattern(String pattern);
        boolean isArchiveAvailable();
        /**
         * position indexes the list last given to showSearchResults; the presenter ignores a
         * position outside that list or arriving before any results.
         */
        void sendResult(int position);
    }
}
