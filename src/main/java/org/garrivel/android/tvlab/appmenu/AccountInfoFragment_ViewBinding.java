/*
 * Binds AccountInfoFragment's four TextView fields to views found by id in the inflated layout,
 * failing when any id is missing or has the wrong type, and clears the fields again on unbind.
 */
package org.garrivel.android.tvlab.appmenu;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import org.garrivel.android.tvlab.R;

public class AccountInfoFragment_ViewBinding implements Unbinder {
  private AccountInfoFragment target;

  public AccountInfoFragment_ViewBinding(AccountInfoFragment target, View source) {
    this.target = target;

    target.mLoginView = Utils.findRequiredViewAsType(source, R.id.account_info_login, "field 'mLoginView'", TextView.class);
    target.mStartedDateView = Utils.findRequiredViewAsType(source, R.id.account_info_started, "field 'mStartedDateView'", TextView.class);
    target.mExpirationDateView = Utils.findRequiredViewAsType(source, R.id.account_info_expires, "field 'mExpirationDateView'", TextView.class);
    target.mAppWebLink = Utils.findRequiredViewAsType(source, R.id.subscribe_link, "field 'mAppWebLink'", TextView.class);
  }

  @Override
  public void unbind() {
    AccountInfoFragment target = this.target;
    // A second unbind throws because the first one set target to null, so each binding can be
    // released only once.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mLoginView = null;
    target.mStartedDateView = null;
    target.mExpirationDateView = null;
    target.mAppWebLink = null;
  }
}
