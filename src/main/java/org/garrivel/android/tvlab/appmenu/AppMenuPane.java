package org.garrivel.android.tvlab.appmenu;

/**
 * Interface for AppMenu that describes the behaviours of all the panes that
 * compose the app menu.
 */

public interface AppMenuPane {

  /**
   * Every pane of the app menu must report whether it has received focus.
   */
  boolean isFocusReceived();

  void onFocusSent();
}
