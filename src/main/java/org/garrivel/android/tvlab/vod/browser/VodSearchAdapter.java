/*
 * Connects a text field to a presenter as the filter view: an editor action on the field sends its
 * trimmed text to the presenter as a search, and the presenter can clear the field or move focus
 * to and from it. setPresenter must be called before the first editor action, because the listener
 * calls the presenter directly.
 */
package org.garrivel.android.tvlab.vod.browser;

import android.text.TextUtils;
import android.widget.EditText;

public class VodSearchAdapter implements VodContract.FilterView {

    private final EditText mSearchQueryInput;

    private VodContract.Presenter mPresenter;

    private boolean mIsResetting = false;

    public VodSearchAdapter(EditText searchQueryInput) {
        this.mSearchQueryInput = searchQueryInput;
        // The action is consumed only when a non-blank query was sent; input such as "  " trims to
        // empty, returns false and is left to default editor handling.
        mSearchQueryInput.setOnEditorActionListener((v, actionId, event) -> {
            String filteredQuery = mSearchQueryInput.getText().toString().trim();
            if(!TextUtils.isEmpty(filteredQuery)) {
                mPresenter.executeSearch(filteredQuery);
                return true;
            }
            return false;
        });
    }


    @Override
    public void setPresenter(VodContract.Presenter presenter) {
        mPresenter = presenter;
    }

    @Override
    public void reset() {
        mIsResetting = true;
        // blank out the filter field
        mSearchQueryInput.setText(null);
    }

    public void onFocusReceived() {
        mSearchQueryInput.requestFocus();
    }

    public void onFocusRelease() {
        mSearchQueryInput.clearFocus();
    }
}
