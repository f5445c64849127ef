/*
 * Binds the parent code dialog's three EditText fields from its inflated view by id, and clears
 * them again on unbind.
 */
package org.garrivel.android.tvlab.settings;

import android.view.View;
import android.widget.EditText;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import org.garrivel.android.tvlab.R;

public class ParentCodePreference$ParentCodeDialogFragment_ViewBinding implements Unbinder {
  private ParentCodePreference.ParentCodeDialogFragment target;

  public ParentCodePreference$ParentCodeDialogFragment_ViewBinding(
      ParentCodePreference.ParentCodeDialogFragment target, View source) {
    this.target = target;

    // Each lookup throws if the view is missing or is not an EditText, so the dialog layout must
    // hold all three ids.
    target.oldCodeEdit = Utils.findRequiredViewAsType(source, R.id.oldCodeEdit, "field 'oldCodeEdit'", EditText.class);
    target.newCodeEdit = Utils.findRequiredViewAsType(source, R.id.newCodeEdit, "field 'newCodeEdit'", EditText.class);
    target.newCodeConfirmEdit = Utils.findRequiredViewAsType(source, R.id.newCodeConfirmEdit, "field 'newCodeConfirmEdit'", EditText.class);
  }

  @Override
  public void unbind() {
    ParentCodePreference.ParentCodeDialogFragment target = this.target;
    // A second unbind throws, because the first one clears target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.oldCodeEdit = null;
    target.newCodeEdit = null;
    target.newCodeConfirmEdit = null;
  }
}
