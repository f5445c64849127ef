package org.garrivel.android.tvlab.framework.view;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * Text watcher with empty callbacks, so that users override only those they need.
 */
public abstract class TextWatcherWrapper implements TextWatcher {

    /**
     * All three callbacks do nothing. A subclass overrides just the ones it reacts to.
     */
    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
    }
}
