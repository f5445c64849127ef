/*
 * Shows the details of one video-on-demand film in a dialog. It is opened through show(), which
 * puts the film id and poster URL into the fragment arguments. After the views are bound,
 * onViewCreated loads the poster and asks the data source for the film info. bind() then fills the
 * text rows and, when the film has more than one video, shows an episode list that takes D-pad
 * focus. Key presses from both the dialog window and the root view go to handleKeyPress.
 * Confirming, clicking or tapping the actions line reports a playback request to the host's
 * Listener and then dismisses the dialog.
 */
package org.garrivel.android.tvlab.vod.browser;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;

import java.util.List;

import org.garrivel.android.tvlab.R;
import org.garrivel.android.tvlab.data.source.TvGuideDataContract;
import org.garrivel.android.tvlab.data.source.remote.model.vod.VodFilm;
import org.garrivel.android.tvlab.data.source.remote.model.vod.VodInfo;
import org.garrivel.android.tvlab.data.source.remote.model.vod.VodVideo;
import org.garrivel.android.tvlab.framework.Utils;
import org.garrivel.android.tvlab.framework.app.App;
import org.garrivel.android.tvlab.framework.view.ProgressModalView;
import org.garrivel.android.tvlab.tv.guide.domain.model.TvGuideContext;

import rx.Subscription;

public class VodInfoDialog extends DialogFragment {
    private static final String TAG = VodInfoDialog.class.getSimpleName();

    public static final String VOD_ID = "vod_id";
    public static final String IMAGE_URL = "image_url";

    @BindView(R.id.vod_info_poster)
    protected ImageView iconView;
    @BindView(R.id.vod_info_country)
    protected TextView countryTextView;
    @BindView(R.id.vod_info_duration)
    protected TextView durationTextView;
    @BindView(R.id.vod_info_director)
    protected TextView directorTextView;
    @BindView(R.id.vod_info_actors)
    protected TextView actorsTextView;
    @BindView(R.id.vod_info_year)
    protected TextView yearTextView;
    @BindView(R.id.vod_info_description)
    protected TextView descriptionTextView;
    @BindView(R.id.vod_info_actions)
    protected TextView actionsMenuView;
    @BindView(R.id.vod_info_video_list)
    protected RecyclerView videoListView;
    @BindView(R.id.vod_info_progress)
    protected ProgressModalView progressModalView;

    /**
     * Decides where keys go. With DESCRIPTION, confirm plays the whole film. With VIDEO_LISTING,
     * up/down go to the adapter and confirm plays the selected video.
     */
    private enum Focus {DESCRIPTION, VIDEO_LISTING}
    private Focus mCurrentFocus = Focus.DESCRIPTION;

    /**
     * Assigned only in bind when there are two or more videos. The paths that use it are reached
     * only after mCurrentFocus becomes VIDEO_LISTING or the list is made visible, and both happen
     * after this is assigned.
     */
    private VodInfoVideoListAdapter videoListAdapter;

    /**
     * Stays null unless the hosting context implements Listener, so every playback path checks it
     * and still dismisses when it is absent.
     */
    private Listener listener;

    /**
     * Kept so onDestroyView can cancel an info request that has not finished.
     */
    private Subscription infoSubscription;

    public interface Listener {
        /**
         * Called with only vodId to play the film as a whole, or with vodId plus one video id for
         * a chosen episode.
         */
        void onVodPlaybackRequested(String vodId, String... videoId);
    }

    public VodInfoDialog() {
        // Constructor for recreation of the Fragment instance
    }

    /**
     * Passing the id and image URL through a Bundle lets them survive fragment recreation through
     * the empty constructor. The fragment tag is the class simple name.
     */
    public static VodInfoDialog show(AppCompatActivity activity,
                                     String vodId, String imageUrl) {
        VodInfoDialog vodInfoDialog = new VodInfoDialog();
        Bundle args = new Bundle();
        args.putString(VOD_ID, vodId);
        args.putString(IMAGE_URL, imageUrl);
        vodInfoDialog.setArguments(args);
        vodInfoDialog.show(activity.getSupportFragmentManager(), VodInfoDialog.class.getSimpleName());
        return vodInfoDialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View dialogView = inflater.inflate(R.layout.vod_info_dialog, container, false);
        // Binding must come before setOnClickListeners, because that method writes into
        // actionsMenuView.
        ButterKnife.bind(this, dialogView);
        // On non-TV devices the actions line becomes tappable text. On TV the same actions come
        // from keys in handleKeyPress.
        if (!Utils.isTvDevice(dialogView.getContext())) {
            setOnClickListeners();
        }
        return dialogView;
    }

    /**
     * Sizes the dialog to the screen minus 24 dp in each dimension; it is called only when the
     * episode list is shown. For example, if 24 dp is 48 px, a 1920x1080 screen gives a 1872x1032
     * dialog.
     */
    private void setWideLayout() {
        // Returns early when detached, since getResources and the dp conversion both need an
        // attached context.
        if (getContext() == null) {
            return;
        }
        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        int paddingPixels = Utils.convertDpToPixel(getContext(), 24);
        int width = displayMetrics.widthPixels - paddingPixels;
        int height = displayMetrics.heightPixels - paddingPixels;

        // The window size is left unchanged when no dialog or window exists yet.
        if (getDialog() != null && getDialog().getWindow() != null) {
            getDialog().getWindow().setLayout(width, height);
        }
    }

    private void setOnClickListeners() {
        String main = getString(R.string.label_vod_dialog_action_view);
        String back = getString(R.string.label_vod_dialog_action_back);

        // Both labels are formatted into one sentence. Their first occurrences are then located
        // with indexOf so each label can get its own clickable span.
        String actions = getString(R.string.label_vod_dialog_actions_for_tablet, main, back);
        SpannableString spanStr = new SpannableString(actions);

        int mainStart = actions.indexOf(main);
        int backStart = actions.indexOf(back);

        // Tapping the view label requests whole-film playback (no video id) and dismisses even
        // when there is no listener.
        ClickableSpan viewSpan = new ClickableSpan() {

            @Override
            public void onClick(View textView) {
                if (listener != null) {
                    String vodId = getArguments().getString(VOD_ID);
                    listener.onVodPlaybackRequested(vodId);
                }
                dismiss();
            }
        };

        ClickableSpan backSpan = new ClickableSpan() {

            @Override
            public void onClick(View textView) {
                dismiss();
            }
        };

        // set the click spans
        spanStr.setSpan(viewSpan, mainStart, mainStart + main.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spanStr.setSpan(backSpan, backStart, backStart + back.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        actionsMenuView.setText(spanStr);
        // LinkMovementMethod is what delivers taps on the ClickableSpans. Without it the text
        // would only be drawn.
        actionsMenuView.setMovementMethod(LinkMovementMethod.getInstance());
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Only the context passed to onAttach is checked, so a parent fragment implementing
        // Listener would not be picked up.
        if (context instanceof Listener) {
            listener = (Listener) context;
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Load icon
        Glide.with(this)
                .load(getArguments().getString(IMAGE_URL))
                .into(iconView);

        // Load the data
        TvGuideDataContract tvGuideRemoteRepo = App.getComponent().getTvGuideDataSource();
        // The spinner is shown before the request. The success path (bind) and the error callback
        // both dismiss it.
        progressModalView.show();
        // The repository calls bind on success. The returned subscription is stored so it can be
        // cancelled.
        infoSubscription = tvGuideRemoteRepo.getVodInfo(
                getArguments().getString(VOD_ID),
                this::bind,
                error -> progressModalView.dismiss());

        // The root view uses the same handler as the dialog's key listener, so focus state changes
        // the same way whichever one receives the key.
        view.setOnKeyListener((v, keyCode, event) -> handleKeyPress(keyCode, event));

        // A click acts like ENTER. It plays the selected episode when the list has focus,
        // otherwise the whole film, and then dismisses.
        view.setOnClickListener(v -> {
            if (getArguments() != null && listener != null) {
                String vodId = getArguments().getString(VOD_ID);
                if (mCurrentFocus == Focus.VIDEO_LISTING) {
                    String videoId = videoListAdapter.getSelectedItemId();
                    listener.onVodPlaybackRequested(vodId, videoId);
                } else {
                    listener.onVodPlaybackRequested(vodId);
                }
            }
            dismiss();
        });
        // Makes the root view focusable so it can receive key events and D-pad clicks.
        view.setFocusable(true);
    }

    @Override
    public void onDestroyView() {
        // An info request still running would bind into the gone views.
        if (infoSubscription != null) {
            infoSubscription.unsubscribe();
        }
        super.onDestroyView();
    }

    private void bind(VodInfo vodInfo) {
        // The spinner is dismissed before the null check, so it disappears even when no info
        // arrives. Null info leaves the rows as inflated.
        progressModalView.dismiss();

        if (vodInfo == null) {
            return;
        }
        VodFilm vodFilm = vodInfo.getFilm();

        // Optional text fields
        setOptionalTextField(countryTextView, R.string.label_country,
                vodFilm.getCountry().getName());
        // A length of zero or less hides the row. For example, a length of 95 becomes "95"
        // followed by the minutes label, and that string is then formatted into the duration
        // label.
        setOptionalTextField(durationTextView, R.string.label_duration,
                vodFilm.getLength() <= 0 ? "" :
                        Integer.toString(vodFilm.getLength()) + getString(R.string.label_minutes));
        setOptionalTextField(yearTextView, R.string.label_year, vodFilm.getYear());
        setOptionalTextField(actorsTextView, R.string.label_actors, vodFilm.getActors());
        setOptionalTextField(directorTextView, R.string.label_director, vodFilm.getDirector());

        // The description is stripped of HTML before display.
        descriptionTextView.setText(Utils.stripHtml(vodFilm.getDescription()));

        List<VodVideo> vodVideos = vodFilm.getVideos();
        // The list appears only with two or more videos. A single-video film is played from
        // description focus with just the film id.
        if (vodVideos.size() > 1) {
            Log.d(TAG, "bind: total videos " + vodFilm.getVideos().size());

            // Use context to get watched IDs
            TvGuideContext tvGuideContext = App.getComponent().getTvGuideContext();
            String filmId = getArguments().getString(VOD_ID);
            for (VodVideo vodVideo : vodVideos) {
                // Each video's viewed flag comes from the guide context, keyed by film id and
                // video id. The adapter uses it for the title colour and the view type.
                vodVideo.setViewed(tvGuideContext.isSeriesViewed(filmId, vodVideo.getId()));
            }

            videoListView.setLayoutManager(new LinearLayoutManager(getContext()));

            // The adapter starts at position 0 with focus. A row click plays that episode and
            // dismisses.
            videoListAdapter = new VodInfoVideoListAdapter(getContext(), vodVideos, vodVideo -> {
                if (getArguments() != null && listener != null) {
                    String vodId = getArguments().getString(VOD_ID);
                    listener.onVodPlaybackRequested(vodId, vodVideo.getId());
                }
                dismiss();
            }, 0, true);

            videoListView.setAdapter(videoListAdapter);

            // The dialog is widened only when the list is shown, to make room for it.
            setWideLayout();
            videoListView.setVisibility(View.VISIBLE);
            // Focus moves to the list as soon as it loads, so up/down scroll episodes right away.
            mCurrentFocus = Focus.VIDEO_LISTING;
            videoListAdapter.onFocusReceived();
        }
    }

    /**
     * The label resource takes the value as a format argument. An empty or null value hides the
     * row with GONE rather than showing a bare label.
     */
    private void setOptionalTextField(TextView textView, int idLabel, String value) {
        if (!TextUtils.isEmpty(value)) {
            textView.setText(getString(idLabel, value));
        } else {
            textView.setVisibility(View.GONE);
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // Removes the title bar before the content is set.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setOnKeyListener((dialogInterface, keyCode, event) -> handleKeyPress(keyCode, event));
        return dialog;
    }

    /**
     * Returns true when the key is consumed. Up/down act on ACTION_DOWN, so repeated down events
     * from a held key keep moving the cursor. Left, right and confirm act only on ACTION_UP, once
     * per press.
     */
    private boolean handleKeyPress(int keyCode, KeyEvent event) {
        Log.d(TAG, "handleKeyPress: " + keyCode);
        // Up/down are taken only while the list has focus. Otherwise they fall through and return
        // false for default handling.
        if (event.getAction() == KeyEvent.ACTION_DOWN && (keyCode == KeyEvent.KEYCODE_DPAD_UP || keyCode == KeyEvent.KEYCODE_DPAD_DOWN)
                && mCurrentFocus == Focus.VIDEO_LISTING) {
            videoListAdapter.handleDirectionDpadKey(keyCode);
            return true;
        }

        if (event.getAction() == KeyEvent.ACTION_UP) {
            switch (keyCode) {
                case KeyEvent.KEYCODE_DPAD_RIGHT:
                    // Moves into the list only if it is visible, which means two or more videos,
                    // and focus is still on the description.
                    if (videoListView.getVisibility() == View.VISIBLE && mCurrentFocus == Focus.DESCRIPTION) {
                        mCurrentFocus = Focus.VIDEO_LISTING;
                        videoListAdapter.onFocusReceived();
                        return true;
                    }
                    break;
                case KeyEvent.KEYCODE_DPAD_LEFT:
                    // Returns to the description. The adapter redraws its cursor as inactive, and
                    // the description view requests focus.
                    if (mCurrentFocus == Focus.VIDEO_LISTING) {
                        mCurrentFocus = Focus.DESCRIPTION;
                        videoListAdapter.onFocusReleased();
                        descriptionTextView.requestFocus();
                        return true;
                    }
                    break;
                // Center and Enter behave like a click on the root view: the selected episode or
                // the whole film, then dismiss.
                case KeyEvent.KEYCODE_DPAD_CENTER:
                case KeyEvent.KEYCODE_ENTER:
                    if (getArguments() != null && listener != null) {
                        String vodId = getArguments().getString(VOD_ID);
                        if (mCurrentFocus == Focus.VIDEO_LISTING) {
                            String videoId = videoListAdapter.getSelectedItemId();
                            listener.onVodPlaybackRequested(vodId, videoId);
                        } else {
                            listener.onVodPlaybackRequested(vodId);
                        }
                    }
                    dismiss();
                    return true;
                default:
                    break;
            }
        }

        // Every ACTION_DOWN except list up/down, and every unhandled key, is left to the system.
        return false;
    }
}
