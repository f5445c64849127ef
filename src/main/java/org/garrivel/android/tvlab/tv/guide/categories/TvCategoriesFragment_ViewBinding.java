/*
 * Binds the fragment's category RecyclerView field to the view with the matching id, and clears
 * that field again on unbind, through ButterKnife's Unbinder contract.
 */
package org.garrivel.android.tvlab.tv.guide.categories;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import org.garrivel.android.tvlab.R;

public class TvCategoriesFragment_ViewBinding implements Unbinder {
  private TvCategoriesFragment target;

  public TvCategoriesFragment_ViewBinding(TvCategoriesFragment target, View source) {
    this.target = target;

    target.mListView = Utils.findRequiredViewAsType(source, R.id.tv_categories_fragment_list, "field 'mListView'", RecyclerView.class);
  }

  @Override
  public void unbind() {
    TvCategoriesFragment target = this.target;
    // A second unbind fails at once, because the first one already set target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mListView = null;
  }
}
