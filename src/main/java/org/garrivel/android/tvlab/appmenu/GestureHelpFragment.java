/*
 * Supplies the fragment's view by inflating the player gestures help layout, with no state or
 * logic of its own.
 */
package org.garrivel.android.tvlab.appmenu;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import org.garrivel.android.tvlab.R;

/**
 * Overlay view for the player gestures hint.
 */

public class GestureHelpFragment extends Fragment {

  @Override
  public View onCreateView(
      LayoutInflater inflater,
      ViewGroup container,
      Bundle savedInstanceState) {

    // attachToRoot is false because the fragment machinery adds the returned view to the container
    // itself.
    return inflater.inflate(R.layout.help_common_player_gestures_overlay, container, false);
  }
}
