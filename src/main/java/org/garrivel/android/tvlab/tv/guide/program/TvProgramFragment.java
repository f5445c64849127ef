/*
 * Hosts the program details pane of the guide slider: it inflates and binds the layout, creates
 * the presenter with an inner view implementation, and shows the program's title, times, progress,
 * live or record state and a week-day list. Event-bus handlers run on the main thread and forward
 * selected programs, data and context updates, and day navigation to the presenter, which answers
 * through the inner view. Slider callbacks record the animation course at its start, pass progress
 * to the visible week-day rows while the pane grows or shrinks, and at the end settle the
 * transition state that the adapter and isVisible depend on. Key handling sends playback requests
 * and week-day moves.
 */
package org.garrivel.android.tvlab.tv.guide.program;

import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import org.garrivel.android.tvlab.R;
import org.garrivel.android.tvlab.data.source.TvDataUpdateEvent;
import org.garrivel.android.tvlab.framework.Utils;
import org.garrivel.android.tvlab.framework.fragment.MvpEventBusFragment;
import org.garrivel.android.tvlab.framework.mvp.MvpBaseView;
import org.garrivel.android.tvlab.tv.guide.PaneAnimationCourse;
import org.garrivel.android.tvlab.tv.guide.PaneTransitionState;
import org.garrivel.android.tvlab.tv.guide.TvGuideSliderPane;
import org.garrivel.android.tvlab.tv.guide.TvUpdateContextEvent;
import org.garrivel.android.tvlab.tv.guide.domain.model.TvProgramDisposition;
import org.garrivel.android.tvlab.tv.guide.schedule.TvNextDayRequestedEvent;
import org.garrivel.android.tvlab.tv.guide.schedule.TvPreviousDayRequestedEvent;
import org.garrivel.android.tvlab.tv.guide.schedule.TvProgramSelectedEvent;
import org.garrivel.android.tvlab.tv.guide.search.TvProgramSearchDialog;
import org.garrivel.android.tvlab.tv.guide.weekdays.TvWeekDaysAdapter;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Панель сведений о выбранной программе, ядро
 *
 */
public class TvProgramFragment extends MvpEventBusFragment<TvProgramContract.Presenter> implements TvGuideSliderPane {
    // region Constants
    public static final String TAG = TvProgramFragment.class.getSimpleName();
    // endregion

    // region Views
    @BindView(R.id.tv_program_contents) ViewGroup mContentsContainer;
    @BindView(R.id.tv_program_week_days) RecyclerView mListView;
    @BindView(R.id.tv_program_title) TextView mTitleView;
    @BindView(R.id.tv_program_status_live) View mLiveIndicatorView;
    @BindView(R.id.tv_program_status_record) View mRecordIndicatorView;
    @BindView(R.id.tv_program_begin_time) TextView mBeginTimeView;
    @BindView(R.id.tv_program_end_time_date) TextView mEndTimeDateView;
    @BindView(R.id.tv_program_progress) ProgressBar mTimeProgressView;
    @BindView(R.id.tv_program_description) TextView mDescriptionView;
    @BindView(R.id.tv_program_focus_indicator) View mFocusIndicatorView;
    @BindView(R.id.tv_program_no_data_banner) View mNoDataBanner;
    /**
     * Bound by a plain lookup, so a layout without this id leaves it null; onCreateView checks for
     * that.
     */
    @BindView(R.id.tv_program_action_help) View mActionHelp;
    // endregion

    // region Fields
    private TvWeekDaysAdapter mListAdapter;
    private LinearLayoutManager mListLayoutManager;
    /**
     * Course of the running pane animation. It is NONE between animations, which makes
     * onAnimationUpdate return at once and makes onAnimationEnd skip the adapter refresh.
     */
    private PaneAnimationCourse mAnimationCourse = PaneAnimationCourse.NONE;
    /**
     * Last settled transition state. It stays null until the first animation ends, so isVisible
     * reports false until a GROW animation has completed.
     */
    private PaneTransitionState mTransitionState;
    /**
     * Whether the slider has given this pane focus. It gates playback on centre or Enter, and it
     * seeds the adapter's focus state when the view is created again.
     */
    private boolean mGotFocus;
    // endregion

    // region Fragment lifecycle
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View parentView = inflater.inflate(R.layout.tv_program_fragment, container, false);
        // Binding must happen before any bound view is touched below.
        ButterKnife.bind(this, parentView);
        // A new presenter and inner view are made each time the view is created; the presenter
        // takes its data source and guide context from the app component.
        mPresenter = new TvProgramPresenter(getContext(), new MvpProgramView());
        mListLayoutManager = new LinearLayoutManager(getContext(), RecyclerView.VERTICAL, false);
        mListView.setLayoutManager(mListLayoutManager);
        // The adapter starts with the presenter's week days, the browsing date's position (0 when
        // it is unknown) and the current focus flag.
        mListAdapter = new TvWeekDaysAdapter(getContext(), mPresenter.getWeekDays(), mPresenter.getWeekDaySelectPosition(), mGotFocus);
        mListView.setAdapter(mListAdapter);
        // Lets a long description scroll inside its text view.
        mDescriptionView.setMovementMethod(new ScrollingMovementMethod());
        // The key-hint view is hidden on non-TV devices; the null check covers layouts that lack
        // it.
        if (!Utils.isTvDevice(getContext()) && mActionHelp != null) {
            mActionHelp.setVisibility(View.GONE);
        }
        return parentView;
    }
    // endregion

    // region Slider pane callbacks
    @Override
    public void onAnimationStart(PaneAnimationCourse course) {
        mAnimationCourse = course;
    }

    @Override
    public void onAnimationEnd() {
        // Maps the finished course to a settled state: GROW gives FULL_SIZE, APPEAR and SHRINK
        // give SHRINKED, and DISAPPEAR gives COLLAPSED.
        switch (mAnimationCourse) {
            case GROW:
                mTransitionState = PaneTransitionState.FULL_SIZE;
                mListAdapter.setTransitionState(mTransitionState);
                break;
            case APPEAR:
            case SHRINK:
                mTransitionState = PaneTransitionState.SHRINKED;
                mListAdapter.setTransitionState(mTransitionState);
                break;
            case DISAPPEAR:
                mTransitionState = PaneTransitionState.COLLAPSED;
                mListAdapter.setTransitionState(mTransitionState);
                break;
            case NONE:
            default:
                break;
        }

        // Rows are rebound only if an animation was actually running; the course is then reset, so
        // updates that arrive later are ignored.
        if (mAnimationCourse != PaneAnimationCourse.NONE) {
            mListAdapter.notifyDataSetChanged();
        }
        mAnimationCourse = PaneAnimationCourse.NONE;
    }

    @Override
    public void onAnimationUpdate(float value) {
        // Progress is ignored outside an animation and during APPEAR or DISAPPEAR; only GROW and
        // SHRINK animate the rows.
        if (mAnimationCourse == PaneAnimationCourse.NONE) return;

        if (mAnimationCourse == PaneAnimationCourse.APPEAR || mAnimationCourse == PaneAnimationCourse.DISAPPEAR) {
            return;
        }

        // Only rows that are laid out get the interpolated value; NO_POSITION means the list is
        // empty.
        int viewPosition = mListLayoutManager.findFirstVisibleItemPosition();
        if (viewPosition == RecyclerView.NO_POSITION) return;
        int lastViewPosition = mListLayoutManager.findLastVisibleItemPosition();
        for (int position = viewPosition; position <= lastViewPosition; position++) {
            TvWeekDaysAdapter.TvWeekDayViewHolder holder = (TvWeekDaysAdapter.TvWeekDayViewHolder) mListView.findViewHolderForAdapterPosition(position);
            // findViewHolderForAdapterPosition can return null for a row that has no bound holder,
            // and such a row is skipped.
            if (holder != null) {
                holder.applyAnimationTransition(mAnimationCourse, value);
            }
        }
        // The whole adapter is rebound after every animation frame.
        if (mListAdapter != null) mListAdapter.notifyDataSetChanged();
    }

    @Override
    public void onFocusReceived() {
        // The flag is set even before the adapter exists, so onCreateView can pass it on.
        mGotFocus = true;
        if (mListAdapter != null) {
            mListAdapter.onFocusReceived();
        }
    }

    @Override
    public void onFocusReleased() {
        mGotFocus = false;
        if (mListAdapter != null) {
            mListAdapter.onFocusReleased();
        }
    }

    @Override
    public void updateContext() {
        // Passes null because the presenter ignores the event and re-reads the current program
        // from the guide context.
        if (mPresenter != null) mPresenter.onUpdateContext(null);
    }
    // endregion

    // region Key events
    @Override
    public boolean handleKeyLongPress(int keyCode, KeyEvent event) {
        boolean consumed = false;
        switch (keyCode) {
            case KeyEvent.KEYCODE_DPAD_CENTER:
                Log.d(TAG, "handleKeyLongPress: LONG PRESS");
                // A long press of D-pad centre opens the search dialog; every other key is left
                // unconsumed.
                TvProgramSearchDialog.newInstance(true)
                        .show(getActivity().getSupportFragmentManager(), TvProgramSearchDialog.class.getSimpleName());
                consumed = true;
                break;
        }
        return consumed;
    }

    @Override
    public boolean handleKeyPress(int keyCode, KeyEvent event) {
        int action = event.getAction();
        boolean consumed = false;
        switch (keyCode) {
            case KeyEvent.KEYCODE_DPAD_CENTER:
            case KeyEvent.KEYCODE_ENTER:
                // Playback fires on key release, and only while the pane has focus; otherwise the
                // key is not consumed.
                if (action == KeyEvent.ACTION_UP && mGotFocus) {
                    mPresenter.onProgramPlaybackRequested();
                    consumed = true;
                }
                break;
            case KeyEvent.KEYCODE_DPAD_UP:
            case KeyEvent.KEYCODE_DPAD_DOWN:
                // Up and down move the week-day selection on key press, yet both are reported as
                // consumed for either action, even with no adapter.
                if (mListAdapter != null && action == KeyEvent.ACTION_DOWN) {
                    mListAdapter.handleDirectionDpadKey(keyCode);
                }
                consumed = true;
                break;
        }
        return consumed;
    }
    // endregion

    // region Events
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void event(TvProgramSelectedEvent event) {
        // A selection from the schedule pane; the presenter evaluates the program's disposition
        // and redraws the pane.
        mPresenter.onProgramSelected(event.getSelectProgram());
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void event(TvUpdateContextEvent event) {
        mPresenter.onUpdateContext(event);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void event(TvDataUpdateEvent event) {
        // Any data-source update reloads the current program from the guide context, as
        // updateContext does.
        mPresenter.onUpdateContext(null);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void event(TvPreviousDayRequestedEvent event) {
        // The event's week day is mapped to a list position; a day with no position leaves the
        // selection unchanged.
        mPresenter.onPreviousDayRequested(event.getWeekDay());
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void event(TvNextDayRequestedEvent event) {
        // Same mapping as for the previous day, in the other direction.
        mPresenter.onNextDayRequested(event.getWeekDay());
    }
    // endregion

    private class MvpProgramView extends MvpBaseView implements TvProgramContract.View {
        public MvpProgramView() {
            super(TvProgramFragment.this.getContext());
        }

        @Override
        public boolean isVisible() {
            // True only after a GROW animation has finished; a null state counts as not visible.
            return mTransitionState == PaneTransitionState.FULL_SIZE;
        }

        @Override
        public MvpProgramView showProgramDisposition(TvProgramDisposition disposition) {
            // Any disposition other than LIVE or RECORD hides both indicators; the cases match by
            // value, so the default placed first does not shadow LIVE or RECORD.
            switch (disposition) {
                default:
                    mLiveIndicatorView.setVisibility(View.INVISIBLE);
                    mRecordIndicatorView.setVisibility(View.INVISIBLE);
                    break;
                case LIVE:
                    mLiveIndicatorView.setVisibility(View.VISIBLE);
                    mRecordIndicatorView.setVisibility(View.INVISIBLE);
                    break;
                case RECORD:
                    mLiveIndicatorView.setVisibility(View.INVISIBLE);
                    mRecordIndicatorView.setVisibility(View.VISIBLE);
                    break;
            }
            return this;
        }

        @Override
        public MvpProgramView showTitle(String title) {
            mTitleView.setText(title);
            return this;
        }

        @Override
        public MvpProgramView showDescription(String description) {
            mDescriptionView.setText(description);
            return this;
        }

        @Override
        public MvpProgramView showBegin(String text) {
            mBeginTimeView.setText(text);
            return this;
        }

        @Override
        public MvpProgramView showEnd(String text) {
            mEndTimeDateView.setText(text);
            return this;
        }

        @Override
        public MvpProgramView showTimeLine(int percent) {
            // Clamps the value to 0..100; for example, 130 shows as 100 and -5 shows as 0.
            mTimeProgressView.setProgress(percent < 0 ? 0 : (percent > 100 ? 100 : percent));
            return this;
        }

        @Override
        public void setWeekDaySelectPosition(int position) {
            if (mListAdapter != null) {
                // The null check covers calls that arrive before onCreateView has created the
                // adapter.
                mListAdapter.setSelectPosition(position);
            }
        }

        @Override
        public void updateWeekDaySelectPosition(Integer position) {
            if (mListAdapter != null) {
                mListAdapter.updateSelectPosition(position);
            }
        }

        @Override
        public void showNoDataBanner() {
            // Banner and contents are shown one at a time; the contents become INVISIBLE, so their
            // layout space is kept.
            mNoDataBanner.setVisibility(View.VISIBLE);
            mContentsContainer.setVisibility(View.INVISIBLE);
        }

        @Override
        public void removeNoDataBanner() {
            // Reverses showNoDataBanner; the banner becomes GONE and frees its space.
            mContentsContainer.setVisibility(View.VISIBLE);
            mNoDataBanner.setVisibility(View.GONE);
        }

        @Override
        public void showProgress() {
            // On top of the base behaviour, hides both the contents and the banner while loading;
            // showing a program or the banner reveals one of them again.
            super.showProgress();
            mContentsContainer.setVisibility(View.INVISIBLE);
            mNoDataBanner.setVisibility(View.GONE);
        }
    }
}
