/*
 * Hosts the category list as one pane of the sliding guide and passes pane callbacks on to
 * TvCategoriesAdapter. onCreateView binds the list and makes the presenter and a vertical layout
 * manager. onStart registers for EventBus events and builds a fresh adapter, passing the last
 * known focus state so that a focus given before the adapter existed is kept. onStop unregisters.
 * D-pad keys, focus changes and animation progress go to the adapter. Events from other panes move
 * the selection, and TvDataUpdateEvent rebuilds both the presenter and the adapter.
 */
package org.garrivel.android.tvlab.tv.guide.categories;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import org.garrivel.android.tvlab.R;
import org.garrivel.android.tvlab.data.source.TvDataUpdateEvent;
import org.garrivel.android.tvlab.tv.guide.PaneAnimationCourse;
import org.garrivel.android.tvlab.tv.guide.TvGuideSliderPane;
import org.garrivel.android.tvlab.tv.guide.TvUpdateContextEvent;
import org.garrivel.android.tvlab.tv.guide.channels.TvNextCategoryRequestedEvent;
import org.garrivel.android.tvlab.tv.guide.channels.TvPreviousCategoryRequestedEvent;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class TvCategoriesFragment extends Fragment
    implements TvGuideSliderPane {

    private static final String TAG = TvCategoriesFragment.class.getSimpleName();

    /**
     * Set when a pane animation starts and reset to NONE when it ends. It chooses whether progress
     * fades titles in or out.
     */
    PaneAnimationCourse mAnimationCourse = PaneAnimationCourse.NONE;

    @BindView(R.id.tv_categories_fragment_list)
    RecyclerView mListView;

    LinearLayoutManager mListLayoutManager;
    private TvCategoriesPresenter mPresenter;
    private TvCategoriesAdapter mListAdapter;
    /**
     * Kept in the fragment so each new adapter starts with the current focus state.
     */
    private boolean mGotFocus = false;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.tv_categories_fragment2, container, false);
        ButterKnife.bind(this, rootView);

        mPresenter = new TvCategoriesPresenter(getContext());

        mListLayoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
        mListView.setLayoutManager(mListLayoutManager);

        return rootView;
    }


    @Override
    public void onStart() {
        super.onStart();
        EventBus.getDefault().register(this);

        mListAdapter = mPresenter.createAdapter(mGotFocus);
        // Setting the adapter attaches it, which creates its scroller and selects the starting
        // row.
        mListView.setAdapter(mListAdapter);
    }

    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onAnimationStart(PaneAnimationCourse animationCourse) {
        mAnimationCourse = animationCourse;
    }

    @Override
    public void onAnimationEnd() {
        mAnimationCourse = PaneAnimationCourse.NONE;
        // One full rebind after the animation, once the course is back to NONE.
        if (mListAdapter != null) mListAdapter.notifyDataSetChanged();
    }

    @Override
    public void onAnimationUpdate(float animationUpdate) {
        // GROW fades titles in with the progress value and SHRINK fades them out. NONE changes
        // nothing.
        switch (mAnimationCourse) {
            case GROW:
                mListAdapter.stepTitlesAppear(animationUpdate);
                break;
            case SHRINK:
                mListAdapter.stepTitlesDisappear(animationUpdate);
                break;
            default:
                break;
        }
    }

    @Override
    public void onFocusReceived() {
        mGotFocus = true;
        if (mListAdapter != null) mListAdapter.onFocusReceived();
    }

    @Override
    public void onFocusReleased() {
        mGotFocus = false;
        if (mListAdapter != null) mListAdapter.onFocusReleased();
    }

    @Override
    public boolean handleKeyPress(int keyCode, KeyEvent event) {
        boolean consumed = false;

        switch (keyCode) {
            case KeyEvent.KEYCODE_DPAD_UP:
            case KeyEvent.KEYCODE_DPAD_DOWN:
                // Up and down are reported as consumed on both press and release, but only the
                // press moves the cursor.
                if (mListAdapter != null && event.getAction() == KeyEvent.ACTION_DOWN) mListAdapter
                        .handleDirectionDpadKey(keyCode);
                consumed = true;
                break;
            case KeyEvent.KEYCODE_DPAD_CENTER:
            case KeyEvent.KEYCODE_ENTER:
                // The action runs on release. The press, or any key arriving while there is no
                // adapter, is returned as not consumed.
                if (mListAdapter != null && event.getAction() == KeyEvent.ACTION_UP) {
                    mListAdapter.handleActionDpadKey();
                    consumed = true;
                }
                break;
        }

        return consumed;
    }

    @Override
    public boolean handleKeyLongPress(int keyCode, KeyEvent event) {
        // Long presses are never consumed by this pane.
        return false;
    }

    @Override
    public void updateContext() {
        if (mListAdapter != null) {
            mListAdapter.updateSelection();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void event(TvPreviousCategoryRequestedEvent event) {

        if (mListAdapter != null) {
            mListAdapter.selectPreviousCategory();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void event(TvNextCategoryRequestedEvent event) {

        if (mListAdapter != null) {
            mListAdapter.selectNextCategory();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void event(TvUpdateContextEvent event) {
        if (mListAdapter != null) {
            mListAdapter.updateSelection();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void event(TvDataUpdateEvent event) {
        // A new presenter and adapter are built from the updated data. On attach the new adapter
        // derives its starting row again from the guide context.
        mPresenter = new TvCategoriesPresenter(getContext());

        mListAdapter = mPresenter.createAdapter(mGotFocus);
        mListView.setAdapter(mListAdapter);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void event(TvCategorySelectionUpdateEvent event) {
        if (mListAdapter != null) {
            mListAdapter.updateSelection();
        }
    }
}
