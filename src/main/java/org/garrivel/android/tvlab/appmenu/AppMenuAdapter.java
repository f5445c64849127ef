/*
 * Keeps one selected row among the AppMenuItemView children of a container, moves it on D-pad keys
 * and scrolls so the chosen row stays on screen. The constructor scans the children once. It keeps
 * the active tagged items in order and maps each tag to its index, and it hides inactive ones.
 * mSelectPosition indexes mItemViews and starts at 0. Each change unrenders the old row before
 * rendering the new one, and D-pad moves also notify the listener.
 */
package org.garrivel.android.tvlab.appmenu;

import android.content.Context;
import android.graphics.Point;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ScrollView;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.garrivel.android.tvlab.R;
import org.garrivel.android.tvlab.framework.Utils;

public class AppMenuAdapter extends ArrayAdapter {

  interface Listener {
    void onMenuItemSelected(AppMenuItemView itemView);
  }

  private ScrollView mScrollView;
  private int mScreenHeightPx;
  private int mItemHeightPx;

  private Listener mListener;

  private final List<AppMenuItemView> mItemViews = new ArrayList<>();
  /**
   * Positions run 0..n-1 in insertion order and match indexes into mItemViews.
   */
  private final Map<AppMenuTag, Integer> mPositionByTag = new LinkedHashMap<>();

  private Integer mSelectPosition;

  public AppMenuAdapter(Context context, ViewGroup container, ScrollView scrollView, Listener listener) {
    super(context, R.layout.app_menu_item);
    mListener = listener;
    mScrollView = scrollView;

    Point screenSize = Utils.getDisplaySize(context);
    // Falls back to 720 px when the display size is unknown.
    mScreenHeightPx = screenSize != null ? screenSize.y : 720;
    // Every row is assumed to have this height for the scroll arithmetic.
    mItemHeightPx = (int) context.getResources().getDimension(R.dimen.height_list_item_normal);

    int position = 0;
    for (int i = 0; i < container.getChildCount(); i++) {
      final View child = container.getChildAt(i);
      if (child instanceof AppMenuItemView) {
        AppMenuTag childTag;
        try {
          // The tag must be a String that exactly names an AppMenuTag constant.
          childTag = AppMenuTag.valueOf((String) child.getTag());
        } catch (IllegalArgumentException e) {
          // Skip views that has wrong tags.
          continue;
        }
        if (childTag.isActive()) {
          mItemViews.add((AppMenuItemView) child);
          mPositionByTag.put(childTag, position);
          // Only active items are counted, so an item's position can differ from its child index
          // in the container.
          position++;
        } else {
          child.setVisibility(View.GONE);
        }
      }
    }
    // Select first item by default.
    mSelectPosition = 0;
    if (Utils.isTvDevice(context)) {
      // On TV this needs at least one active item, since index 0 is read unconditionally.
      AppMenuItemView itemView = mItemViews.get(0);
      itemView.renderSelected();
      itemView.requestFocus();
    }
  }

  public AppMenuItemView getSelectedItemView() {
    return mItemViews.get(mSelectPosition);
  }

  public void selectItemByTag(AppMenuTag selectTag) {
    Integer selectPosition = mPositionByTag.get(selectTag);
    // Unknown or inactive tags leave the selection unchanged.
    if (selectPosition == null) return;

    mItemViews.get(mSelectPosition).renderUnselected();
    mSelectPosition = selectPosition;
    AppMenuItemView selectView = mItemViews.get(mSelectPosition);
    if (selectView != null) {
      selectView.renderSelected();
      selectView.requestFocus();
    }
  }

  public void setItemVisibilityByTag(AppMenuTag itemTag, int visibility) {
    Integer position = mPositionByTag.get(itemTag);
    if (position == null) return;

    // A hidden item stays in mItemViews, so D-pad moves can still land on it.
    mItemViews.get(position).setVisibility(visibility);
  }

  public void clearFocus() {
    mItemViews.get(mSelectPosition).clearFocus();
  }

  public void handleDirectionDpadKey(final int keyCode) {
    if (mItemViews == null || mSelectPosition == null || mItemViews.get(mSelectPosition) == null) {
      return;
    }

    int selectPosition;
    // Any key code other than up is treated as down.
    if (keyCode == KeyEvent.KEYCODE_DPAD_UP) {
      selectPosition = mSelectPosition > 0 ? mSelectPosition - 1 : 0;
    } else {
      // Both directions clamp at the ends. With 5 items, down at position 4 stays at 4, but the
      // row still re-renders and the listener is still called.
      selectPosition = mSelectPosition < mItemViews.size() - 1 ? mSelectPosition + 1 : mItemViews.size() - 1;
    }
    mItemViews.get(mSelectPosition).renderUnselected();
    AppMenuItemView selectView = mItemViews.get(selectPosition);
    selectView.animateSelection();
    mSelectPosition = selectPosition;

    // Example: with an item height of 80 px, position 9 spans 720..800. With scrollY 0 and a
    // screen height of 720, the bottom 800 passes 720, so the view scrolls to 720 and the row
    // moves to the top.
    int positionTop = mItemHeightPx * selectPosition;
    int positionBottom = positionTop + mItemHeightPx;
    int scrollY = mScrollView.getScrollY();
    int scrollBottom = scrollY + mScreenHeightPx;
    if (positionTop < scrollY || positionBottom > scrollBottom) {
      mScrollView.scrollTo(0, positionTop);
    }

    mListener.onMenuItemSelected(selectView);
  }
}
