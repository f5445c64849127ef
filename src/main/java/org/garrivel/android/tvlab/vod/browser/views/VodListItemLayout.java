/*
 * Lays out a list item as a portrait box whose height always follows its width at a 4 to 3
 * height-to-width ratio, whatever height the parent offers.
 */
package org.garrivel.android.tvlab.vod.browser.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public class VodListItemLayout extends RelativeLayout {

    private static final double WIDTH_RATIO = 3.0;
    private static final double HEIGHT_RATIO = 4.0;

    public VodListItemLayout(Context context) {
        super(context);
    }

    public VodListItemLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public VodListItemLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        // Height is width times 4/3, truncated to an int: a 300 px width gives 400, while a 250 px
        // width gives 333.33 and becomes 333.
        int height = (int) (width * (HEIGHT_RATIO / WIDTH_RATIO));
        // The width spec passes through unchanged while the height is forced with EXACTLY, so the
        // parent's height limit is ignored.
        super.onMeasure(widthMeasureSpec,
                MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
    }
}
