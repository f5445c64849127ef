/*
 * Connects the dialog's five widget fields to the views in an inflated layout and clears them
 * again. The constructor looks up each id and casts it to the field's type, throwing when a view
 * is missing. unbind nulls every field and may run only once.
 */
package org.garrivel.android.tvlab.tv.guide.search;

import android.view.View;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import org.garrivel.android.tvlab.R;

public class TvProgramSearchDialog_ViewBinding implements Unbinder {
  private TvProgramSearchDialog target;

  public TvProgramSearchDialog_ViewBinding(TvProgramSearchDialog target, View source) {
    this.target = target;

    // Each lookup passes the field name, so a missing or mistyped view fails with a message naming
    // the field.
    target.mSearchInput = Utils.findRequiredViewAsType(source, R.id.tv_program_search_input, "field 'mSearchInput'", SearchView.class);
    target.mSearchParams = Utils.findRequiredViewAsType(source, R.id.tv_program_search_params, "field 'mSearchParams'", TextView.class);
    target.mResultsListView = Utils.findRequiredViewAsType(source, R.id.tv_program_search_results, "field 'mResultsListView'", ListView.class);
    target.mSearchProgressIndicator = Utils.findRequiredViewAsType(source, R.id.tv_program_search_progress_bar, "field 'mSearchProgressIndicator'", ProgressBar.class);
    target.mSearchProgressText = Utils.findRequiredViewAsType(source, R.id.tv_program_search_progress_text, "field 'mSearchProgressText'", TextView.class);
  }

  @Override
  public void unbind() {
    TvProgramSearchDialog target = this.target;
    // Clearing target first makes a second unbind call throw instead of silently nulling fields
    // again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mSearchInput = null;
    target.mSearchParams = null;
    target.mResultsListView = null;
    target.mSearchProgressIndicator = null;
    target.mSearchProgressText = null;
  }
}
