/*
 * Compound view that shows a focus-taking progress panel with an optional message. Each
 * constructor inflates the panel layout into this view and binds the panel root and message views.
 * show, isShowing and dismiss then work only through the root's visibility and focus.
 */
package org.garrivel.android.tvlab.framework.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import org.garrivel.android.tvlab.R;

public class ProgressModalView extends LinearLayout {
    @BindView(R.id.progress_modal) View mRootView;
    @BindView(R.id.progress_modal_message) TextView mMessageView;

    public ProgressModalView(Context context) {
        super(context);
        init(context);
    }

    public ProgressModalView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public ProgressModalView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        View rootView = LayoutInflater.from(context).inflate(R.layout.progress_modal, this);
        // Because this view is passed as the parent, inflate returns this view, so both arguments
        // refer to it and the fields are filled from its new children.
        ButterKnife.bind(rootView, this);
    }

    /**
     * A resource id of 0 clears the message instead of looking up a string. The panel then takes
     * focus so key events reach it while it is shown.
     */
    public void show(int messageResId) {
        if (messageResId != 0) mMessageView.setText(messageResId);
        else mMessageView.setText(null);

        mRootView.setVisibility(View.VISIBLE);
        mRootView.requestFocus();
    }

    public void show() {
        mMessageView.setText(null);
        mRootView.setVisibility(View.VISIBLE);
        mRootView.requestFocus();
    }

    public boolean isShowing() {
        return mRootView.getVisibility() == View.VISIBLE;
    }

    public void dismiss() {
        mRootView.setVisibility(View.GONE);
        mRootView.clearFocus();
    }
}
