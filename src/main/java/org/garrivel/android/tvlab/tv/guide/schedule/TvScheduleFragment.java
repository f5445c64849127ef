/*
 * Shows one day's program schedule for the guide's current channel as a vertical list, and passes
 * user input and guide events to a presenter. onCreateView binds the views, builds the layout
 * manager and creates a TvSchedulePresenter that calls back through the inner MvpView. The list
 * adapter is created lazily on the presenter's first onDataSetChanged call, so code that uses the
 * adapter checks it for null first. Pane animation callbacks pass the animation course to the
 * adapter and set a final transition state when the animation ends. Key presses and long clicks
 * drive selection, playback and a popup context menu, while EventBus events delivered on the main
 * thread go to the presenter.
 */
package org.garrivel.android.tvlab.tv.guide.schedule;

import android.os.Bundle;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.PopupMenu;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import org.garrivel.android.tvlab.R;
import org.garrivel.android.tvlab.data.source.TvDataUpdateEvent;
import org.garrivel.android.tvlab.framework.Utils;
import org.garrivel.android.tvlab.framework.fragment.MvpEventBusFragment;
import org.garrivel.android.tvlab.framework.mvp.MvpBaseView;
import org.garrivel.android.tvlab.framework.view.ProgressModalView;
import org.garrivel.android.tvlab.tv.guide.PaneAnimationCourse;
import org.garrivel.android.tvlab.tv.guide.PaneTransitionState;
import org.garrivel.android.tvlab.tv.guide.TvGuideSliderPane;
import org.garrivel.android.tvlab.tv.guide.TvUpdateContextEvent;
import org.garrivel.android.tvlab.tv.guide.channels.TvChannelSelectedEvent;
import org.garrivel.android.tvlab.tv.guide.playback.TvProgramPlaybackEvent;
import org.garrivel.android.tvlab.tv.guide.search.TvProgramSearchDialog;
import org.garrivel.android.tvlab.tv.guide.weekdays.TvWeekDayActionEvent;
import org.garrivel.android.tvlab.tv.guide.weekdays.TvWeekDaySelectedEvent;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * As a TvGuideSliderPane it receives pane animation, focus and key callbacks from the guide, and
 * as the adapter's Listener it receives item long clicks.
 */
public class TvScheduleFragment extends MvpEventBusFragment<TvScheduleContract.Presenter> implements TvGuideSliderPane,
        TvScheduleAdapter.Listener {

    private static final String TAG = TvScheduleFragment.class.getSimpleName();

    /**
     * While this is false, showContextItemMenu hides the search group of whichever program menu it
     * inflates.
     */
    private static final boolean CONFIG_SEARCH_AVAILABLE = false;

    @BindView(R.id.fragment_tv_schedule_root) ViewGroup mRootView;
    @BindView(R.id.fragment_tv_schedule_list) RecyclerView mListView;
    @BindView(R.id.fragment_tv_schedule_header) TextView mHeaderView;
    @BindView(R.id.fragment_tv_schedule_progress) ProgressModalView mProgressIndicator;
    @BindView(R.id.fragment_tv_schedule_message_overlay) TextView mAnimatedMessageOverlay;
    @BindView(R.id.fragment_tv_schedule_no_data_banner) View mNoDataBanner;

    /**
     * Null from each onCreateView until the first onDataSetChanged, so every user of the adapter
     * must allow for null.
     */
    TvScheduleAdapter mListAdapter;
    LinearLayoutManager mListLayoutManager;
    /**
     * Course of the running pane animation, NONE between animations; onAnimationStart sets it and
     * onAnimationEnd resets it.
     */
    private PaneAnimationCourse mAnimationCourse = PaneAnimationCourse.NONE;
    /**
     * Kept so that an adapter created or refilled later starts in the pane's current focus state.
     */
    private boolean mGotFocus = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.tv_schedule_fragment, container, false);
        ButterKnife.bind(this, root);

        // Kept in a field because onAnimationUpdate asks it for the visible range;
        // onDataSetChanged swaps in a new one.
        mListLayoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
        mListView.setLayoutManager(mListLayoutManager);

        // The presenter gets the inner view and talks to the fragment only through it.
        mPresenter = new TvSchedulePresenter(new MvpView());
        // An adapter of an earlier view is left behind; the first data set builds one for this list.
        mListAdapter = null;
        return root;
    }

    @Override
    public void onAnimationStart(PaneAnimationCourse animationCourse) {
        // Stored even while there is no adapter, so onAnimationUpdate and onAnimationEnd still
        // know the course.
        mAnimationCourse = animationCourse;
        if (mListAdapter != null) {
            mListAdapter.setAnimationCourse(animationCourse);
        }
    }

    @Override
    public void onAnimationEnd() {
        if (mListAdapter == null) {
            return;
        }

        // APPEAR and SHRINK end in SHRINKED, DISAPPEAR ends in COLLAPSED and GROW ends in
        // FULL_SIZE; NONE leaves the adapter's state as it is.
        switch (mAnimationCourse) {
            case APPEAR:
            case SHRINK:
                mListAdapter.setTransitionState(PaneTransitionState.SHRINKED);
                break;
            case DISAPPEAR:
                mListAdapter.setTransitionState(PaneTransitionState.COLLAPSED);
                break;
            case GROW:
                mListAdapter.setTransitionState(PaneTransitionState.FULL_SIZE);
                break;
            case NONE:
                break;
        }

        // Reset so that an update arriving after the end returns early instead of scaling items
        // again.
        mAnimationCourse = PaneAnimationCourse.NONE;
        mListAdapter.setAnimationCourse(PaneAnimationCourse.NONE);
    }

    @Override
    public void onAnimationUpdate(float fraction) {
        if (mAnimationCourse == PaneAnimationCourse.NONE) {
            return;
        }

        // One visible item scaling:
        if (mAnimationCourse == PaneAnimationCourse.APPEAR || mAnimationCourse == PaneAnimationCourse.DISAPPEAR) {
            // nothing to do:
            return;
        }

        // All visible items scaling:
        RecyclerView.ViewHolder vh;
        // Walks the visible range inclusively: with first 3 and last 7, n is 8 and positions 3 to
        // 7 are visited. NO_POSITION means nothing is laid out.
        int i = mListLayoutManager.findFirstVisibleItemPosition();
        if (i == RecyclerView.NO_POSITION) {
            return;
        }
        int n = mListLayoutManager.findLastVisibleItemPosition()+1;
        while (i < n) {
            vh = mListView.findViewHolderForAdapterPosition(i);
            // A holder can be null for a position that is not bound yet. The cast requires every
            // holder in this list to be a TvScheduleItemViewHolder.
            if (vh != null) {
                ((TvScheduleAdapter.TvScheduleItemViewHolder) vh).applyAnimationTransition(mAnimationCourse, fraction);
            }
            i++;
        }
        if (mListAdapter != null) {
            mListAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onFocusReceived() {
        // Stored before the adapter check, so an adapter created later still starts focused.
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
    public boolean onItemLongClick(int position) {
        Log.d(TAG, "onItemLongClick: @ position " + position);
        if (!Utils.isTvDevice(getContext())) {
            showContextItemMenu();
        }
        return true;
    }

    @Override
    public boolean handleKeyLongPress(int keyCode, KeyEvent event) {
        // Only a long press of DPAD center opens the menu; every other key and short press returns
        // false.
        if (event.isLongPress() && keyCode == KeyEvent.KEYCODE_DPAD_CENTER) {
            Log.d(TAG, "handleKeyLongPress: ");
            showContextItemMenu();
            return true;
        }
        return false;
    }

    @Override
    public boolean handleKeyPress(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_DPAD_UP:
            case KeyEvent.KEYCODE_DPAD_DOWN:
                // Up and down are reported handled on both actions, even before an adapter exists;
                // only ACTION_DOWN moves the selection.
                if (mListAdapter != null && event.getAction() == KeyEvent.ACTION_DOWN) {
                    mListAdapter.handleDirectionDpadKey(keyCode);
                }
                return true;
            case KeyEvent.KEYCODE_DPAD_CENTER:
            case KeyEvent.KEYCODE_ENTER:
                // Center and Enter act on key up and are reported handled only then, so the down
                // event returns false and travels on.
                if (mListAdapter != null && event.getAction() == KeyEvent.ACTION_UP) {
                    mListAdapter.handleActionDpadKey();
                    return true;
                }
                return false;
            // MENU and M open the context menu on key up but return false, so the key event still
            // travels on.
            case KeyEvent.KEYCODE_MENU:
                if (event.getAction() == KeyEvent.ACTION_UP) showContextItemMenu();
                return false;
            case KeyEvent.KEYCODE_M:
                if (event.getAction() == KeyEvent.ACTION_UP) showContextItemMenu();
                return false;
            default:
                return false;
        }
    }
    /**
     * Builds the live or archive program menu, anchored at the adapter's cursor view. Before the
     * first data set there is no adapter and no menu.
     */
    private void showContextItemMenu() {
        if (mListAdapter == null) return;
        ContextThemeWrapper themedContext = new ContextThemeWrapper(getContext(), R.style.TvSchedulePopupMenuStyle);
        // The popup is themed through a wrapper context and anchored at the view under the
        // adapter's cursor.
        PopupMenu contextMenu = new PopupMenu(themedContext, mListAdapter.getCursorAnchorView());

        // isLiveProgramSelected first evaluates the current program's disposition against the
        // channel's archive flag, then picks the live or archive menu.
        contextMenu.getMenuInflater().inflate(
            mPresenter.isLiveProgramSelected() ? R.menu.tv_live_program_menu : R.menu.tv_archive_program_menu,
                contextMenu.getMenu()
        );

        // Hide not applicable search command:
        if (!CONFIG_SEARCH_AVAILABLE) {
            // This asks the presenter again, so the group that is hidden belongs to the menu that
            // was just inflated.
            if (mPresenter.isLiveProgramSelected()) {
                contextMenu.getMenu().setGroupVisible(R.id.tv_live_program_menu_search_group, false);
            } else {
                contextMenu.getMenu().setGroupVisible(R.id.tv_archive_program_menu_search_group, false);
            }
        }

        contextMenu.setOnMenuItemClickListener(item -> {
            // The archive playback item and the live menu's archive start item both start archive
            // playback. The by-example search items open the dialog with true and the by-input
            // items with false. Any other id does nothing but is still consumed.
            switch (item.getItemId()) {
                case R.id.tv_archive_program_menu_playback:
                case R.id.tv_live_program_menu_archive_start:
                    // The field is read when the item is clicked, which may be after onCreateView
                    // has cleared it.
                    if (mListAdapter != null) {
                        mListAdapter.startArchiveProgramPlayback();
                    }
                    break;
                case R.id.tv_archive_program_menu_search_issues:
                case R.id.tv_live_program_menu_search_issues_by_example:
                    TvProgramSearchDialog.newInstance(true).show(getActivity().getSupportFragmentManager(),
                            TvProgramSearchDialog.class.getSimpleName());
                    break;
                case R.id.tv_archive_program_menu_search_issues_by_input:
                case R.id.tv_live_program_menu_search_issues_by_input:
                    TvProgramSearchDialog.newInstance(false).show(getActivity().getSupportFragmentManager(),
                            TvProgramSearchDialog.class.getSimpleName());
                    break;
                case R.id.tv_live_program_menu_live_broadcast:
                    if (mListAdapter != null) {
                        mListAdapter.startLiveProgramPlayback();
                    }
                    break;
            }
            return true;
        });

        // Icons must be forced on before show().
        setPopupMenuShowIcons(contextMenu);
        contextMenu.show();
    }

    /**
     * Uses reflection to find PopupMenu's declared field named "mPopup" and calls the public
     * setForceShowIcon(true) on the object it holds. If no field has that name the loop ends
     * quietly, and any reflective failure is swallowed.
     */
    private void setPopupMenuShowIcons(PopupMenu menu) {
        try {
            for (Field f: menu.getClass().getDeclaredFields()) {
                if ("mPopup".equals(f.getName())) {
                    f.setAccessible(true);
                    Object menuPopupHelper = f.get(menu);
                    // The helper is looked up by its runtime class, and getMethod finds only
                    // public methods, including inherited ones.
                    Class<?> classPopupHelper = Class.forName(menuPopupHelper.getClass().getName());
                    Method m = classPopupHelper.getMethod("setForceShowIcon", boolean.class);
                    m.invoke(menuPopupHelper, true);
                    return;
                }
            }
        }
        catch (Exception e) {
            // icons are optional, the menu is shown without them
        }
    }


    /* ---------------------------------------------------------------------------------------------
     * Guide navigation events:
     * -----------------------------------------------------------------------------------------*/

    @Override
    public void updateContext() {
        // mPresenter is created in onCreateView, so before that a context update does nothing.
        if (mPresenter != null) {
            mPresenter.updateToContext();
        }
    }

    /**
     * These main-thread handlers use mPresenter without a check, so they rely on onCreateView
     * having run before events arrive.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void event(TvChannelSelectedEvent event) {
        mPresenter.onChannelSelected(event);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void event(TvProgramPlaybackEvent event) {
        mPresenter.onProgramPlaybackEvent(event);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void event(TvWeekDaySelectedEvent event) {
        mPresenter.onWeekDaySelected(event);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void event(TvWeekDayActionEvent event) {
        mPresenter.onWeekDayActionEvent(event);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void event(TvUpdateContextEvent event) {
        mPresenter.onUpdateContext(event);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void event(TvDataUpdateEvent event) {
        // A data update reuses the context update path and passes a null event.
        mPresenter.onUpdateContext(null);
    }


    /* ---------------------------------------------------------------------------------------------
     * MVP View implementation:
     * -----------------------------------------------------------------------------------------*/

    private class MvpView extends MvpBaseView implements TvScheduleContract.View {

        public MvpView() {
            // The base view gets the fragment's context at construction, which happens in
            // onCreateView.
            super(TvScheduleFragment.this.getContext());
        }

        @Override
        public void onDataSetChanged() {
            Log.d(TAG, "onDataSetChanged: ");
            // The first data set creates the adapter with the schedule items, the selected
            // position, the stored focus state and the fragment as listener.
            if (mListAdapter == null) {
                mListAdapter =
                    new TvScheduleAdapter(TvScheduleFragment.this.getContext(),
                            mPresenter.getSchedule().getItems(),
                            mPresenter.getSelectPosition(), mGotFocus, TvScheduleFragment.this);
                mListView.setAdapter(mListAdapter);
            } else {
                // Later data sets attach a fresh layout manager before refilling the existing
                // adapter. The field is replaced too, so onAnimationUpdate asks the manager that
                // is now attached.
                mListLayoutManager = new LinearLayoutManager(TvScheduleFragment.this.getContext(),
                        LinearLayoutManager.VERTICAL, false);
                mListView.setLayoutManager(mListLayoutManager);
                mListAdapter.set(mPresenter.getSchedule().getItems(),
                    mPresenter.getSelectPosition(), mGotFocus);
            }
        }

        @Override
        public void setHeaderText(String headerText) {
            mHeaderView.setText(headerText);
        }

        @Override
        public void setSelectPosition(int position, boolean... modes) {
            if (mListAdapter != null) {
                mListAdapter.setSelectPosition(position, modes);
            }
        }

        @Override
        public void showNoDataBanner() {
            // The banner and the list root are switched as a pair. GONE lets the banner take the
            // list's place.
            mRootView.setVisibility(View.GONE);
            mNoDataBanner.setVisibility(View.VISIBLE);
        }

        @Override
        public void removeNoDataBanner() {
            mNoDataBanner.setVisibility(View.GONE);
            mRootView.setVisibility(View.VISIBLE);
        }

        @Override
        public void showProgress() {
            super.showProgress();
            // INVISIBLE keeps the root's layout space while progress is shown, and the banner is
            // hidden until the result decides which one returns.
            mNoDataBanner.setVisibility(View.GONE);
            mRootView.setVisibility(View.INVISIBLE);
        }

        @Override
        public ProgressModalView getProgressModal() {
            // These return the views bound in onCreateView; they are null after the binding is
            // undone.
            return mProgressIndicator;
        }

        @Override
        public TextView getAnimatedMessageView() {
            return mAnimatedMessageOverlay;
        }

    }

}
