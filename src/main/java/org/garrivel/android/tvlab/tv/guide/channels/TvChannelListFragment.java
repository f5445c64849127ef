/*
 * A vertical RecyclerView pane for the TV guide's channel list, which passes lifecycle, focus, key
 * and EventBus events to a TvChannelListPresenter and gets list changes back through the inner
 * MvpView. The adapter is built on the first onDataSetChanged and reused after that. The focus
 * flag is kept separately, so an adapter built later starts in the right focus state. Pane
 * animations arrive as start, update and end calls. Start records the course, update applies the
 * progress to the visible rows for resizing courses, and end gives the adapter its resting
 * transition state and clears the course.
 */
package org.garrivel.android.tvlab.tv.guide.channels;

import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import org.garrivel.android.tvlab.R;
import org.garrivel.android.tvlab.data.source.TvDataUpdateEvent;
import org.garrivel.android.tvlab.framework.fragment.MvpEventBusFragment;
import org.garrivel.android.tvlab.framework.mvp.MvpBaseView;
import org.garrivel.android.tvlab.tv.guide.PaneAnimationCourse;
import org.garrivel.android.tvlab.tv.guide.PaneTransitionState;
import org.garrivel.android.tvlab.tv.guide.TvGuideSliderPane;
import org.garrivel.android.tvlab.tv.guide.TvUpdateContextEvent;
import org.garrivel.android.tvlab.tv.guide.categories.TvCategorySelectedEvent;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class TvChannelListFragment extends MvpEventBusFragment<TvChannelListContract.Presenter>
        implements TvGuideSliderPane {

    private static final String TAG = TvChannelListFragment.class.getSimpleName();

    @BindView(R.id.fragment_tv_channels_list) RecyclerView mListView;

    LinearLayoutManager mListLayoutManager;
    TvChannelListAdapter mListAdapter;

    /**
     * Tracks focus even while no adapter exists, so onDataSetChanged can hand the current state to
     * a newly built adapter or to set().
     */
    private boolean mGotFocus = false;

    /**
     * Holds the course of the running animation; it is NONE between an end and the next start,
     * which makes onAnimationUpdate do nothing.
     */
    private PaneAnimationCourse mAnimationCourse = PaneAnimationCourse.NONE;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.tv_channels_fragment, container, false);
        ButterKnife.bind(this, view);

        // A new presenter is built for each created view and bound to a fresh MvpView. Its
        // constructor reads the current category from the shared guide context.
        mPresenter = new TvChannelListPresenter(getContext(), new MvpView());
        // An adapter of an earlier view is left behind; the first data set builds one for this list.
        mListAdapter = null;

        // Its first and last visible positions also drive the presenter's choice of which
        // channels' program end times to watch.
        mListLayoutManager = new LinearLayoutManager(getContext(), RecyclerView.VERTICAL, false);
        mListView.setLayoutManager(mListLayoutManager);

        return view;
    }

    @Override
    public void onStop() {
        // The presenter removes its pending check and run messages here, so no program refresh is
        // started after the fragment stops.
        mPresenter.onStop();
        super.onStop();
    }

    @Override
    public void onDestroyView() {
        // Detaching the adapter stops its progress refresh timer.
        mListView.setAdapter(null);
        super.onDestroyView();
    }

    @Override
    public void onAnimationStart(PaneAnimationCourse animationCourse) {
        mAnimationCourse = animationCourse;
    }

    @Override
    public void onAnimationEnd() {
        // Maps the finished animation to the adapter's resting state; NONE is not handled, so an
        // end without a recorded start, or before the first data set, changes nothing.
        switch (mListAdapter == null ? PaneAnimationCourse.NONE : mAnimationCourse){
            case GROW: {
                mListAdapter.setTransitionState(PaneTransitionState.FULL_SIZE);
            }  break;

            case SHRINK:
            case APPEAR: {
                mListAdapter.setTransitionState(PaneTransitionState.SHRINKED);
            }  break;

            case DISAPPEAR: {
                mListAdapter.setTransitionState(PaneTransitionState.COLLAPSED);
            }  break;
        }

        mAnimationCourse = PaneAnimationCourse.NONE;
    }

    @Override
    public void onAnimationUpdate(float progress) {
        if (mAnimationCourse == PaneAnimationCourse.NONE) return;

        // Only resizing transitions are applied per visible channel item
        if (mAnimationCourse != PaneAnimationCourse.APPEAR && mAnimationCourse != PaneAnimationCourse.DISAPPEAR) {

            int firstVisibleChannelItem = mListLayoutManager.findFirstVisibleItemPosition();
            // NO_POSITION means nothing is laid out yet, so there are no rows to animate.
            if (firstVisibleChannelItem == RecyclerView.NO_POSITION) return;
            int lastVisibleChannelItem = mListLayoutManager.findLastVisibleItemPosition();

            TvChannelListAdapter.ChannelItemViewHolder channelItemViewHolder;

            // A position inside the visible range can still have no bound holder, for example
            // while the layout changes, so those rows are skipped.
            for (int i = firstVisibleChannelItem; i <= lastVisibleChannelItem; i++) {
                channelItemViewHolder = (TvChannelListAdapter.ChannelItemViewHolder)
                        mListView.findViewHolderForAdapterPosition(i);
                if (channelItemViewHolder == null) continue;

                channelItemViewHolder.applyAnimationTransition(mAnimationCourse, progress);
            }
        }
    }

    @Override
    public void onFocusReceived() {
        mGotFocus	= true;

        // Before the first data set there is no adapter to focus, so only the flag is kept. The
        // presenter's date check and program refresh scheduling also wait until an adapter exists.
        if (mListAdapter != null) {
            mListAdapter.onFocusReceived();
            mPresenter.update();
        }
    }

    @Override
    public void onFocusReleased() {
        mGotFocus = false;

        if (mListAdapter != null) mListAdapter.onFocusReleased();
    }

    @Override
    public boolean handleKeyLongPress(int keyCode, KeyEvent event) {
        Log.d(TAG, "handleKeyLongPress: ");
        switch ( keyCode) {
            case KeyEvent.KEYCODE_ENTER:
            case KeyEvent.KEYCODE_DPAD_CENTER: {
                // A long press of Enter or D-pad center toggles the favorite state of the selected
                // channel.
                mPresenter.toggleChannelFavorited(mListAdapter);
                return true;
            }

            default: {
                return false;
            }
        }
    }

    @Override
    public boolean handleKeyPress(int keyCode, KeyEvent event) {

        switch ( keyCode) {
            case KeyEvent.KEYCODE_DPAD_UP:
            case KeyEvent.KEYCODE_DPAD_DOWN:{
                // Only ACTION_DOWN moves the selection, so a press and its release move it once,
                // while auto-repeated downs keep moving it.
                if (mListAdapter != null && event.getAction() == KeyEvent.ACTION_DOWN) {
                    mListAdapter.handleDirectionDpadKey(keyCode);
                }
                // Consumed unconditionally
                return true;
            }

            case KeyEvent.KEYCODE_ENTER:
            case KeyEvent.KEYCODE_DPAD_CENTER: {
                // Enter acts on release. The down event, and any press before an adapter exists,
                // is returned unconsumed.
                if (mListAdapter != null && event.getAction() == KeyEvent.ACTION_UP) {
                    mListAdapter.handleActionDpadKey();
                    return true;
                }
                return false;
            }

            default: return false;
        }
    }

    @Override
    public void updateContext() {
        // mPresenter is assigned only in onCreateView, so a call before the view exists is
        // ignored. Passing false rebuilds the list only if the category changed.
        if (mPresenter != null) {
            mPresenter.onUpdateContextEvent(false);
        }
    }

    /** EVENTS */
    @Subscribe (threadMode = ThreadMode.MAIN)
    public void event(TvCategorySelectedEvent event) {
        // Switches the presenter to the chosen category and color, then reloads the list at the
        // event's channel position.
        mPresenter.onCategorySelected(event);
    }

    @Subscribe (threadMode = ThreadMode.MAIN)
    public void event(TvUpdateContextEvent event) {
        mPresenter.onUpdateContextEvent(event.isForceFullUpdate());
    }

    @Subscribe (threadMode = ThreadMode.MAIN)
    public void event(TvDataUpdateEvent event) {
        // Any data source update forces a full rebuild of the list at the context's current
        // channel position.
        mPresenter.onUpdateContextEvent(true);
    }


    private class MvpView extends MvpBaseView implements TvChannelListContract.View {

        public MvpView() {
            super(TvChannelListFragment.this.getContext());
        }

        @Override
        public void onDataSetChanged(int selectPosition) {

            // The first data set creates the adapter with the requested selection and the
            // remembered focus state.
            if (mListAdapter == null) {

                mListAdapter = new TvChannelListAdapter(TvChannelListFragment.this.getContext(), mPresenter,
                        selectPosition, mGotFocus);
                mListView.setAdapter(mListAdapter);

            } else {

                // Later data sets reuse the adapter and only reset its selection and focus state.
                mListAdapter.set(selectPosition, mGotFocus);
            }
        }

        @Override
        public void updateSelectPosition(Integer position) {
            // The selection is touched only when the position actually differs from the adapter's
            // current one.
            if (mListAdapter.getSelectedPosition() != position.intValue()) {
                mListAdapter.updateSelection(position);
            }
        }

        @Override
        public int getFirstVisibleItemIndex() {
            return mListLayoutManager.findFirstVisibleItemPosition();
        }

        @Override
        public int getLastVisibleItemIndex() {
            return mListLayoutManager.findLastVisibleItemPosition();
        }

    }
}
