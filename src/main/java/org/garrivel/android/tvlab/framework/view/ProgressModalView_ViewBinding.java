/*
 * Fills ProgressModalView's two view fields by looking up required views in a source view, failing
 * with the quoted field name when one is missing. unbind later clears both fields.
 */
package org.garrivel.android.tvlab.framework.view;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import org.garrivel.android.tvlab.R;

public class ProgressModalView_ViewBinding implements Unbinder {
  private ProgressModalView target;

  /**
   * The view itself serves as the source for the lookups.
   */
  public ProgressModalView_ViewBinding(ProgressModalView target) {
    this(target, target);
  }

  public ProgressModalView_ViewBinding(ProgressModalView target, View source) {
    this.target = target;

    target.mRootView = Utils.findRequiredView(source, R.id.progress_modal, "field 'mRootView'");
    target.mMessageView = Utils.findRequiredViewAsType(source, R.id.progress_modal_message, "field 'mMessageView'", TextView.class);
  }

  @Override
  public void unbind() {
    ProgressModalView target = this.target;
    // A second unbind throws because the first one cleared the target reference.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mRootView = null;
    target.mMessageView = null;
  }
}
