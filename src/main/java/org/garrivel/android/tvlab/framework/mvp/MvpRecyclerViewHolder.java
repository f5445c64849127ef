/*
 * List item holder that gives each row its own progress dialog and error alert, both built from
 * the item view's context. showProgress and hideProgress act as a pair on the one ProgressDialog
 * created in the constructor.
 */
package org.garrivel.android.tvlab.framework.mvp;

import android.app.ProgressDialog;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import org.garrivel.android.tvlab.R;

public class MvpRecyclerViewHolder extends RecyclerView.ViewHolder {
    private ProgressDialog mProgressIndicator;

    public MvpRecyclerViewHolder(View itemView) {
        super(itemView);
        mProgressIndicator = new ProgressDialog(itemView.getContext());

    }

    public void showProgress(int messageId) {
        // A messageId of 0 or less shows an empty message instead of a resource lookup.
        mProgressIndicator.setMessage(messageId > 0 ? mProgressIndicator.getContext().getString(messageId) : "");
        mProgressIndicator.show();
    }

    public void hideProgress() {
        mProgressIndicator.dismiss();
    }

    public void showError(int messageId) {
        new AlertDialog.Builder(itemView.getContext())
                .setTitle(R.string.app_name)
                .setMessage(messageId)
                .setPositiveButton(R.string.button_label_ok, null)
                .show();
    }
}
