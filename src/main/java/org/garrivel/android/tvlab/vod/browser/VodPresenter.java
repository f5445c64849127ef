package org.garrivel.android.tvlab.vod.browser;

import android.content.Context;
import android.view.KeyEvent;

import java.util.ArrayList;
import java.util.List;

import org.garrivel.android.tvlab.R;
import org.garrivel.android.tvlab.data.source.TvGuideDataContract;
import org.garrivel.android.tvlab.data.source.remote.model.vod.GenreInfo;
import org.garrivel.android.tvlab.data.source.remote.model.vod.VodList;
import org.garrivel.android.tvlab.data.source.remote.model.vod.VodRow;
import org.garrivel.android.tvlab.domain.model.RemoteControlFunction;
import org.garrivel.android.tvlab.framework.app.App;
import org.garrivel.android.tvlab.tv.guide.domain.model.TvGuideContext;

/**
 * Keeps a window of the genre listing loaded page by page; mListingWindowStart is the absolute
 * index of mListing's first row, and positions sent to the listing view are relative to it.
 */
public class VodPresenter implements VodContract.Presenter {

    // retrieve this amount of VOD listing items in a single page when user navigates in the listing.
    private static final int VOD_LIST_PAGE_SIZE = 20;
    private final VodContract.MainView mMainView;
    private final VodContract.DirectoryView mDirectoryView;
    private final VodContract.ListingView mListingView;
    private final VodContract.FilterView mFilterView;
    private final TvGuideContext mGuideContext;
    private final int mNumListingGridColumns;
    private TvGuideDataContract mDS;
    // directory describing movie genres
    private List<GenreInfo> mDirectory;
    // current set of movies to display (related to one genre)
    private List<VodRow> mListing;
    // the last page of VOD listing request
    private VodList mLastListingPage;
    // this is an offset of the `mListing` list within the genre content totality
    private int mListingWindowStart = 0;
    // where the directory selection is
    private int mCurrentDirectoryPosition = 0;
    // where the listing selection is (absolute position within the genre listing)
    private int mCurrentListingPosition = 0;
    // last playback directory position
    private int mPlaybackDirectoryPosition = -1;
    // last playback listing position
    private int mPlaybackListingPosition = -1;

    public VodPresenter(
            Context context,
            VodContract.MainView mainView,
            VodContract.DirectoryView directoryView,
            VodContract.ListingView listingView,
            VodContract.FilterView filterView) {
        mMainView = mainView;
        mDirectoryView = directoryView;
        mListingView = listingView;
        mFilterView = filterView;
        mDirectoryView.setPresenter(this);
        mListingView.setPresenter(this);
        mFilterView.setPresenter(this);
        mDS = App.getComponent().getTvGuideDataSource();

        mGuideContext = App.getComponent().getTvGuideContext();

        boolean isPhone = context.getResources().getBoolean(R.bool.isPhoneDevice);
        mNumListingGridColumns = isPhone ? VodListingAdapter.GRID_COLUMNS_PHONE : VodListingAdapter.GRID_COLUMNS_TV;
    }

    @Override
    public void start() {
        // initialize the position to value retrieved from the guide context which holds state from
        // the last recent VOD visit
        mCurrentDirectoryPosition = mGuideContext.getVodDirectoryPosition();
        mCurrentListingPosition = mGuideContext.getVodListingPosition();

        mPlaybackDirectoryPosition = mGuideContext.getVodPlaybackDirectoryPosition();
        mPlaybackListingPosition = mGuideContext.getVodPlaybackListingPosition();

        // redefine the position to one which user selected for playback from the last visit
        if (mPlaybackDirectoryPosition >= 0
                && mPlaybackListingPosition >= 0) {
            mCurrentDirectoryPosition = mPlaybackDirectoryPosition;
            mCurrentListingPosition = mPlaybackListingPosition;
        }

        mMainView.showProgress(R.string.message_loading_genres);
        mDS.getVodDirectory(
                genres -> {
                    mMainView.dismissProgress();
                    mDirectory = genres.getGenres();
                    mDirectoryView.showDirectory(getDirectoryTitles(), mCurrentDirectoryPosition);
                    loadInitialListing();
                },
                e -> mMainView.showError(R.string.error_loading_genres)
        );
    }

    private void loadInitialListing() {
        // Page index is zero based here; the data source is asked with 1-based numbers. Example:
        // position 47 gives page 2, requested as page 3, window start 40, relative position 7.
        final int selectedPage = mCurrentListingPosition / VOD_LIST_PAGE_SIZE;
        // for first load, load the directory window of VOD_LIST_PAGE_SIZE items from the selected
        // listing page.
        mMainView.showProgress(R.string.message_loading_vod_listing);
        mDS.getVodListingPage(
                mDirectory.get(mCurrentDirectoryPosition).getId(),
                selectedPage + 1,
                VOD_LIST_PAGE_SIZE,
                listingPage -> {
                    mMainView.dismissProgress();
                    mLastListingPage = listingPage;
                    mListing = listingPage.getRows();
                    mListingWindowStart = selectedPage * VOD_LIST_PAGE_SIZE;
                    if (mListingWindowStart < 0) {
                        mListingWindowStart = 0;
                    }
                    int targetPosition = mCurrentListingPosition - mListingWindowStart;
                    mListingView.showListingWindow(mListing, targetPosition);

                    // if user selected for playback, do not show the VOD movie browser but
                    // start playback
                    if (mGuideContext.isPlayingVodMovie()) {
                        // Throws if the saved position lies beyond the rows actually returned.
                        VodRow selectedMovie = mListing.get(targetPosition);
                        if (selectedMovie != null)
                            mMainView.startVodPlayback(selectedMovie, mGuideContext.getVodPlaybackVideoId());
                        mMainView.moveFocusToListing();
                    } else {
                        mMainView.showDirectoryAndListing();
                        mMainView.moveFocusToDirectory();
                    }
                },
                e -> mMainView.showError(R.string.error_loading_vod_page)
        );
    }

    private void updateGuideContext() {
        mGuideContext.setVodNavigationPosition(mCurrentDirectoryPosition, mCurrentListingPosition);
        mGuideContext.setVodPlaybackPosition(mPlaybackDirectoryPosition, mPlaybackListingPosition);
    }

    @Override
    public void onDirectoryItemSelected(int position) {
        // Clamping guards against an out-of-range directory index; an empty directory clamps to
        // -1.
        mCurrentDirectoryPosition = clamp(position, mDirectory.size());
        mCurrentListingPosition = 0;
        mListingWindowStart = 0;
        updateGuideContext();
        mMainView.showProgress(R.string.message_loading_genres);
        mDS.getVodListingPage(
                mDirectory.get(mCurrentDirectoryPosition).getId(),
                1,
                VOD_LIST_PAGE_SIZE,
                listingPage -> {
                    mMainView.dismissProgress();
                    mLastListingPage = listingPage;
                    mListing = listingPage.getRows();
                    mListingWindowStart = 0;
                    mListingView.showListingWindow(mListing, mCurrentListingPosition - mListingWindowStart);

                    // clear search fields
                    mFilterView.reset();
                },
                e -> mMainView.showError(R.string.error_loading_vod_page)
        );
    }

    @Override
    public void onListingItemSelected(int position) {
        // Converts the adapter's relative position to an absolute genre position.
        mCurrentListingPosition = mListingWindowStart + position;
        updateGuideContext();
    }

    @Override
    public void onListingItemAction(VodRow item) {
        mMainView.showVodInfoDialog(item.getId(), item.getPoster());
    }

    /**
     * @param keyCode: key code of the pressed edge key
     * @return true if event has been handled by this method, false if it should be interpreted by
     * the UI framework, which will delegate processing to parent views
     */
    @Override
    public boolean onListingEdgeHit(int keyCode) {
        boolean result = true;
        switch (keyCode) {
            case KeyEvent.KEYCODE_DPAD_UP:
                if (!loadPreviousListingPage()) {
                    mMainView.moveFocusToFilter();
                }
                break;
            case KeyEvent.KEYCODE_DPAD_DOWN:
                loadNextListingPage();
                break;
            case KeyEvent.KEYCODE_DPAD_LEFT:
                mMainView.moveFocusToDirectory();
                break;
            case KeyEvent.KEYCODE_DPAD_RIGHT: // nothing to move to on the right of the listing
                break;
            default:
                result = false;
        }
        return result;
    }

    /**
     * Load the listing page right before the currently displayed page if the current page is not
     * the first one.
     *
     * @return true if loading request was started, false if there is no listing page to be loaded.
     */
    private boolean loadPreviousListingPage() {
        if (mListingWindowStart == 0) {
            return false;
        }
        // Window start is a multiple of the page size, so this 1-based number is the page just
        // before the window: start 40 asks page 2, rows 20 to 39.
        final int previousPage = mListingWindowStart / VOD_LIST_PAGE_SIZE;
        mMainView.showProgress(R.string.message_loading_genres);
        mDS.getVodListingPage(
                mDirectory.get(mCurrentDirectoryPosition).getId(),
                previousPage,
                VOD_LIST_PAGE_SIZE,
                listingPage -> {
                    mMainView.dismissProgress();
                    mLastListingPage = listingPage;

                    mListing.addAll(0, listingPage.getRows());
                    mListingWindowStart -= VOD_LIST_PAGE_SIZE;
                    // The whole list is shown again from the front, so the kept position moves one
                    // grid row up to stay beside the edge the user crossed.
                    mCurrentListingPosition -= mNumListingGridColumns;
                    updateGuideContext();
                    mListingView.showListingWindow(mListing, mCurrentListingPosition - mListingWindowStart);
                },
                e -> mMainView.showError(R.string.error_loading_vod_page)
        );
        return true;
    }

    private boolean loadNextListingPage() {
        final int currentLastIndex = mListingWindowStart + mListing.size();

        // The +1 turns the rows loaded, rounded up to whole pages, into the next 1-based page: 40
        // (or 24) rows loaded from start 0 give page 3. The total check stops once that page would
        // start at or past the reported total.
        int nextPage = ((currentLastIndex + VOD_LIST_PAGE_SIZE - 1) / VOD_LIST_PAGE_SIZE) + 1;
        if (mLastListingPage.getTotal() != null) {
            if ((nextPage - 1) * VOD_LIST_PAGE_SIZE >= mLastListingPage.getTotal()) {
                return false;
            }
        }
        mMainView.showProgress(R.string.message_loading_genres);
        mDS.getVodListingPage(
                mDirectory.get(mCurrentDirectoryPosition).getId(),
                nextPage,
                VOD_LIST_PAGE_SIZE,
                listingPage -> {
                    mMainView.dismissProgress();
                    mLastListingPage = listingPage;

                    mListing.addAll(listingPage.getRows());
                    // Moves the selection one grid row down into the newly appended rows; clamp
                    // keeps it within the list when the page came back short.
                    mCurrentListingPosition = mListingWindowStart + clamp(
                            mCurrentListingPosition + mNumListingGridColumns - mListingWindowStart, mListing.size());
                    updateGuideContext();
                    mListingView.showListingWindow(mListing, mCurrentListingPosition - mListingWindowStart);
                },
                e -> mMainView.showError(R.string.error_loading_vod_page)
        );
        return true;
    }

    @Override
    public void executeSearch(String pattern) {
        mMainView.showProgress(R.string.message_searching_vod_genre_lising);
        mDS.searchVodListingOfGenre(mDirectory.get(mCurrentDirectoryPosition).getId(),
                pattern,
                list -> {
                    mMainView.dismissProgress();
                    // The search result replaces the window in place and is a window of its own
                    // from row 0.
                    mLastListingPage = list;
                    mListingWindowStart = 0;
                    mCurrentListingPosition = 0;
                    mListing.clear();
                    mListing.addAll(list.getRows());
                    mListingView.showListingWindow(mListing, 0);
                },
                e -> mMainView.showError(R.string.error_loading_vod_page)
        );
    }

    private List<String> getDirectoryTitles() {
        if (mDirectory == null) return new ArrayList<>();
        List<String> result = new ArrayList<>(mDirectory.size());
        for (GenreInfo g : mDirectory) {
            result.add(g.getName());
        }
        return result;
    }

    @Override
    public void onVodPlaybackRequested(final String selectedId, String... videoIds) {

        // remember last playback request position
        mPlaybackDirectoryPosition = mCurrentDirectoryPosition;
        mPlaybackListingPosition = mCurrentListingPosition;
        // Only the first id is stored as the playback video id; the seek position restarts at 0.
        mGuideContext.setVodPlaybackVideoId(videoIds.length > 0 ? videoIds[0] : null);
        mGuideContext.setVodPlaybackSeekPosition(0l);
        updateGuideContext();

        // Plays the first row with a matching id within the loaded window; no row means no
        // playback.
        for (VodRow row : mListing) {
            if (row.getId().equals(selectedId)) {
                mMainView.startVodPlayback(row, videoIds);
                break;
            }
        }
    }

    @Override
    public RemoteControlFunction getRemoteControlFunction(int keyCode) {
        return mDS.getSystemSettings().getRemoteControlSet().mapCodeToKey(keyCode);
    }

    @Override
    public void saveContext() {
        mGuideContext.save();
    }

    /**
     * Limits value to 0..max-1; with max 0 the result is -1.
     */
    private int clamp(int value, int max) {
        if (value < 0) {
            value = 0;
        } else if (value >= max) {
            value = max - 1;
        }
        return value;
    }
}
