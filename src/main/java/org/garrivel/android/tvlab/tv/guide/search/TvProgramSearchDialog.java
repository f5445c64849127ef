/*
 * A dialog fragment that hosts program search and forwards user actions to a presenter it builds
 * when its view is created. The presenter talks back through the inner MvpView, which writes to
 * the bound widgets. onStart starts the presenter, which may first run a search by the current
 * program as example. A submitted query goes to searchByPattern, and tapping a result goes to
 * sendResult. When the presenter is done, MvpView.dismiss closes the dialog and tells the host
 * activity, if it implements Listener.
 */
package org.garrivel.android.tvlab.tv.guide.search;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.DialogFragment;

import butterknife.BindView;
import butterknife.ButterKnife;

import java.util.List;

import org.garrivel.android.tvlab.R;
import org.garrivel.android.tvlab.appmenu.AppMenuPane;
import org.garrivel.android.tvlab.framework.mvp.MvpBaseView;
import org.garrivel.android.tvlab.tv.guide.domain.model.TvGuideProgram;

public class TvProgramSearchDialog extends DialogFragment implements SearchView.OnQueryTextListener, AppMenuPane {
    public static final String TAG = TvProgramSearchDialog.class.getSimpleName();

    /**
     * Boolean argument key. When true, the presenter searches once by the current program at
     * start, and the input does not take focus at creation.
     */
    public static final String ARG_BY_CURRENT_PROGRAM_EXAMPLE = "ARG_BY_CURRENT_PROGRAM_EXAMPLE";

    /* UI */
    @BindView(R.id.tv_program_search_input) SearchView mSearchInput;
    @BindView(R.id.tv_program_search_params) TextView mSearchParams;
    @BindView(R.id.tv_program_search_results) ListView mResultsListView;
    @BindView(R.id.tv_program_search_progress_bar) ProgressBar mSearchProgressIndicator;
    @BindView(R.id.tv_program_search_progress_text) TextView mSearchProgressText;

    /* Presenter */
    @SuppressWarnings("WeakerAccess")
    TvProgramSearchContract.Presenter mPresenter;

    private TvProgramSearchResultsAdapter mResultsAdapter;

    /* Context callback */
    private Listener mListener;

    /* States */
    private boolean mHasFocus = false;

    /**
     * The flag travels in the fragment arguments rather than a field, so it survives the framework
     * recreating the fragment.
     */
    public static TvProgramSearchDialog newInstance(boolean runInitialSearchByCurrentProgramExample) {
        TvProgramSearchDialog dialog = new TvProgramSearchDialog();
        Bundle args = new Bundle();
        args.putBoolean(ARG_BY_CURRENT_PROGRAM_EXAMPLE, runInitialSearchByCurrentProgramExample);
        dialog.setArguments(args);

        return dialog;
    }

    // Lifecycle //
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        Log.d(TAG, "onAttach: ");

        // The host listener is optional; without it, the resume and result callbacks are skipped.
        if (context instanceof Listener) {
            mListener = (Listener) context;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.tv_program_search_dialog, null);
        ButterKnife.bind(this, view);

        // This must follow ButterKnife.bind because initialize uses mSearchInput. Each view
        // creation builds a fresh presenter, so its one-shot initial search is read again from the
        // arguments.
        initialize();
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        return view;
    }

    private void initialize() {
        Bundle args = getArguments();

        // Missing arguments count as false, so no initial search runs.
        mPresenter = new TvProgramSearchPresenter(getContext(),
                                                  new MvpView(),
                                                  args != null ? args.getBoolean(ARG_BY_CURRENT_PROGRAM_EXAMPLE) : false);

        mSearchInput.setIconifiedByDefault(false);
        mSearchInput.setOnQueryTextListener(this);
        // The keyboard is shown only when the input gains focus; findFocus picks the inner child
        // of the SearchView that actually holds it.
        mSearchInput.setOnQueryTextFocusChangeListener((view, hasFocus) -> {
            if (hasFocus) {
                showInputMethod(view.findFocus());
            }
        });

        // Without an initial search by example the input gets the focus
        if (args == null || !args.getBoolean(ARG_BY_CURRENT_PROGRAM_EXAMPLE)) {
            mSearchInput.requestFocus();
        }
    }

    private void showInputMethod(View view) {
        InputMethodManager inputMethodManager = (InputMethodManager)getActivity()
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        if (inputMethodManager != null) {
            inputMethodManager.showSoftInput(view, 0);
        }
    }

    private void hideInputMethod(View view) {
        InputMethodManager inputMethodManager = (InputMethodManager)getActivity()
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        if (inputMethodManager != null) {
            inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        mPresenter.start();
        // Focus is restored here when the pane had already received focus, for example before a
        // restart.
        if (mHasFocus) {
            onFocusSent();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mListener != null) mListener.onSearchResume();
    }

    // Lifecycle end //

    // AppMenuPane //
    @Override
    public void onFocusSent() {
        // The flag stays set once focus has been sent, and isFocusReceived reports it.
        mHasFocus = true;

        // The list takes focus only when it has at least one result, otherwise the input does. The
        // null checks cover a call that arrives before the views are bound.
        if (mResultsListView != null && mResultsListView.getAdapter() != null && mResultsListView.getAdapter().getCount() > 0) {
            mResultsListView.requestFocus();
        } else if (mSearchInput != null) {
            mSearchInput.requestFocus();
        }
    }

    @Override
    public boolean isFocusReceived() {
        return mHasFocus;
    }
    // AppMenuPane end//

    // Callbacks //
    @Override
    public boolean onQueryTextSubmit(String query) {
        // A blank query such as "   " is not handled here and is left to the SearchView. The
        // presenter then applies its own minimum length of five characters.
        if (TextUtils.isEmpty(query.trim())) {
            return false; // TODO: Error message
        }
        mPresenter.searchByPattern(query);

        return true;
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        // Returning false means typing never triggers a search; only a submit does.
        return false;
    }
    // Callbacks end //

    class MvpView extends MvpBaseView implements TvProgramSearchContract.View {

        public MvpView() {
            super(TvProgramSearchDialog.this.getContext());
        }

        @Override
        public void setSearchInputContent(String searchString) {
            mSearchInput.setQuery(searchString, false);
        }

        @Override
        public void showSearchResults(List<TvGuideProgram> result) {
            // A new adapter is built for each result set, and the archive flag is read at display
            // time, so icons follow the channel current then.
            mResultsAdapter = new TvProgramSearchResultsAdapter(TvProgramSearchDialog.this.getContext(), result, mPresenter.isArchiveAvailable());
            mResultsListView.setAdapter(mResultsAdapter);

            // The position passed on matches the presenter's saved results because the same list
            // backs the adapter.
            mResultsListView.setOnItemClickListener((parent, view, position, id)
                    -> { mPresenter.sendResult(position); });
            mResultsListView.requestFocus();
            // Focus moves to the results and the keyboard closes, so the list can be browsed at
            // once.
            hideInputMethod(mSearchInput);
        }

        @Override
        public void showSearchDateRange(String dateRange) {
            mSearchParams.setText(dateRange);
        }

        @Override
        public void dismiss() {
            // getDialog is null when the fragment is not shown as a dialog; in that case only the
            // listener is notified.
            if (getDialog() != null) {
                getDialog().dismiss();
            }
            if (mListener != null) mListener.onSearchResultAction();
        }
    }

    /**
     * Implemented by the host activity to hear when search resumes and when a result has been
     * acted on.
     */
    public interface Listener {
        void onSearchResume();
        void onSearchResultAction();
    }
}
