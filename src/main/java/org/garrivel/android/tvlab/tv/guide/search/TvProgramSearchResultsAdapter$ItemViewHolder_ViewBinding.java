/*
 * Connects the result row holder's text and two status image fields to views in an inflated row,
 * and nulls them on unbind. A missing or mistyped view fails with a message naming the field.
 */
package org.garrivel.android.tvlab.tv.guide.search;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import org.garrivel.android.tvlab.R;

public class TvProgramSearchResultsAdapter$ItemViewHolder_ViewBinding implements Unbinder {
  private TvProgramSearchResultsAdapter.ItemViewHolder target;

  public TvProgramSearchResultsAdapter$ItemViewHolder_ViewBinding(TvProgramSearchResultsAdapter.ItemViewHolder target,
      View source) {
    this.target = target;

    target.mTimeTitleView = Utils.findRequiredViewAsType(source, R.id.tv_program_search_result_text, "field 'mTimeTitleView'", TextView.class);
    target.mRecordImageView = Utils.findRequiredViewAsType(source, R.id.tv_program_search_result_status_record, "field 'mRecordImageView'", ImageView.class);
    target.mLiveImageView = Utils.findRequiredViewAsType(source, R.id.tv_program_search_result_status_live, "field 'mLiveImageView'", ImageView.class);
  }

  @Override
  public void unbind() {
    TvProgramSearchResultsAdapter.ItemViewHolder target = this.target;
    // Clearing target first makes a second unbind call throw IllegalStateException.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mTimeTitleView = null;
    target.mRecordImageView = null;
    target.mLiveImageView = null;
  }
}
