/*
 * A compound view for one category entry: it inflates a layout into itself, binds its child views,
 * and reads the logo, selected logo and title from XML attributes. renderSelected and
 * renderUnselected swap the logo, scale and shift it, and toggle the gradient, and each undoes the
 * other's changes.
 */
package org.garrivel.android.tvlab.tv.guide.categories;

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

public class TvCategoryItemView extends ConstraintLayout {

  @BindView(R.id.tv_category_item_view_root)
  ViewGroup mRootView;

  @BindView(R.id.tv_category_item_view_logo)
  ImageView mLogoView;

  @BindView(R.id.tv_category_item_gradient_background)
  View mGradientBackground;

  @BindView(R.id.tv_category_item_view_title)
  TextView mTitleView;

  /**
   * Both stay 0 when the view is built without attributes, since only the attribute branch of init
   * sets them.
   */
  private int mLogoResourceId;
  private int mSelectedLogoResourceId;

  /**
   * Only stored and returned here; no view in this class is painted with it.
   */
  private int mBackgroundColor = Color.BLUE;

  public TvCategoryItemView(Context context) {
    super(context);
    init(context, null);
  }

  public TvCategoryItemView(Context context, AttributeSet attrs) {
    super(context, attrs);
    init(context, attrs);
  }

  public TvCategoryItemView(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    init(context, attrs);
  }

  private void init(Context context, AttributeSet attrs) {
    View contentLayout = inflate(context, R.layout.tv_category_item, this);
    // Binding has to follow inflate, because the bound views exist only once the layout is
    // attached to this view.
    ButterKnife.bind(contentLayout, this);

    if (attrs != null) {
      TypedArray styledAttrs = context.getTheme().obtainStyledAttributes(
          attrs,
          R.styleable.TvCategoryItemView,
          0, 0);

      // Indices 0, 1 and 2 are positions in the TvCategoryItemView styleable, and the second
      // argument is the fallback used when an attribute is absent.
      setLogo(styledAttrs.getResourceId(0, R.drawable.ic_category_all_tv));
      setSelectedLogo(styledAttrs.getResourceId(1, R.drawable.ic_category_all_tv_sel));

      setTitle(styledAttrs.getResourceId(2, R.string.tv_category_item_title_none));
    }
  }

  private TvCategoryItemView setLogo(int logo) {
    mLogoResourceId = logo;
    mLogoView.setImageResource(logo);
    return this;
  }

  private TvCategoryItemView setSelectedLogo(int selectedLogo) {
    mSelectedLogoResourceId = selectedLogo;
    return this;
  }

  private TvCategoryItemView setTitle(int title) {
    mTitleView.setText(title);
    return this;
  }

  public void setHighlightBackgroundColor(int color) {
    mBackgroundColor = color;
  }

  public int getHighlightBackgroundColor() {
    return mBackgroundColor;
  }

  @Override
  public void setOnKeyListener(OnKeyListener onKeyListener) {
    // Key events are routed to the inner root view, not to this layout itself.
    mRootView.setOnKeyListener(onKeyListener);
  }

  @Override
  public void setSelected(boolean selected) {
    // Only swaps the logo; the superclass is not called, so the scale, translation and gradient
    // set by the render methods stay as they are.
    mLogoView.setImageResource(selected ? mSelectedLogoResourceId : mLogoResourceId);
  }

  public void showTitle() {
    mTitleView.setVisibility(VISIBLE);
  }

  public void hideTitle() {
    mTitleView.setVisibility(GONE);
  }

  public void setTitleAlpha(float alpha) {
    mTitleView.setAlpha(alpha);
  }

  public void animateSelection() {
    renderSelected();
  }

  public void renderSelected() {
    mGradientBackground.setVisibility(View.INVISIBLE);

    mLogoView.setImageResource(mSelectedLogoResourceId);

    // With the pivot at the left edge, the 1.2 scale grows to the right; the shifts of -10 and 4
    // pixels then move the logo left and down.
    mLogoView.setPivotX(0);
    mLogoView.setScaleX(1.2f);
    mLogoView.setScaleY(1.2f);
    mLogoView.setTranslationX(-10);
    mLogoView.setTranslationY(4);

    requestLayout();
  }

  public void renderUnselected() {
    mGradientBackground.setVisibility(View.VISIBLE);
    mLogoView.setImageResource(mLogoResourceId);

    mLogoView.setPivotX(0);
    mLogoView.setScaleX(1);
    mLogoView.setScaleY(1);
    mLogoView.setTranslationX(0);
    mLogoView.setTranslationY(0);

    requestLayout();
  }
}
