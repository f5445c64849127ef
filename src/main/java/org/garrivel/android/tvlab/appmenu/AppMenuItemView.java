/*
 * Shows one menu row: it inflates its own layout, reads a logo, a selected logo and a title from
 * XML attributes, and switches between a selected and an unselected look. The selected look shows
 * the cursor, uses the selected logo and draws the title at 20 in white. The unselected look hides
 * the cursor, restores the normal logo and draws the title at 18 in light gray. setSelected and
 * animateSelection both just apply the selected look.
 */
package org.garrivel.android.tvlab.appmenu;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import org.garrivel.android.tvlab.R;

public class AppMenuItemView extends ConstraintLayout {

  @BindView(R.id.app_menu_item_view_root) ViewGroup mRootView;
  @BindView(R.id.app_menu_item_view_logo) ImageView mLogoView;
  @BindView(R.id.app_menu_item_view_title) TextView mTitleView;
  @BindView(R.id.list_selection_cursor) View mSelectionCursorView;

  /**
   * Both logo ids are kept so the render methods can swap between them.
   */
  private int mLogoResourceId;
  private int mSelectedLogoResourceId;

  public AppMenuItemView(Context context) {
    super(context);
    init(context, null);
  }

  public AppMenuItemView(Context context, AttributeSet attrs) {
    super(context, attrs);
    init(context, attrs);
  }

  public AppMenuItemView(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    init(context, attrs);
  }

  private void init(Context context, AttributeSet attrs) {
    View rootView = inflate(context, R.layout.app_menu_item, this);
    // Binding must come before the setters below, because they write to the bound views.
    ButterKnife.bind(rootView, this);
    if (attrs != null) {
      // Without attrs, both logo ids stay 0.
      TypedArray a = context.getTheme().obtainStyledAttributes(attrs, R.styleable.AppMenuItemView, 0, 0);
      // Missing attributes fall back to the all-TV icons and the "none" title.
      setLogo(a.getResourceId(R.styleable.AppMenuItemView_itemLogo, R.drawable.ic_category_all_tv));
      setSelectedLogo(a.getResourceId(R.styleable.AppMenuItemView_itemSelectedLogo, R.drawable.ic_category_all_tv_sel));
      setTitle(a.getResourceId(R.styleable.AppMenuItemView_itemTitle, R.string.tv_category_item_title_none));
    }
  }

  private AppMenuItemView setLogo(int logoResourceId) {
    mLogoResourceId = logoResourceId;
    mLogoView.setImageResource(logoResourceId);
    return this;
  }

  /**
   * The selected logo is only stored; it shows up on the next renderSelected.
   */
  private AppMenuItemView setSelectedLogo(int selectedLogoResourceId) {
    mSelectedLogoResourceId = selectedLogoResourceId;
    return this;
  }

  /**
   * Takes a string resource id, not literal text.
   */
  public AppMenuItemView setTitle(int title) {
    mTitleView.setText(title);
    return this;
  }

  public void setTitleAlpha(float alpha) {
    mTitleView.setAlpha(alpha);
  }

  @Override
  public void setOnKeyListener(View.OnKeyListener listener) {
    // The listener goes to the inner root view, so only key events reaching that view trigger it.
    mRootView.setOnKeyListener(listener);
  }

  @Override
  public void setSelected(boolean selected) {
    // The flag is ignored: setSelected(false) still renders the selected look.
    renderSelected();
  }

  public void animateSelection() {
    renderSelected();
  }

  public void renderSelected() {
    mSelectionCursorView.setVisibility(View.VISIBLE);
    mLogoView.setImageResource(mSelectedLogoResourceId);
    // TextView.setTextSize(float) interprets the value in sp.
    mTitleView.setTextSize(20);
    mTitleView.setTextColor(Color.WHITE);
    this.requestLayout();
  }

  public void renderUnselected() {
    mSelectionCursorView.setVisibility(View.GONE);
    mLogoView.setImageResource(mLogoResourceId);
    mTitleView.setTextSize(18);
    mTitleView.setTextColor(Color.LTGRAY);
    this.requestLayout();
  }
}
