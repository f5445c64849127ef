/*
 * Runs a full-screen TV guide: four slider panes (categories, channels, schedule, program) share
 * one horizontal LinearLayout, and only their layout weights change while a video playback
 * fragment sits behind them. Each pane has a GuideScene, a weight for every pane that applies
 * while that pane has focus. D-pad keys, drags and flings move focus between scenes, either by
 * animating the weights or by setting them directly from drag distance. mCurrentFocus and the
 * persisted focus pane in TvGuideContext drive which scene is shown. Focus goes to video by hiding
 * the guide, and comes back by showing it again. Keys, number entry, event-bus messages and a
 * periodic state-save timer are routed to the presenter.
 */
package org.garrivel.android.tvlab.tv.guide;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.ActivityOptions;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.fragment.app.FragmentManager;

import butterknife.BindView;
import butterknife.ButterKnife;

import java.util.EnumMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.garrivel.android.tvlab.R;
import org.garrivel.android.tvlab.appmenu.AppMenuActivity;
import org.garrivel.android.tvlab.data.source.TvDataUpdateEvent;
import org.garrivel.android.tvlab.domain.model.RemoteControlFunction;
import org.garrivel.android.tvlab.framework.Utils;
import org.garrivel.android.tvlab.framework.anim.AnimatorListenerWrapper;
import org.garrivel.android.tvlab.framework.app.App;
import org.garrivel.android.tvlab.framework.view.TextWatcherWrapper;
import org.garrivel.android.tvlab.login.LoginActivity;
import org.garrivel.android.tvlab.settings.LocaleChangedEvent;
import org.garrivel.android.tvlab.tv.guide.categories.TvCategoriesFragment;
import org.garrivel.android.tvlab.tv.guide.categories.TvCategoryActionEvent;
import org.garrivel.android.tvlab.tv.guide.channels.TvChannelActionEvent;
import org.garrivel.android.tvlab.tv.guide.channels.TvChannelListFragment;
import org.garrivel.android.tvlab.tv.guide.domain.model.TvGuideContext;
import org.garrivel.android.tvlab.tv.guide.playback.TvPlaybackFragment;
import org.garrivel.android.tvlab.tv.guide.program.TvProgramFragment;
import org.garrivel.android.tvlab.tv.guide.schedule.TvRequestProgramPlaybackEvent;
import org.garrivel.android.tvlab.tv.guide.schedule.TvScheduleFragment;
import org.garrivel.android.tvlab.vod.browser.VodActivity;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class TvGuideActivity extends AppCompatActivity implements TvGuideContract.View,
        TvGuideNavigatorOverlay.Listener, TvPlaybackFragment.Listener {

    static {
        // Lets AppCompat inflate vector drawables from resources on older platforms; it runs once,
        // when the class loads.
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
    }

    /**
     * Target layout weight of one pane inside a scene.
     */
    private class PaneState {
        Pane pane;
        int weight;

        PaneState(Pane pane, int weight) {
            this.pane = pane;
            this.weight = weight;
        }
    }

    /**
     * Layout of all panes for the moment when the pane given as focus owns input; transitions
     * interpolate between two of these.
     */
    private class GuideScene {
        /**
         * Keyed by every Pane, filled in configure() from one row of the weight table.
         */
        Map<Pane, PaneState> states = new EnumMap<>(Pane.class);
        Pane focus;

        GuideScene(Pane pane) {
            this.focus = pane;
        }
    }

    public static final String TAG = TvGuideActivity.class.getSimpleName();

    /**
     * Used as both the initial delay and the period, so the first periodic save happens 30 seconds
     * after onStart.
     */
    public static final int TASK_SAVE_STATE_INTERVAL_SECONDS = 30;

    @BindView(R.id.tv_guide_activity_view)
    TvGuideNavigatorOverlay mGuideRootView;

    @BindView(R.id.tv_channel_selection_input)
    TextView mAnimatedInput;

    @BindView(R.id.tv_categories_dock)
    ViewGroup mCategoriesDock;
    @BindView(R.id.tv_channels_dock)
    ViewGroup mChannelsDock;
    @BindView(R.id.tv_schedule_dock)
    ViewGroup mScheduleDock;
    @BindView(R.id.tv_program_dock)
    ViewGroup mProgramDock;

    /**
     * Dock view per pane, whose LinearLayout weight is the value every scene change animates.
     */
    private Map<Pane, ViewGroup> mPaneDocks = new EnumMap<>(Pane.class);
    /**
     * Entries are filled in configure(); before that, lookups return null, which the key paths
     * check for.
     */
    private Map<Pane, TvGuideSliderPane> mPaneFragments = new EnumMap<>(Pane.class);
    private TvPlaybackFragment mVideoPlaybackFragment;

    private TvGuideContract.Presenter mPresenter;
    private TvGuideContext mTvContext;

    private ProgressDialog mProgressIndicator;
    private Subscription mStateSaveTimerSubscription;

    /**
     * Set when a drag toward categories has already opened the menu, so one gesture opens it only
     * once; onResume clears it.
     */
    private boolean mAppMenuStarted = false;

    /**
     * One GuideScene per pane, keyed by the pane that has focus in it.
     */
    private final Map<Pane, GuideScene> mGuideStates = new EnumMap<>(Pane.class);
    /**
     * Overwritten in configure() from the focus pane saved in TvGuideContext.
     */
    private Pane mCurrentFocus = Pane.CATEGORIES;

    /**
     * True from the DOWN that fired a long press until the matching UP, so repeats and the release
     * are swallowed.
     */
    boolean mLongPressEventFired = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Log.d(TAG, "onCreate: ");

        setContentView(R.layout.tv_guide_activity);

        // Binds the @BindView fields; configure() and the key handlers rely on these docks and the
        // root view being set.
        ButterKnife.bind(this);

        mTvContext = App.getComponent().getTvGuideContext();

        // The presenter gets this activity as its view; start() is only called later, in onStart.
        mPresenter = new TvGuidePresenter(this, this);

        mProgressIndicator = new ProgressDialog(this);

        // The root overlay reports drags and flings back through scrollSceneBy, flingScene and
        // finalizeSceneScrolling.
        mGuideRootView.setListener(this);
    }

    @Override
    protected void onStart() {
        super.onStart();

        // Registration is paired with unregister in onStop, so bus events arrive only while the
        // activity is started.
        EventBus.getDefault().register(this);

        mPresenter.start();

        // Ticks arrive on the main thread, so saveContext runs on the UI thread every 30 seconds
        // while started.
        mStateSaveTimerSubscription = Observable.interval(TASK_SAVE_STATE_INTERVAL_SECONDS,
                TASK_SAVE_STATE_INTERVAL_SECONDS, TimeUnit.SECONDS)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(x -> mPresenter.saveContext(),
                        err -> Log.e(TAG, "onCreate: state save timer error: " + err),
                        () -> Log.d(TAG, "onCreate: state save timer completed"));
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Re-arms the drag-to-menu shortcut after coming back from the menu activity.
        mAppMenuStarted = false;
    }

    @Override
    protected void onStop() {
        Log.d(TAG, "onStop: ");

        // Undoes the onStart registration before the presenter saves state.
        EventBus.getDefault().unregister(this);

        // Saves once on stop, because the timer may not have ticked since the last change.
        mPresenter.saveContext();

        // Stops the periodic save; onStart creates a new subscription each time.
        mStateSaveTimerSubscription.unsubscribe();

        super.onStop();
    }

    @Override
    protected void onDestroy() {
        Log.d(TAG, "onDestroy: ");

        // A dialog still showing when its activity is destroyed leaks its window, so it is
        // dismissed first.
        if (mProgressIndicator.isShowing()) {
            mProgressIndicator.dismiss();
        }

        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();

        // When the guide is hidden behind video, back also closes the activity.
        if (mGuideRootView.getVisibility() != View.VISIBLE) {
            finish();
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        int keyCode = event.getKeyCode();
        int keyAction = event.getAction();

        Log.d(TAG, "dispatchKeyEvent: " + keyCode + "/" + keyAction);

        // Runs first so that ENTER/DPAD_CENTER repeats after a long press never reach the playback
        // fragment or the panes as ordinary presses.
        if (recognizeLongPress(keyCode, keyAction, event)) {
            return true;
        }

        // Check if playback view consumes keypress
        if (mVideoPlaybackFragment != null
                && mVideoPlaybackFragment.handleKeyEvent(keyCode, event)) {
            // Playback gets the key before the focused pane.
            Log.d(TAG, "dispatchKeyEvent: PAUSE_TRACK " + keyCode + "/" + keyAction + " - handled by playback fragment.");
            return true;
        }

        // Check if current pane consumes key press
        TvGuideSliderPane currentPaneFragment = mPaneFragments.get(mCurrentFocus);
        // The focused pane gets the key next; only unhandled keys fall through to guide navigation
        // below.
        if (currentPaneFragment != null && currentPaneFragment.handleKeyPress(keyCode, event)) {
            Log.d(TAG, "dispatchKeyEvent: PAUSE_TRACK " + keyCode + "/" + keyAction + " - handled by pane " + mCurrentFocus.name());
            return true;
        }

        // Otherwise we apply common approach to handling next key presses...

        // ... back key moves focus to the video pane
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Move to video pane on key release
            if (keyAction == KeyEvent.ACTION_UP) {
                // Both DOWN and UP of back are consumed, but the guide hides only once, on
                // release.
                moveFocusToVideo();
            }
            // Returning true keeps back from reaching onBackPressed through this path.
            return true;
        }

        // ... check for movement left and right within guide
        // ... or toggle menu anywhere
        switch (keyCode) {
            // LEFT on categories opens the menu, and LEFT elsewhere moves one pane left; UP and
            // repeated events are consumed without action.
            case KeyEvent.KEYCODE_DPAD_LEFT:
                if (keyAction == KeyEvent.ACTION_DOWN) {
                    if (mCurrentFocus != Pane.CATEGORIES) {
                        return moveFocusLeft();
                    } else {
                        startMenuActivity();
                    }
                }
                return true;

            // moveFocusRight returns true even on the last pane, so RIGHT is always consumed.
            case KeyEvent.KEYCODE_DPAD_RIGHT:
                if (keyAction == KeyEvent.ACTION_DOWN) {
                    return moveFocusRight();
                }
                return true;

            case KeyEvent.KEYCODE_MENU:
            case KeyEvent.KEYCODE_M:
                // On the schedule pane the menu keys are not taken here and go to the default
                // dispatch.
                if (mCurrentFocus == Pane.SCHEDULE) {
                    break;
                }
                // The menu opens on release only, so holding the key opens it once.
                if (keyAction == KeyEvent.ACTION_UP) {
                    startMenuActivity();
                }
                return true;
        }

        // Keys not handled above, such as digits, continue to onKeyUp.
        return super.dispatchKeyEvent(event);
    }

    /**
     * @return true if the key event is consumed as part of a long press
     * (given that we suppose to get here only upon successful click dispatch check)
     */
    private boolean recognizeLongPress(int keyCode, int keyAction, KeyEvent keyEvent) {
        // Only the select keys (ENTER and DPAD_CENTER) take part in long-press handling; every
        // other key returns false at once.
        if (keyCode != KeyEvent.KEYCODE_ENTER && keyCode != KeyEvent.KEYCODE_DPAD_CENTER) {
            return false;
        }

        // A held key sends repeated DOWN events; isLongPress() becomes true on one of them after
        // the system long-press timeout.
        if (keyAction == KeyEvent.ACTION_DOWN) {
            // After a long press has fired, the remaining DOWN repeats are swallowed so they do
            // not also act as clicks.
            if (mLongPressEventFired) {
                Log.d(TAG, "recognizeLongPress: skipping DOWN key presses after a long press detected");
                return true;
            }

            // DOWN events before the long-press threshold fall through and are dispatched as
            // normal presses.
            if (keyEvent.isLongPress()) {
                Log.d(TAG, "dispatchKeyEvent: LONG PRESS detected");

                TvGuideSliderPane currentPaneFragment = mPaneFragments.get(mCurrentFocus);

                // Playback is asked first; the focused pane is asked only if playback declines.
                // This dereferences the playback fragment, so it relies on configure() having run.
                if (mVideoPlaybackFragment.handleKeyLongPress(keyCode, keyEvent)
                        || (currentPaneFragment != null && currentPaneFragment.handleKeyLongPress(keyCode, keyEvent))) {

                    Log.d(TAG, "dispatchKeyEvent: LONG PRESS fired");

                    // Marks the gesture so the repeats and the release that follow are swallowed.
                    mLongPressEventFired = true;

                    return true;
                }
            }
        } else {
            // The UP that ends a long press is consumed and clears the flag, so the next press
            // starts fresh.
            if (mLongPressEventFired) {
                Log.d(TAG, "recognizeLongPress: discard last long press event");

                // Reset here, in the UP branch, so the flag covers exactly one press-and-hold.
                mLongPressEventFired = false;

                return true;
            } else {
                Log.d(TAG, "recognizeLongPress: ACTION_UP passed by");

                // A release without a long press goes on to the normal dispatch as a click.
                return false;
            }
        }

        // Reached for a select-key DOWN that is not a long press, or one that no handler accepted.
        return false;
    }

    /**
     * Dispatch Up key events not handled by internal guide widgets
     * Handle channel input by pressing channel numbers
     */
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // The default handling goes first; only keys it does not take are used as digits or remote
        // functions.
        if (super.onKeyUp(keyCode, event)) {
            return true;
        }

        // DIGITS
        if (keyCode >= KeyEvent.KEYCODE_0 && keyCode <= KeyEvent.KEYCODE_9) {
            // Digit key codes are consecutive, so KEYCODE_7 minus KEYCODE_0 gives the digit 7 that
            // prefills the dialog.
            startChannelNumberInput(keyCode - KeyEvent.KEYCODE_0);
            return true;
        }

        // SPECIAL
        if (handleExtraRemoteControlKey(keyCode)) {
            return true;
        }

        return super.onKeyUp(keyCode, event);
    }

    /**
     * Some remote controllers register additional keys in their control vocabulary.
     * Normally they are represented by custom (unrecognized) key codes.
     * We assume that every such custom key code has an associated function id.
     * Here we recognize such function ids and respond appropriately.
     *
     * @param keyCode unrecognized key code
     * @return true if the keypress is successfully identified
     */
    private boolean handleExtraRemoteControlKey(int keyCode) {
        // The presenter maps the raw key code to a function; null means the key has no mapping and
        // is not consumed.
        RemoteControlFunction keyFunction = mPresenter.getRemoteControlFunction(keyCode);
        if (keyFunction == null) {
            return false;
        }

        switch (keyFunction) {
            case VOD_MODE:
                // Clears the VOD-playing flag before switching screens, so a later configure()
                // does not start the VOD screen again on its own.
                mTvContext.setIsPlayingVodMovie(false);

                Intent vodIntent = new Intent(this, VodActivity.class);
                // REORDER_TO_FRONT brings an existing VodActivity in the task to the front instead
                // of stacking a new one.
                vodIntent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                startActivity(vodIntent);

                break;

            default:
                return false;
        }

        return true;
    }

    @Override
    public void configure() {
        // Builds a scene for each pane from the row of the chosen weight table at that pane's
        // ordinal.
        for (Pane srcPane : Pane.values()) {
            GuideScene state = new GuideScene(srcPane);

            mGuideStates.put(srcPane, state);

            // The device-type booleans come from resources, so the layout qualifier picks the
            // table: TV and tablet resources use the wider multi-pane layout.
            int[][] weightMap = getResources().getBoolean(R.bool.isTabletDevice)
                    || getResources().getBoolean(R.bool.isTvDevice)
                    ? scenePaneWeightsForTvAndTablets : scenePaneWeightsForPhones;

            int srcPanePos = srcPane.ordinal();

            for (int dstPanePos = 0; dstPanePos < Pane.values().length; dstPanePos++) {
                Pane dstPane = Pane.values()[dstPanePos];

                // Row is the focused pane and column is the pane being sized; both are indexed by
                // ordinal, so the tables need one row and one column per Pane value.
                state.states.put(dstPane, new PaneState(dstPane, weightMap[srcPanePos][dstPanePos]));
            }
        }

        // Map each pane to its dock view
        mPaneDocks.put(Pane.CATEGORIES, mCategoriesDock);
        mPaneDocks.put(Pane.CHANNELS, mChannelsDock);
        mPaneDocks.put(Pane.SCHEDULE, mScheduleDock);
        mPaneDocks.put(Pane.PROGRAM, mProgramDock);

        // If fragments are not yet created by the system, we create and add them manually.
        FragmentManager fragmentManager = getSupportFragmentManager();
        // An empty fragment manager means a fresh start; after recreation the system has already
        // restored the fragments, and they are found again by tag instead of being added twice.
        boolean isInitializing = fragmentManager.getFragments().isEmpty();

        // VIDEO PLAYBACK PANE
        if (isInitializing) {
            // Each fragment is added with its class simple name as tag, which is exactly the key
            // used for the lookup on recreation.
            mVideoPlaybackFragment = new TvPlaybackFragment();
            fragmentManager.beginTransaction()
                    .replace(R.id.tv_guide_playback_placeholder,
                            mVideoPlaybackFragment,
                            TvPlaybackFragment.class.getSimpleName())
                    .commitAllowingStateLoss();
        } else {
            // The commits above are asynchronous, but the fragment instances are kept directly, so
            // they can be used before the transactions run.
            mVideoPlaybackFragment = (TvPlaybackFragment) fragmentManager.findFragmentByTag(TvPlaybackFragment.class.getSimpleName());
        }

        // Categories Widget and Pane
        TvCategoriesFragment categoriesPane;
        if (isInitializing) {
            categoriesPane = new TvCategoriesFragment();
            fragmentManager.beginTransaction()
                    .replace(R.id.tv_categories_dock, categoriesPane,
                            TvCategoriesFragment.class.getSimpleName())
                    .commitAllowingStateLoss();
        } else {
            categoriesPane = (TvCategoriesFragment) fragmentManager.findFragmentByTag(
                    TvCategoriesFragment.class.getSimpleName());
        }
        // Each fragment is stored under its pane so key dispatch and the scene animations can
        // reach it.
        mPaneFragments.put(Pane.CATEGORIES, categoriesPane);

        // Channels Widget and Pane
        TvChannelListFragment channelsPane;
        if (isInitializing) {
            channelsPane = new TvChannelListFragment();
            fragmentManager.beginTransaction()
                    .replace(R.id.tv_channels_dock, channelsPane,
                            TvChannelListFragment.class.getSimpleName())
                    .commitAllowingStateLoss();
        } else {
            channelsPane = (TvChannelListFragment) fragmentManager.findFragmentByTag(
                    TvChannelListFragment.class.getSimpleName());
        }
        mPaneFragments.put(Pane.CHANNELS, channelsPane);

        // Schedule Widget and Pane
        TvScheduleFragment schedulePane;
        if (isInitializing) {
            schedulePane = new TvScheduleFragment();
            fragmentManager.beginTransaction()
                    .replace(R.id.tv_schedule_dock, schedulePane,
                            TvScheduleFragment.class.getSimpleName())
                    .commitAllowingStateLoss();
        } else {
            schedulePane = (TvScheduleFragment) fragmentManager.findFragmentByTag(
                    TvScheduleFragment.class.getSimpleName());
        }
        mPaneFragments.put(Pane.SCHEDULE, schedulePane);

        // Program Widget and Pane
        TvProgramFragment programPane;
        if (isInitializing) {
            programPane = new TvProgramFragment();
            fragmentManager.beginTransaction()
                    .replace(R.id.tv_program_dock, programPane,
                            TvProgramFragment.class.getSimpleName())
                    .commitAllowingStateLoss();
        } else {
            programPane = (TvProgramFragment) fragmentManager.findFragmentByTag(
                    TvProgramFragment.class.getSimpleName());
        }
        mPaneFragments.put(Pane.PROGRAM, programPane);

        // The saved focus pane picks the starting scene, so the guide reopens where the user left
        // it.
        mCurrentFocus = mTvContext.getFocusPane();
        GuideScene currentScene = mGuideStates.get(mCurrentFocus);

        // Configure current state
        for (Pane pane : Pane.values()) {
            ViewGroup paneTopLayout = mPaneDocks.get(pane);
            // The starting weights are applied directly, with no animation; the dock params are
            // cast to LinearLayout params, so the docks must sit in a LinearLayout.
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) paneTopLayout.getLayoutParams();
            params.weight = currentScene.states.get(pane).weight;
            paneTopLayout.setLayoutParams(params);
        }

        // A program playing at launch hides the guide behind video; a VOD movie switches to the
        // VOD screen; otherwise the saved pane takes focus.
        if (mTvContext.isPlayingTvProgram()) {
            moveFocusToVideo();
        } else if (mTvContext.isPlayingVodMovie()) {
            Intent vodIntent = new Intent(this, VodActivity.class);
            vodIntent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            startActivity(vodIntent);
        } else {
            mPaneFragments.get(mCurrentFocus).onFocusReceived();
        }
    }

    @Override
    public void logout() {
        Intent intent = new Intent(this, LoginActivity.class);
        // SINGLE_TOP reuses a LoginActivity already on top; the extra asks it to reset the login.
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra(LoginActivity.INTENT_EXTRA_RESET_LOGIN, true);
        startActivity(intent);

        // The guide closes so back from login does not return to it.
        finish();
    }

    /**
     * A leading 0 makes a Java int literal octal, so 00 and 05 mean 0 and 5; a two-digit weight
     * written with a leading zero must use only digits 0 to 7. For example, with channels focused,
     * a tablet shows categories 5, channels 45, schedule 50 and program 0.
     */
    private int[][] scenePaneWeightsForTvAndTablets = {
                 // cat ch  sch prog
          /*cat*/ {22, 45, 00, 00},
          /*ch*/  {05, 45, 50, 00},
          /*sch*/ {00, 10, 50, 40},
          /*prog*/{00, 00, 48, 52},
    };

    /**
     * On phones at most two panes have a weight above zero at once; with schedule or program
     * focused, both scenes show schedule 48 and program 52.
     */
    private int[][] scenePaneWeightsForPhones = {
                   // cat ch  sch prog
            /*cat*/ {35, 65, 00, 00},
            /*ch*/  {00, 40, 60, 00},
            /*sch*/ {00, 00, 48, 52},
            /*prog*/{00, 00, 48, 52},
    };

    private synchronized void animateStateTransition(GuideScene oldState, GuideScene newState, float... startingPoints) {
        // The animator counts in percent; a start point, given as a 0 to 1 fraction, lets a
        // released drag finish from where it stopped, for example 0.4 starts at 40.
        ValueAnimator animation = ValueAnimator.ofFloat(
                startingPoints.length > 0 ? startingPoints[0] * 100 : 0, 100);
        animation.addUpdateListener(value -> {
            for (Pane pane : Pane.values()) {
                float oldWeight = oldState != null ? oldState.states.get(pane).weight : 0;
                float newWeight = newState != null ? newState.states.get(pane).weight : 0;

                ViewGroup paneTopLayout = mPaneDocks.get(pane);
                // For each pane, weight is old + (new - old) * mix; for example, from channels to
                // schedule on a tablet at mix 0.5, channels goes 45 to 27.5 and program goes 0 to
                // 20, while schedule stays at 50.
                float animationMix = ((float) animation.getAnimatedValue()) / 100;

                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) paneTopLayout.getLayoutParams();
                params.weight = oldWeight + ((newWeight - oldWeight) * animationMix);
                paneTopLayout.setLayoutParams(params);

                TvGuideSliderPane paneFragment = mPaneFragments.get(pane);
                paneFragment.onAnimationUpdate(animationMix);
            }

            mGuideRootView.requestLayout();
        });
        // A null scene is treated as all-zero weights on both sides.
        animation.addListener(new AnimatorListenerWrapper() {
            @Override
            public void onAnimationStart(Animator animation) {
                for (Map.Entry<Pane, TvGuideSliderPane> entry : mPaneFragments.entrySet()) {
                    TvGuideSliderPane paneFragment = entry.getValue();

                    int oldWeight = oldState != null ? oldState.states.get(entry.getKey()).weight : 0;
                    int newWeight = newState != null ? newState.states.get(entry.getKey()).weight : 0;

                    // Panes hidden in both scenes get no callbacks; a pane whose non-zero weight
                    // does not change also gets none, because neither branch below matches.
                    if (oldWeight == 0 && newWeight == 0) {
                        continue;
                    }

                    if (oldWeight == 0 && newWeight > 0) {
                        paneFragment.onAnimationStart(PaneAnimationCourse.APPEAR);
                    } else if (oldWeight > 0 && newWeight == 0) {
                        paneFragment.onAnimationStart(PaneAnimationCourse.DISAPPEAR);
                    } else {
                        // APPEAR and DISAPPEAR cover weights going to or from zero; GROW and
                        // SHRINK cover the other changes.
                        if (oldWeight < newWeight) {
                            paneFragment.onAnimationStart(PaneAnimationCourse.GROW);
                        } else if (oldWeight > newWeight) {
                            paneFragment.onAnimationStart(PaneAnimationCourse.SHRINK);
                        }
                    }
                }
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Ending on a null scene hands focus to playback instead of to a pane.
                if (newState == null) {
                    Log.d(TAG, "onAnimationEnd: Video Playback reached");
                    mVideoPlaybackFragment.onFocusReceived();
                    return;
                }

                // The new focused dock pulses to 92% scale and back over 300 ms; focus is given
                // only when that pulse ends.
                View view = mPaneDocks.get(newState.focus);
                AnimatorSet set = new AnimatorSet();
                set.playTogether(
                        ObjectAnimator.ofFloat(view, "scaleX", 1f, 0.92f, 1f).setDuration(300),
                        ObjectAnimator.ofFloat(view, "scaleY", 1f, 0.92f, 1f).setDuration(300)
                );
                set.setInterpolator(new AccelerateDecelerateInterpolator());
                set.addListener(new AnimatorListenerWrapper() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        // This runs after the 300 ms pulse, so mCurrentFocus may have changed by
                        // then; focus goes to the scene's pane either way.
                        TvGuideSliderPane pane = mPaneFragments.get(newState.focus);
                        if (pane != null) {
                            pane.onFocusReceived();
                            Log.d(TAG, "onAnimationEnd: focus received by " + newState.focus.name());
                        }
                    }
                });
                set.start();

                // Every fragment is told the slide ended right away, before the pulse finishes and
                // before focus is handed over.
                for (Map.Entry<Pane, TvGuideSliderPane> entry : mPaneFragments.entrySet()) {
                    TvGuideSliderPane paneFragment = entry.getValue();
                    paneFragment.onAnimationEnd();
                }
            }
        });
        animation.setDuration(500).setInterpolator(new AccelerateDecelerateInterpolator());
        animation.start();
    }

    @Override
    public void scrollSceneBy(float dx) {
        // Dragging left from the program pane goes to video, since no scene lies to its right.
        if (mCurrentFocus == Pane.PROGRAM && dx < 0) {
            moveFocusToVideo();

            return;
        }

        // The sign of dx picks the neighbour scene, and findScrollingSceneTransition handles the
        // edge panes.
        Pair<Pane, Pane> directedTransition = findScrollingSceneTransition(dx);
        Pane srcPane = directedTransition.first;
        Pane dstPane = directedTransition.second;
        GuideScene oldState = mGuideStates.get(srcPane);
        GuideScene newState = mGuideStates.get(dstPane);

        // A drag one third of the window wide completes a full transition; on a 1920 px window, k
        // is 640, so dx = -160 adds 0.25.
        float k = getWindow().getDecorView().getWidth() / 3f;
        float absDx = Math.abs(dx);
        float t0 = absDx / k;

        // Reads how far the layout already is between the two scenes, so repeated scroll calls add
        // to earlier progress.
        float terminatedAt = findCurrentSceneWeightPosition(oldState, newState);
        // A drag that has already fully reached the categories scene and keeps going opens the
        // menu once per gesture.
        if (terminatedAt > 0.999f && dstPane == Pane.CATEGORIES && !mAppMenuStarted) {
            Log.d(TAG, "scrollSceneBy: chance to start menu activity");

            mAppMenuStarted = true;

            startMenuActivity();

            return;
        }

        // Progress starts from the current layout position, and this drag's distance is added to
        // it.
        t0 += terminatedAt;

        float t1 = 0;
        // Progress past the target is kept as t1 and t0 is clamped to 1; for example, 0.9 + 0.25
        // gives t0 = 1 and t1 = 0.15, which then switches focus.
        if (t0 > 0.999f) {
            t1 = t0 - 1f;
            t0 = 1f;
        }

        // No progress means nothing to lay out.
        if (t0 == 0) {
            return;
        }

        Log.d(TAG, "shiftFocusBy: " + dx + " from " + srcPane.name() + " to " + dstPane.name()
                + " t0/t1/t2: " + terminatedAt + "/" + t0 + "/" + t1);

        for (Pane pane : Pane.values()) {
            float oldWeight = oldState != null ? oldState.states.get(pane).weight : 0;
            float newWeight = newState != null ? newState.states.get(pane).weight : 0;

            // Only panes whose weight differs between the two scenes are touched.
            if (oldWeight == newWeight) {
                continue;
            }

            ViewGroup paneTopLayout = mPaneDocks.get(pane);

            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) paneTopLayout.getLayoutParams();
            // Same linear blend as the animator, but driven by drag progress instead of time.
            params.weight = oldWeight + (newWeight - oldWeight) * t0;
            paneTopLayout.setLayoutParams(params);
            paneTopLayout.requestLayout();

            TvGuideSliderPane paneFragment = mPaneFragments.get(pane);

            // The start callback is sent on every scroll step, not once per gesture, so panes must
            // accept repeated calls.
            if (oldWeight == 0 && newWeight > 0) {
                paneFragment.onAnimationStart(PaneAnimationCourse.APPEAR);
            } else if (oldWeight > 0 && newWeight == 0) {
                paneFragment.onAnimationStart(PaneAnimationCourse.DISAPPEAR);
            } else if (oldWeight < newWeight) {
                paneFragment.onAnimationStart(PaneAnimationCourse.GROW);
            } else if (oldWeight > newWeight) {
                paneFragment.onAnimationStart(PaneAnimationCourse.SHRINK);
            }

            // Panes get the same 0 to 1 progress the animator sends.
            paneFragment.onAnimationUpdate(t0);
        }

        // Switch ownership of focus
        if (t1 > 0) {
            // Focus moves only once the drag passes the target scene. This path sets mCurrentFocus
            // without writing it to TvGuideContext.
            mCurrentFocus = dstPane;

            // Reaching the program pane by dragging goes straight to video.
            if (mCurrentFocus == Pane.PROGRAM) {
                moveFocusToVideo();
            } else {
                TvGuideSliderPane paneFragment = mPaneFragments.get(dstPane);

                paneFragment.onAnimationEnd();
                paneFragment.onFocusReceived();
            }
        }
    }

    @Override
    public void flingScene(float velocity) {
        Pair<Pane, Pane> directedTransition = findScrollingSceneTransition(velocity);
        Pane srcPane = directedTransition.first;
        Pane dstPane = directedTransition.second;
        GuideScene oldState = mGuideStates.get(srcPane);
        GuideScene newState = mGuideStates.get(dstPane);

        float terminatedAt = 0;
        // Same calculation as findCurrentSceneWeightPosition: the progress from the first pane
        // whose weight differs between the two scenes.
        for (Pane pane : Pane.values()) {
            float oldWeight = oldState != null ? oldState.states.get(pane).weight : 0;
            float newWeight = newState != null ? newState.states.get(pane).weight : 0;
            if (oldWeight != newWeight) {
                ViewGroup paneTopLayout = mPaneDocks.get(pane);
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) paneTopLayout.getLayoutParams();
                terminatedAt = Math.abs((params.weight - oldWeight) / (newWeight - oldWeight));
                break;
            }
        }

        Log.d(TAG, "flingScene: velocity = " + velocity + ", animate from " + srcPane.name() + " to "
                + dstPane.name() + " t0 = " + terminatedAt);

        // The fling animates from the current position to the target scene whatever its speed;
        // velocity only picks the direction.
        animateStateTransition(oldState, newState, terminatedAt);

        // Switch ownership of focus
        mCurrentFocus = dstPane;
        // Focus and the persisted pane switch at once, before the animation ends; the pane itself
        // gets focus in the animation's end callback.
        mTvContext.setFocusPane(mCurrentFocus);
    }


    /**
     * @param velocity horizontal component of finger velocity on the gesture completion.
     */
    @Override
    public void finalizeSceneScrolling(float velocity) {
        Pair<Pane, Pane> directedTransition = findScrollingSceneTransition(velocity);
        Pane srcPane = directedTransition.first;
        Pane dstPane = directedTransition.second;

        GuideScene oldState = mGuideStates.get(srcPane);
        GuideScene newState = mGuideStates.get(dstPane);

        // As in flingScene, the release always completes toward the neighbour picked by the
        // velocity sign, from the position the drag reached.
        float terminatedAt = findCurrentSceneWeightPosition(oldState, newState);

        Log.d(TAG, "finalizeSceneScrolling: dx = " + velocity + ", animate from " + srcPane.name() + " to "
                + dstPane.name() + ", t0 = " + terminatedAt);

        animateStateTransition(oldState, newState, terminatedAt);

        // Switch ownership of focus
        mCurrentFocus = dstPane;
        // Persisted so a later configure() restores this pane.
        mTvContext.setFocusPane(mCurrentFocus);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void stopSceneScrolling() {
        // Nothing to do
    }

    /**
     * Returns the (from, to) scenes for a horizontal motion. Negative dx moves toward higher
     * ordinals and positive dx toward lower ones.
     */
    private Pair<Pane, Pane> findScrollingSceneTransition(float dx) {
        int currentPanePos = mCurrentFocus.ordinal();
        int dstPanePos;

        if (dx < 0) {
            // On the last pane the pair is reversed to (previous, last), so the motion is measured
            // toward the current scene and the guide cannot pass the edge.
            if (currentPanePos == Pane.values().length - 1) {
                // At the RIGHTMOST pane the transition runs from its left neighbour to it.
                dstPanePos = currentPanePos;
                currentPanePos = currentPanePos - 1;
            } else {
                // Scroll left moves focus to next (to the right) pane.
                dstPanePos = currentPanePos + 1;
            }
        } else {
            // On pane 0, the pair is (pane 1, pane 0), so a rightward drag settles back on pane 0.
            if (currentPanePos == 0) {
                // At the LEFTMOST pane the transition runs from its right neighbour to it.
                dstPanePos = currentPanePos;
                currentPanePos = currentPanePos + 1;
            } else {
                // Scroll right moves focus to previous (to the left) pane.
                dstPanePos = currentPanePos - 1;
            }
        }

        Pane srcPane = Pane.values()[currentPanePos];
        Pane dstPane = Pane.values()[dstPanePos];

        return new Pair<>(srcPane, dstPane);
    }

    /**
     * Gives how far the docks are between two scenes, from 0 to 1, using the first pane whose
     * weights differ. For example, channels 45 to 10 at a current weight of 27.5 gives |(27.5 -
     * 45) / (10 - 45)| = 0.5.
     */
    private float findCurrentSceneWeightPosition(GuideScene oldState, GuideScene newState) {
        float terminatedAt = 0;
        for (Pane pane : Pane.values()) {
            float oldWeight = oldState != null ? oldState.states.get(pane).weight : 0;
            float newWeight = newState != null ? newState.states.get(pane).weight : 0;
            // Panes with equal weights in both scenes carry no progress and would divide by zero.
            if (oldWeight != newWeight) {
                ViewGroup paneTopLayout = mPaneDocks.get(pane);
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) paneTopLayout.getLayoutParams();
                terminatedAt = Math.abs((params.weight - oldWeight) / (newWeight - oldWeight));
                break;
            }
        }
        // Stays 0 when the two scenes have identical weights.
        return terminatedAt;
    }

    private boolean moveFocusLeft() {
        int currentPanePos = mCurrentFocus.ordinal();

        // At pane 0 nothing moves and the menu opens; false tells the caller the key was not used
        // for navigation.
        if (currentPanePos == 0) {
            startMenuActivity();

            return false;
        }

        int dstPanePos = currentPanePos - 1;
        Pane dstPane = Pane.values()[dstPanePos];

        TvGuideSliderPane currentWidgetPane = mPaneFragments.get(mCurrentFocus);
        if (currentWidgetPane != null) {
            // The old pane releases focus at once; the new pane gets it only when the transition
            // and pulse end.
            currentWidgetPane.onFocusReleased();
        }

        // Animates the whole slide from the current scene to the neighbour's; mCurrentFocus is
        // updated after it starts.
        animateStateTransition(mGuideStates.get(mCurrentFocus), mGuideStates.get(dstPane));

        // Switch ownership of focus
        mCurrentFocus = Pane.values()[dstPanePos];
        // Persisted so the saved state and a later configure() use the new pane.
        mTvContext.setFocusPane(mCurrentFocus);

        return true;
    }

    private boolean moveFocusRight() {
        Log.d(TAG, "moveFocusRight: ");

        int currentPanePos = mCurrentFocus.ordinal();

        // At the last pane, RIGHT is consumed without moving.
        if (currentPanePos == Pane.values().length - 1) {
            return true;
        }

        int dstPanePos = currentPanePos + 1;
        Pane dstPane = Pane.values()[dstPanePos];

        TvGuideSliderPane currentWidgetPane = mPaneFragments.get(mCurrentFocus);
        // Same order as moveFocusLeft: release, animate, switch, persist.
        if (currentWidgetPane != null) {
            currentWidgetPane.onFocusReleased();
        }

        animateStateTransition(mGuideStates.get(mCurrentFocus), mGuideStates.get(dstPane));

        // Switch ownership of focus
        mCurrentFocus = Pane.values()[dstPanePos];
        mTvContext.setFocusPane(mCurrentFocus);

        return true;
    }

    @Override
    public void onPlaybackRequestsBackground() {
        returnFocusFromVideo();
    }

    @Override
    public void onPlaybackRequestsForeground() {
        moveFocusToVideo();
    }

    private boolean moveFocusToVideo() {
        Log.d(TAG, "moveFocusToVideo: ");

        // INVISIBLE hides the guide but keeps its layout and weights, so returnFocusFromVideo can
        // show it again unchanged.
        mGuideRootView.setVisibility(View.INVISIBLE);
        // mCurrentFocus and the persisted pane stay as they were, so coming back restores the same
        // pane.
        mVideoPlaybackFragment.onFocusReceived();

        return true;
    }

    private boolean returnFocusFromVideo() {
        Log.d(TAG, "returnFocusFromVideo: ");

        // Reverses moveFocusToVideo: the guide shows, playback releases focus and the remembered
        // pane takes it.
        mGuideRootView.setVisibility(View.VISIBLE);
        mVideoPlaybackFragment.onFocusReleased();
        // Assumes configure() has filled the fragment for the current pane.
        mPaneFragments.get(mCurrentFocus).onFocusReceived();
        mGuideRootView.requestLayout();

        return true;
    }

    @Override
    public void showProgress() {
        // Clears any message left from a previous showProgress(int).
        mProgressIndicator.setMessage(null);
        mProgressIndicator.show();
    }

    @Override
    public void showProgress(int messageId) {
        mProgressIndicator.setMessage(getString(messageId));
        mProgressIndicator.show();
    }

    @Override
    public void dismissProgress() {
        mProgressIndicator.dismiss();
    }

    @Override
    public void showError(int messageId, DialogInterface.OnClickListener... listener) {
        // Any progress dialog is closed so the error is not shown behind it.
        dismissProgress();

        // Only the first listener is used; with none, OK just closes the dialog.
        new AlertDialog.Builder(this)
                .setTitle(R.string.app_name)
                .setMessage(messageId)
                .setPositiveButton(R.string.button_label_ok, listener.length > 0 ? listener[0] : null)
                .show();
    }

    private void startMenuActivity() {
        Log.d(TAG, "startMenuActivity: ");

        Intent intent = new Intent(this, AppMenuActivity.class);
        // Tells the menu it was opened from the TV guide.
        intent.putExtra(AppMenuActivity.INTENT_EXTRA_SOURCE, AppMenuActivity.INTENT_EXTRA_SOURCE_TV_GUIDE);

        // Scene-transition options exist from Lollipop on; older platforms start the menu plainly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            ActivityOptions options = ActivityOptions.makeSceneTransitionAnimation(this);
            startActivity(intent, options.toBundle());
        } else {
            startActivity(intent);
        }
    }

    // PUBLIC
    public void startChannelNumberInput(int firstDigitFromKeypad) {
        // Inflated without a parent because the dialog becomes its container.
        View view = LayoutInflater.from(this).inflate(R.layout.tv_channel_number_input, null);
        final EditText input = view.findViewById(R.id.channel_number_input);
        // The pressed digit becomes the first character and the cursor sits after it, so the next
        // digits append.
        input.setText(String.valueOf(firstDigitFromKeypad));
        input.setSelection(1);

        android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(this);
        builder.setView(view)
                .setPositiveButton(R.string.dialog_button_ok, (dialog, i) -> {
                    dialog.dismiss();

                    mPresenter.onChannelSelectedByNumber(input.getText().toString());
                })
                .setNegativeButton(R.string.dialog_button_cancel, (dialog, i) -> {
                    dialog.dismiss();
                })
                .setOnKeyListener((dialog, keyCode, keyEvent) -> {
                    // The select keys submit from inside the dialog, as D-pad users have no OK
                    // tap.
                    if (keyCode == KeyEvent.KEYCODE_ENTER
                            || keyCode == KeyEvent.KEYCODE_DPAD_CENTER) {
                        // With empty input the key is not consumed, so the dialog handles it as
                        // usual.
                        if (TextUtils.isEmpty(input.getText().toString())) {
                            return false;
                        }

                        // Both DOWN and UP are consumed, but the number is submitted only on UP,
                        // so one press submits once.
                        if (keyEvent.getAction() == KeyEvent.ACTION_UP) {
                            dialog.dismiss();
                            mPresenter.onChannelSelectedByNumber(input.getText().toString());
                        }

                        return true;
                    }

                    return false;
                });
        android.app.AlertDialog dialog = builder.create();

        // The on-screen keyboard stays hidden; digits come from the remote.
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        dialog.show();

        // The size is set after show() to give the dialog a fixed 240 by 180 dp window.
        dialog.getWindow().setLayout(Utils.convertDpToPixel(this, 240),
                Utils.convertDpToPixel(this, 180));

        // The watcher is added after the first digit is set, so the prefill alone does not start
        // the idle timer; only a later edit does.
        input.addTextChangedListener(new TextWatcherWrapper() {
            // Created on the main thread with no arguments, so it binds to the main looper and its
            // messages run on the UI thread.
            Handler mHandler = new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    super.handleMessage(msg);

                    // A dialog already closed by OK, ENTER or Cancel submits nothing more.
                    if (!dialog.isShowing()) return;
                    dialog.dismiss();
                    mPresenter.onChannelSelectedByNumber(input.getText().toString());
                }
            };

            @Override
            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {
                super.onTextChanged(s, start, before, count);

                // Each edit restarts a 2 second timer; when it fires without further typing while
                // the dialog is open, the dialog closes and the typed number is requested.
                mHandler.removeMessages(123);
                mHandler.sendEmptyMessageDelayed(123, 2000);
            }
        });
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void event(TvCategoryActionEvent event) {
        // Acting on a category moves focus right to the next pane, as a D-pad RIGHT would.
        moveFocusRight();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void event(TvChannelActionEvent event) {
        // Channel and program actions go to the presenter, which decides what to play or show.
        mPresenter.onChannelAction(event);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void event(TvRequestProgramPlaybackEvent event) {
        mPresenter.onProgramAction(event);
    }

    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void event(LocaleChangedEvent event) {
        // The sticky event is removed first, so the recreated activity does not receive it and
        // recreate again.
        EventBus.getDefault().removeStickyEvent(event);
        // Recreating reloads resources in the new locale; configure() then finds the restored
        // fragments by tag.
        recreate();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void event(TvDataUpdateEvent event) {
        Toast t = Toast.makeText(this,
                R.string.message_data_update_completed,
                Toast.LENGTH_LONG);
        // Shows the toast in the top end corner, offset 32 px on each axis.
        t.setGravity(Gravity.TOP | Gravity.END, 32, 32);
        t.show();
    }

    private void hideSystemUI() {
        // The LAYOUT flags let content draw under the system bars, the HIDE and FULLSCREEN flags
        // hide them, and IMMERSIVE keeps them hidden until the user swipes from an edge.
        int flags = View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_IMMERSIVE;

        // System UI flags are applied through the decor view.
        getWindow().getDecorView().setSystemUiVisibility(flags);
    }
}
