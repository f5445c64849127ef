/*
 * Builds the genre list, the listing grid, the search field and a playback fragment in onCreate,
 * then hands the adapters to a VodPresenter, which drives them through the contract's view
 * interfaces. The presenter starts in onStart and saves its context in onStop. While the playback
 * fragment has focus, keys go to it first. Otherwise the menu key opens the app menu and direction
 * keys move within or between the three panes, with mFocus naming the pane that owns them.
 * Progress, error and logout calls go to an MvpBaseView built around this layout's progress modal.
 */
package org.garrivel.android.tvlab.vod.browser;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import org.garrivel.android.tvlab.R;
import org.garrivel.android.tvlab.appmenu.AppMenuActivity;
import org.garrivel.android.tvlab.data.source.remote.model.vod.VodRow;
import org.garrivel.android.tvlab.framework.mvp.MvpBaseView;
import org.garrivel.android.tvlab.framework.view.ProgressModalView;
import org.garrivel.android.tvlab.vod.exoplayer.ExoVodPlaybackFragment;

/**
 * The VOD screen: the genre directory, the listing grid of the chosen genre with its search field,
 * the film info dialog and the VOD player, joined by a {@link VodPresenter}.
 */
public class VodActivity extends AppCompatActivity implements VodContract.MainView,
        VodInfoDialog.Listener, ExoVodPlaybackFragment.Listener, VodNavigationOverlay.Listener {

    /**
     * The pane that direction keys act on; it changes only through the three moveFocusTo methods.
     */
    private enum Focus {DIRECTORY, LISTING, FILTER}

    private View mPlaybackContainer;
    private RecyclerView mGenresView;
    private GenreAdapter mGenreAdapter;
    private VodListingAdapter mListingAdapter;
    private VodSearchAdapter mSearchAdapter;
    private ExoVodPlaybackFragment mPlaybackFragment;
    private MvpBaseView mBaseView;
    private VodContract.Presenter mPresenter;
    private Focus mFocus = Focus.DIRECTORY;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.vod_activity);
        ((VodNavigationOverlay) findViewById(R.id.vod_activity_root)).setListener(this);
        mPlaybackContainer = findViewById(R.id.vod_playback_container);
        ProgressModalView progressView = findViewById(R.id.vod_progress);
        // Anonymous subclass so that the shared view helper uses this layout's progress modal.
        mBaseView = new MvpBaseView(this) {
            @Override
            public ProgressModalView getProgressModal() {
                return progressView;
            }
        };

        mGenresView = findViewById(R.id.vod_genres);
        mGenresView.setLayoutManager(new LinearLayoutManager(this));
        mGenreAdapter = new GenreAdapter();
        mGenresView.setAdapter(mGenreAdapter);

        RecyclerView listingView = findViewById(R.id.vod_listing);
        mListingAdapter = new VodListingAdapter(this);
        // The column count is taken from the listing adapter, keeping a single source for it.
        listingView.setLayoutManager(new GridLayoutManager(this, mListingAdapter.getNumGridColumns()));
        listingView.setAdapter(mListingAdapter);

        mSearchAdapter = new VodSearchAdapter(findViewById(R.id.vod_search));

        // The fragment manager may already hold the fragment after a recreation, so it is looked
        // up before a new one is added; commitNow attaches it immediately rather than later.
        mPlaybackFragment = (ExoVodPlaybackFragment) getSupportFragmentManager().findFragmentById(R.id.vod_playback_container);
        if (mPlaybackFragment == null) {
            mPlaybackFragment = new ExoVodPlaybackFragment();
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.vod_playback_container, mPlaybackFragment).commitNow();
        }

        // Created last, once every adapter exists, since it receives them.
        mPresenter = new VodPresenter(this, this, mGenreAdapter, mListingAdapter, mSearchAdapter);
    }

    @Override
    protected void onStart() {
        super.onStart();
        mPresenter.start();
    }

    @Override
    protected void onStop() {
        // The presenter saves its context on each stop, pairing with the start in onStart.
        mPresenter.saveContext();
        super.onStop();
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        int keyCode = event.getKeyCode();
        // While the player has focus every key goes to it first: a long press it handles ends
        // here, and a key it declines falls to normal dispatch.
        if (mPlaybackFragment.hasFocus()) {
            if (event.isLongPress() && mPlaybackFragment.handleKeyLongPress(keyCode, event)) {
                return true;
            }
            return mPlaybackFragment.handleKeyEvent(keyCode, event) || super.dispatchKeyEvent(event);
        }
        // Menu is consumed on both down and up but acts only on up, so one press opens the menu
        // once.
        if (keyCode == KeyEvent.KEYCODE_MENU) {
            if (event.getAction() == KeyEvent.ACTION_UP) {
                startMenuActivity();
            }
            return true;
        }
        // Direction handling runs on key down only; up events fall through to normal dispatch.
        if (event.getAction() == KeyEvent.ACTION_DOWN && handleDirectionKey(keyCode)) {
            return true;
        }
        return super.dispatchKeyEvent(event);
    }

    /** Moves within and between the directory, the listing and the filter. */
    private boolean handleDirectionKey(int keyCode) {
        switch (mFocus) {
            case DIRECTORY:
                switch (keyCode) {
                    case KeyEvent.KEYCODE_DPAD_UP:
                    case KeyEvent.KEYCODE_DPAD_DOWN:
                        // Moves one row; select ignores positions outside the list. Example: with
                        // five genres at row 0, DOWN selects 1, while UP asks for -1 and is
                        // dropped.
                        mGenreAdapter.select(mGenreAdapter.mSelectPosition + (keyCode == KeyEvent.KEYCODE_DPAD_UP ? -1 : 1));
                        return true;
                    case KeyEvent.KEYCODE_DPAD_RIGHT:
                    case KeyEvent.KEYCODE_DPAD_CENTER:
                    case KeyEvent.KEYCODE_ENTER:
                        moveFocusToListing();
                        return true;
                    case KeyEvent.KEYCODE_DPAD_LEFT:
                        // Left from the directory opens the app menu instead of moving between
                        // panes.
                        startMenuActivity();
                        return true;
                }
                return false;
            case LISTING:
                // Only the four arrows go to the listing adapter, and a key counts as handled only
                // when the adapter says so; center and enter fall to normal dispatch.
                return (keyCode == KeyEvent.KEYCODE_DPAD_UP || keyCode == KeyEvent.KEYCODE_DPAD_DOWN
                        || keyCode == KeyEvent.KEYCODE_DPAD_LEFT || keyCode == KeyEvent.KEYCODE_DPAD_RIGHT)
                        && mListingAdapter.handleDirectionKey(keyCode);
            // FILTER: only down leaves the search field for the listing; other keys return false
            // and go to normal dispatch.
            default:
                if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
                    moveFocusToListing();
                    return true;
                }
                return false;
        }
    }

    @Override
    public void showProgress(int messageId) {
        mBaseView.showProgress(messageId);
    }

    @Override
    public void showProgress() {
        mBaseView.showProgress();
    }

    @Override
    public void dismissProgress() {
        mBaseView.dismissProgress();
    }

    @Override
    public void showError(int messageId, DialogInterface.OnClickListener... listener) {
        mBaseView.showError(messageId, listener);
    }

    @Override
    public void logout() {
        mBaseView.logout();
    }

    @Override
    public void showDirectoryAndListing() {
        // Only the playback container is hidden; the panes' own visibility is not touched.
        mPlaybackContainer.setVisibility(View.GONE);
    }

    @Override
    public void moveFocusToDirectory() {
        // The listing and the search are both told they lost focus before the directory takes it.
        mListingAdapter.onFocusReleased();
        mSearchAdapter.onFocusRelease();
        mFocus = Focus.DIRECTORY;
        mGenresView.requestFocus();
    }

    @Override
    public void moveFocusToListing() {
        // Only the search is told it lost focus; the directory keeps its selected row.
        mSearchAdapter.onFocusRelease();
        mFocus = Focus.LISTING;
        mListingAdapter.onFocusReceived();
    }

    @Override
    public void moveFocusToFilter() {
        mListingAdapter.onFocusReleased();
        mFocus = Focus.FILTER;
        mSearchAdapter.onFocusReceived();
    }

    @Override
    public void showVodInfoDialog(String vodId, String posterUrl) {
        VodInfoDialog.show(this, vodId, posterUrl);
    }

    @Override
    public void startVodPlayback(VodRow row, String... videoIds) {
        // The container is made visible before the fragment gets the row and ids and takes focus,
        // after which dispatchKeyEvent routes keys to it.
        mPlaybackContainer.setVisibility(View.VISIBLE);
        mPlaybackFragment.onPlaybackRequested(row, videoIds);
        mPlaybackFragment.onFocusReceived();
    }

    @Override
    public void onVodPlaybackRequested(String vodId, String... videoIds) {
        // Forwarded unchanged to the presenter.
        mPresenter.onVodPlaybackRequested(vodId, videoIds);
    }

    @Override
    public void onPlaybackRequestsBackground() {
        // The fragment releases focus first, then the panes are shown and the listing takes over,
        // so direction keys act on the grid again.
        mPlaybackFragment.onFocusReleased();
        showDirectoryAndListing();
        moveFocusToListing();
    }

    @Override
    public void startMenuActivity() {
        Intent intent = new Intent(this, AppMenuActivity.class);
        // Tags the launch as coming from VOD for the menu screen.
        intent.putExtra(AppMenuActivity.INTENT_EXTRA_SOURCE, AppMenuActivity.INTENT_EXTRA_SOURCE_VOD);
        startActivity(intent);
    }

    /** The genre directory; the selected row is the shown genre. */
    private class GenreAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
            implements VodContract.DirectoryView {

        /**
         * Replaced, not copied, by showDirectory; it starts empty, so the list shows nothing
         * before the presenter answers.
         */
        private List<String> mTitles = new ArrayList<>();
        /**
         * Index of the highlighted genre; the activity's handleDirectionKey reads it to step up or
         * down.
         */
        private int mSelectPosition;

        /**
         * Left empty because the adapter calls the activity's presenter field directly.
         */
        @Override
        public void setPresenter(VodContract.Presenter presenter) {
        }

        @Override
        public void showDirectory(List<String> titles, int selectPosition) {
            mTitles = titles;
            mSelectPosition = selectPosition;
            // The whole list is refreshed and scrolled to the given genre; unlike select, this
            // does not call the presenter back.
            notifyDataSetChanged();
            mGenresView.scrollToPosition(selectPosition);
        }

        void select(int position) {
            // Out-of-range positions and the current row are ignored, so the presenter hears only
            // real changes.
            if (position < 0 || position >= mTitles.size() || position == mSelectPosition) {
                return;
            }
            // The old and the new row are both rebound so their backgrounds swap; the presenter is
            // told last, after the highlight has moved.
            notifyItemChanged(mSelectPosition);
            mSelectPosition = position;
            notifyItemChanged(position);
            mGenresView.scrollToPosition(position);
            mPresenter.onDirectoryItemSelected(position);
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View row = LayoutInflater.from(parent.getContext()).inflate(R.layout.vod_genre_item, parent, false);
            RecyclerView.ViewHolder holder = new RecyclerView.ViewHolder(row) {};
            // A click selects the row's genre and moves focus into the listing in one step;
            // getAdapterPosition gives NO_POSITION (-1) while a change is pending, and select
            // ignores it.
            row.setOnClickListener(v -> {
                select(holder.getAdapterPosition());
                moveFocusToListing();
            });
            return holder;
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            ((TextView) holder.itemView.findViewById(R.id.vod_genre_item_title)).setText(mTitles.get(position));
            // The highlight colour follows mSelectPosition, which is why select rebinds both the
            // old and the new row.
            holder.itemView.setBackgroundColor(ContextCompat.getColor(VodActivity.this,
                    position == mSelectPosition ? R.color.background_selection : R.color.default_control_background));
        }

        @Override
        public int getItemCount() {
            return mTitles.size();
        }
    }
}
