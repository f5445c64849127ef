/*
 * Runs the menu screen listing TV, VOD, search, settings, server choice, account info, help and
 * exit, driven mainly by a D-pad. onCreate hides unsupported items, builds the list through
 * AppMenuAdapter and applies an initial selection taken from the intent. Menu actions either leave
 * for the guide, VOD or login screens, or swap a pane fragment into the fragment container.
 * mCurrentSelectionTag tracks the highlighted item and mFocusSentToPaneFragment records whether
 * keys belong to the list or to the open pane; dispatchKeyEvent routes keys using these two
 * fields.
 */
package org.garrivel.android.tvlab.appmenu;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.transition.Explode;
import android.transition.Slide;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ScrollView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import butterknife.BindView;
import butterknife.ButterKnife;

import org.garrivel.android.tvlab.R;
import org.garrivel.android.tvlab.app.BusinessRule;
import org.garrivel.android.tvlab.framework.Utils;
import org.garrivel.android.tvlab.framework.app.App;
import org.garrivel.android.tvlab.framework.view.ProgressModalView;
import org.garrivel.android.tvlab.login.LoginActivity;
import org.garrivel.android.tvlab.settings.GeneralSettingsFragment;
import org.garrivel.android.tvlab.settings.ServerPreferenceFragment;
import org.garrivel.android.tvlab.tv.guide.TvGuideActivity;
import org.garrivel.android.tvlab.tv.guide.domain.model.TvGuideContext;
import org.garrivel.android.tvlab.tv.guide.search.TvProgramSearchDialog;
import org.garrivel.android.tvlab.vod.browser.VodActivity;

public class AppMenuActivity extends AppCompatActivity implements
        AppMenuAdapter.Listener,
        AppMenuNavigationOverlay.Listener,
        TvProgramSearchDialog.Listener,
        GeneralSettingsFragment.Listener,
        ServerPreferenceFragment.Listener {

    /**
     * Indicates from which context the AppMenuActivity is invoked.
     */
    public static final String INTENT_EXTRA_SOURCE = "INTENT_EXTRA_SOURCE";
    /**
     * Holds an AppMenuTag constant name; onCreate either opens that item's pane directly or only
     * highlights it.
     */
    public static final String INTENT_EXTRA_INITIAL_SELECTION = "INTENT_EXTRA_INITIAL_SELECTION";

    /**
     * Values for INTENT_EXTRA_SOURCE. A missing extra reads as 0 and is treated like any non-VOD
     * source, that is, like the TV guide.
     */
    public static final int INTENT_EXTRA_SOURCE_TV_GUIDE = 1001,
            INTENT_EXTRA_SOURCE_VOD = 1002;

    /**
     * True while an opened pane fragment owns key input. callMenuAction sets it for pane items,
     * and it is cleared when LEFT returns focus to the list.
     */
    private boolean mFocusSentToPaneFragment = false;

    private TvGuideContext mGuideContext;

    @BindView(R.id.app_menu_activity_root)
    protected AppMenuNavigationOverlay mRootView;
    @BindView(R.id.app_menu_activity_list)
    protected ViewGroup mListView;
    @BindView(R.id.app_menu_guide_tv)
    protected AppMenuItemView mGuideTvItemView;
    @BindView(R.id.app_menu_guide_vod)
    protected AppMenuItemView mGuideVodItemView;
    @BindView(R.id.settings_activity_menu)
    protected ScrollView mAppMenuScrollView;

    @BindView(R.id.main_menu_activity_fragment_container)
    FrameLayout mFragmentDock;
    @BindView(R.id.main_menu_activity_progress)
    ProgressModalView mProgressIndicator;

    /**
     * Tag of the highlighted menu item; the RIGHT, CENTER and ENTER handling uses it to decide
     * which action to run.
     */
    private AppMenuTag mCurrentSelectionTag = AppMenuTag.TV;
    private AppMenuAdapter mListAdapter;
    /**
     * Lets the first LEFT key-up after opening pass without closing the menu. Any other key-up, or
     * a LEFT that leaves a pane, clears it.
     */
    private boolean mIsFirstKeyUpEvent = true;

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // setup window layout according to target API
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Content transitions must be requested before setContentView, so this block runs
            // first.
            getWindow().requestFeature(Window.FEATURE_CONTENT_TRANSITIONS);
            getWindow().setEnterTransition(new Slide());
            getWindow().setExitTransition(new Explode());
        }

        setContentView(R.layout.app_menu_activity);
        ButterKnife.bind(this);

        // Get the TV guide context.
        mGuideContext = App.getComponent().getTvGuideContext();

        // Hide VOD when not supported
        if (BusinessRule.OPTION_SUPPORT_VOD.no()) {
            AppMenuTag.VOD.deactivate();
        }

        // Hide search when the data source has no programme search
        if (!App.getComponent().getTvGuideDataSource().hasProgramSearch())
            AppMenuTag.SEARCH.deactivate();

        // Hide the help for non-TV devices
        if (!Utils.isTvDevice(this))
            AppMenuTag.HELP.deactivate();

        // Connect the items view with its adapter
        mListAdapter = new AppMenuAdapter(this, mListView, mAppMenuScrollView, this);

        mRootView.setListener(this);

        // make initial selection
        AppMenuTag initialTag = menuTagByName(getIntent().getStringExtra(INTENT_EXTRA_INITIAL_SELECTION));
        // Only tags whose ordinal lies strictly between EXTRA_VOD and EXIT run their action at
        // once. Other valid tags, EXIT included, are only highlighted. An unknown or missing name
        // falls back to TV or VOD, depending on the source extra.
        if (initialTag != null
                && initialTag.ordinal() > AppMenuTag.EXTRA_VOD.ordinal()
                && initialTag.ordinal() < AppMenuTag.EXIT.ordinal()) {

            mCurrentSelectionTag = initialTag;
            callMenuAction(initialTag);

        } else if (initialTag != null)
            mListAdapter.selectItemByTag(initialTag);

        else if (getIntent().getIntExtra(INTENT_EXTRA_SOURCE, 0) != INTENT_EXTRA_SOURCE_VOD)
            mListAdapter.selectItemByTag(AppMenuTag.TV);
        else
            mListAdapter.selectItemByTag(AppMenuTag.VOD);
        // OK and RIGHT act on the highlighted item.
        onMenuItemSelected(mListAdapter.getSelectedItemView());
    }

    /**
     * Converts an intent string to a tag; empty input and names that match no constant both give
     * null instead of throwing.
     */
    private AppMenuTag menuTagByName(String name) {
        if (TextUtils.isEmpty(name))
            return null;
        try {
            return AppMenuTag.valueOf(name);
        } catch (Exception e) {
            return null;
        }
    }

    public void onMenuItemTv(View v) {
        mListAdapter.selectItemByTag(AppMenuTag.TV);
        mCurrentSelectionTag = AppMenuTag.TV;

        // Coming from VOD, the guide is brought to the front, and the guide context is marked as
        // playing TV when a current playback programme exists. Otherwise the menu only closes.
        if (getIntent().getIntExtra(INTENT_EXTRA_SOURCE, 0) == INTENT_EXTRA_SOURCE_VOD) {
            mProgressIndicator.show();
            if (mGuideContext.getCurrentPlaybackProgram() != null)
                mGuideContext.setIsPlayingTvProgram(true);
            final Intent tvIntent = new Intent(this, TvGuideActivity.class);
            tvIntent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            startActivity(tvIntent);
        }
        finish();
    }

    public void onMenuItemVod(View v) {
        mListAdapter.selectItemByTag(AppMenuTag.VOD);
        mCurrentSelectionTag = AppMenuTag.VOD;

        // Mirrors onMenuItemTv: the VOD screen is started, with the VOD playing flag reset first,
        // only when the menu was not opened from VOD. In either case the menu finishes.
        if (getIntent().getIntExtra(INTENT_EXTRA_SOURCE, 0) != INTENT_EXTRA_SOURCE_VOD) {
            mProgressIndicator.show();
            // Reset VOD playback state before going to VOD activity
            mGuideContext.setIsPlayingVodMovie(false);
            final Intent vodIntent = new Intent(this, VodActivity.class);
            vodIntent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            startActivity(vodIntent);
        }
        finish();
    }

    public void onMenuItemSearch(View v) {
        mFragmentDock.setVisibility(View.VISIBLE);

        mListAdapter.selectItemByTag(AppMenuTag.SEARCH);
        mCurrentSelectionTag = AppMenuTag.SEARCH;

        // commit only schedules the transaction, so the onFocusSent call below reaches the
        // fragment object before the fragment is attached.
        TvProgramSearchDialog searchDialog = TvProgramSearchDialog.newInstance(false);
        FragmentManager fm = getSupportFragmentManager();
        fm.beginTransaction().replace(R.id.main_menu_activity_fragment_container, searchDialog).commit();
        searchDialog.onFocusSent();
    }

    public void onMenuItemGeneralSettings(View v) {
        mFragmentDock.setVisibility(View.VISIBLE);

        mListAdapter.selectItemByTag(AppMenuTag.SETTINGS);
        mCurrentSelectionTag = AppMenuTag.SETTINGS;

        GeneralSettingsFragment settingsFragment = new GeneralSettingsFragment();
        FragmentManager fm = getSupportFragmentManager();
        fm.beginTransaction().replace(R.id.main_menu_activity_fragment_container, settingsFragment).commit();
        settingsFragment.onFocusSent();
    }

    public void onMenuItemServerSelection(View v) {
        mFragmentDock.setVisibility(View.VISIBLE);

        mListAdapter.selectItemByTag(AppMenuTag.SERVER);
        mCurrentSelectionTag = AppMenuTag.SERVER;

        ServerPreferenceFragment serverSelectFragment = new ServerPreferenceFragment();
        FragmentManager fm = getSupportFragmentManager();
        fm.beginTransaction().replace(R.id.main_menu_activity_fragment_container, serverSelectFragment).commit();
        serverSelectFragment.onFocusSent();
    }


    public void onMenuItemInformation(View v) {
        mFragmentDock.setVisibility(View.VISIBLE);

        mListAdapter.selectItemByTag(AppMenuTag.INFO);
        mCurrentSelectionTag = AppMenuTag.INFO;

        AccountInfoFragment infoFragment = new AccountInfoFragment();
        FragmentManager fm = getSupportFragmentManager();
        fm.beginTransaction().replace(R.id.main_menu_activity_fragment_container, infoFragment).commit();
        infoFragment.onFocusSent();
    }

    public void onMenuItemGestureHelp(View v) {
        mFragmentDock.setVisibility(View.VISIBLE);

        mListAdapter.selectItemByTag(AppMenuTag.HELP);
        mCurrentSelectionTag = AppMenuTag.HELP;

        // Unlike the other panes, the help fragment gets no onFocusSent call.
        GestureHelpFragment helpFragment = new GestureHelpFragment();
        FragmentManager fm = getSupportFragmentManager();
        fm.beginTransaction().replace(R.id.main_menu_activity_fragment_container, helpFragment).commit();
    }


    public void onMenuItemExit(View v) {
        mListAdapter.selectItemByTag(AppMenuTag.EXIT);
        mCurrentSelectionTag = AppMenuTag.EXIT;

        // call the LoginActivity to restart
        final Intent intent = new Intent(AppMenuActivity.this, LoginActivity.class);
        // The login screen starts a new task in place of the screens under the menu, as the guide
        // does after login.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.putExtra(LoginActivity.INTENT_EXTRA_RESET_LOGIN, true);
        startActivity(intent);
        finish();
    }

    @Override
    public void onMenuItemSelected(AppMenuItemView menuListItemView) {
        // The item view's tag must be a String naming an AppMenuTag. Any other name makes valueOf
        // throw IllegalArgumentException, and a non-String tag causes a ClassCastException.
        mCurrentSelectionTag = AppMenuTag.valueOf((String) menuListItemView.getTag());
    }

    private void callMenuAction(AppMenuTag tag) {

        // Pane items also clear list focus and hand key input to the pane, while TV, VOD and EXIT
        // finish the activity and leave the flag alone. The default branch opens the account info
        // pane for INFO and for any tag not listed, such as EXTRA_VOD.
        switch (tag) {
            case TV:
                onMenuItemTv(null);
                break;
            case VOD:
                onMenuItemVod(null);
                break;
            case SEARCH:
                onMenuItemSearch(null);
                mListAdapter.clearFocus();
                mFocusSentToPaneFragment = true;
                break;
            case SETTINGS:
                onMenuItemGeneralSettings(null);
                mListAdapter.clearFocus();
                mFocusSentToPaneFragment = true;
                break;
            case SERVER:
                onMenuItemServerSelection(null);
                mListAdapter.clearFocus();
                mFocusSentToPaneFragment = true;
                break;
            case HELP:
                onMenuItemGestureHelp(null);
                mListAdapter.clearFocus();
                mFocusSentToPaneFragment = true;
                break;
            case EXIT:
                onMenuItemExit(null);
                return;
            default:
                onMenuItemInformation(null);
                mListAdapter.clearFocus();
                mFocusSentToPaneFragment = true;
                break;
        }
    }

    @Override
    public boolean dispatchKeyEvent(final KeyEvent event) {

        final int action = event.getAction();
        final int keyCode = event.getKeyCode();

        // While the list owns input, UP and DOWN are consumed on both press and release, and only
        // the press moves the highlight, so one key press moves it exactly one step.
        if (!mFocusSentToPaneFragment &&
                (keyCode == KeyEvent.KEYCODE_DPAD_UP
                        || keyCode == KeyEvent.KEYCODE_DPAD_DOWN)) {

            if (mListAdapter != null && event.getAction() == KeyEvent.ACTION_DOWN)
                mListAdapter.handleDirectionDpadKey(keyCode);
            return true;

        } else if (action == KeyEvent.ACTION_UP) {

            switch (keyCode) {
                case KeyEvent.KEYCODE_DPAD_RIGHT:
                    // With the dock not visible, RIGHT on TV, VOD or EXIT runs that action
                    // directly; for other tags it falls through and behaves like CENTER.
                    if (mFragmentDock.getVisibility() != View.VISIBLE) {
                        switch (mCurrentSelectionTag) {
                            case TV:
                            case VOD:
                            case EXIT:
                                callMenuAction(mCurrentSelectionTag);
                                return true;
                        }
                    }
                    // otherwise handled like the center key
                case KeyEvent.KEYCODE_DPAD_CENTER:
                case KeyEvent.KEYCODE_ENTER:
                    // Once a pane owns input, confirm keys go to the pane's views through normal
                    // dispatch instead of reopening the pane.
                    if (!mFocusSentToPaneFragment) {
                        callMenuAction(mCurrentSelectionTag);
                        return true;
                    }
                    return super.dispatchKeyEvent(event);
                case KeyEvent.KEYCODE_DPAD_LEFT:
                    // LEFT first leaves an open pane: the dock is hidden and focus returns to the
                    // highlighted item. With no pane open, LEFT closes the menu, except for the
                    // very first LEFT release, which is ignored.
                    if (mListAdapter != null && mFocusSentToPaneFragment) {
                        mFocusSentToPaneFragment = false;
                        mFragmentDock.setVisibility(View.INVISIBLE);
                        mListAdapter.getSelectedItemView().requestFocus();
                        mIsFirstKeyUpEvent = false;

                    } else if (!mIsFirstKeyUpEvent) {
                        finish();
                        return true;

                    } else {
                        mIsFirstKeyUpEvent = false;
                    }
                    break;
                default:
                    // Any other key release ends the first-key grace period for LEFT.
                    mIsFirstKeyUpEvent = false;
                    break;
            }
        }

        // BACK and MENU releases always close the menu, even while a pane has focus. They reach
        // this check after the switch because the switch's default branch does not return.
        if (action == KeyEvent.ACTION_UP && (keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_MENU)) {
            finish();
            return true;
        }
        return super.dispatchKeyEvent(event);
    }

    @Override
    public void onSearchResultAction() {
        // Brings the existing guide to the front when a search result is chosen, then closes the
        // menu.
        final Intent tvIntent = new Intent(this, TvGuideActivity.class);
        tvIntent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        startActivity(tvIntent);
        finish();
    }

    @Override
    public void closeMenuBySwipe() {
        // Guards against finishing twice when a swipe arrives while the activity is already
        // finishing.
        if (!isFinishing())
            finish();
    }

    @Override
    public void showProgress() {
        mProgressIndicator.show();
    }

    /**
     * Hide the progress indicator and return focus to the pane fragment.
     */
    @Override
    public void dismissProgress() {
        mProgressIndicator.dismiss();

        if (mFocusSentToPaneFragment) {
            // Treats the first fragment in the manager as the pane and gives its root view focus,
            // so key input goes back to the pane once the progress indicator is dismissed.
            final Fragment hostingFragment = getSupportFragmentManager().getFragments().get(0);
            if (hostingFragment != null && hostingFragment.getView() != null) {
                hostingFragment.getView().requestFocus();
            }
        }
    }

    @Override
    public void onSearchResume() {
        // Nothing to do here
    }

}
