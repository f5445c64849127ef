/*
 * Shared view base that shows progress, errors and fading message text, and can send the user back
 * to the login screen. Each progress and error method first asks getProgressModal() and
 * getAnimatedMessageView(), which return null here. A subclass that overrides them moves those
 * calls from the ProgressDialog and AlertDialog fallbacks to its own widgets.
 */
package org.garrivel.android.tvlab.framework.mvp;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentActivity;

import org.garrivel.android.tvlab.R;
import org.garrivel.android.tvlab.framework.anim.AnimatorListenerWrapper;
import org.garrivel.android.tvlab.framework.view.ProgressModalView;
import org.garrivel.android.tvlab.login.LoginActivity;

public abstract class MvpBaseView {

    private Context mContext;
    /**
     * Fallback indicator, used only while getProgressModal() returns null; it is built eagerly so
     * any show or dismiss call can reach it.
     */
    private ProgressDialog mProgressDialog;

    public MvpBaseView(Context context) {
        mContext = context;
        mProgressDialog = new ProgressDialog(context);
        // Both widgets are fetched where they are used, so a subclass may keep them in fields it
        // sets after this constructor. A null result selects the ProgressDialog and AlertDialog
        // fallbacks.
    }

    public void showProgress(int messageId) {
        if (getProgressModal() != null) {
            getProgressModal().show(messageId);
            return;
        }

        // fallback to ProgressDialog
        mProgressDialog.setMessage(messageId > 0 ? mProgressDialog.getContext().getString(messageId) : "");
        mProgressDialog.show();
    }

    public void showProgress() {
        if (getProgressModal() != null) {
            getProgressModal().show();
            return;
        }

        // fallback to ProgressDialog
        mProgressDialog.setMessage(null);
        mProgressDialog.show();
    }

    public void dismissProgress() {
        if (getProgressModal() != null) {
            getProgressModal().dismiss();
            return;
        }

        // Only a showing dialog is dismissed, so calling this with nothing visible does nothing.
        if (mProgressDialog != null && mProgressDialog.isShowing())
            mProgressDialog.dismiss();
    }

    public void showError(int messageId, DialogInterface.OnClickListener... listener) {
        // Progress is closed through whichever indicator is active before the error appears.
        dismissProgress();

        // The fading text is chosen only when no listener is passed, since it has no button to
        // call one. With a listener, or with no message view, an AlertDialog with an OK button is
        // shown instead. Only listener[0] is attached and any further listeners are ignored.
        if (getAnimatedMessageView() != null && listener.length == 0) {
            showAnimatedToast(messageId);
        } else {
            new AlertDialog.Builder(mContext)
                    .setTitle(R.string.app_name)
                    .setMessage(messageId)
                    .setPositiveButton(R.string.button_label_ok, listener.length > 0 ? listener[0] : null)
                    .show();
        }
    }
    
    public void showAnimatedToast(int messageId) {
        // Non-persistent toast that fades out over 3000 ms.
        showAnimatedToast(mContext.getString(messageId), 3000, false);
    }
    
    public void showAnimatedToast(String message) {
        showAnimatedToast(message, 3000, false);
    }

    /**
     * Animates the alpha of the message view over duration milliseconds: persistent text fades in
     * from 0 to 1 and stays, while other text starts opaque and fades to 0.
     */
    public void showAnimatedToast(String message, long duration, final boolean isPersistent) {
        final ValueAnimator animator;
        final TextView messageView = getAnimatedMessageView();

        // The view is made visible first, because an earlier toast or hideAnimatedToast() may have
        // left it GONE.
        messageView.setVisibility(View.VISIBLE);
        messageView.setText(message);

        if (isPersistent)
             animator = ObjectAnimator.ofFloat(messageView, "alpha", 0f, 1f);
        else
             animator = ObjectAnimator.ofFloat(messageView, "alpha", 1f, 0f);

        animator.setDuration(duration);
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.play(animator);
        animatorSet.start();

        // When the animation ends, only a non-persistent toast is set GONE; a persistent one stays
        // until hideAnimatedToast().
        animatorSet.addListener(new AnimatorListenerWrapper() {
            @Override
            public void onAnimationEnd(Animator animation) {
                if (!isPersistent)
                    messageView.setVisibility(View.GONE);
            }
        });
    }
    
    public void hideAnimatedToast() {
        getAnimatedMessageView().setVisibility(View.GONE);
    }

    public void logout() {
        Context context = mContext;
        // Only a FragmentActivity can be finished afterwards, so for any other context logout does
        // nothing.
        if (!(context instanceof FragmentActivity))
            return;

        Intent intent = new Intent(context, LoginActivity.class);
        // SINGLE_TOP reuses a LoginActivity already at the top of the task instead of stacking
        // another; both login extras are passed as false.
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra(LoginActivity.INTENT_EXTRA_RESET_LOGIN,false);
        intent.putExtra(LoginActivity.INTENT_EXTRA_AUTO_LOGIN,false);
        mContext.startActivity(intent);

        ((FragmentActivity) mContext).finish();
    }

    /**
     * Returns null here; a subclass returning a TextView turns on the animated toast path, which
     * the showAnimatedToast and hideAnimatedToast methods need.
     */
    public TextView getAnimatedMessageView() {
        return null;
    }

    /**
     * Returns null here; a non-null result takes over every showProgress and dismissProgress call
     * from the ProgressDialog.
     */
    public ProgressModalView getProgressModal() {
        return null;
    }
}
