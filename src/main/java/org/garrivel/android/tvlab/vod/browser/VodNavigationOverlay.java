/*
 * Container layout that watches touches on their way to its children and, on a mostly horizontal
 * swipe, takes over the gesture and asks its listener to open the menu. Each constructor reads the
 * platform touch slop; ACTION_DOWN records the start point, and each ACTION_MOVE measures its
 * distance from that point.
 */
package org.garrivel.android.tvlab.vod.browser;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

public class VodNavigationOverlay extends ConstraintLayout {

    public VodNavigationOverlay(@NonNull Context context) {
        super(context);
        init(context);
    }

    public VodNavigationOverlay(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public VodNavigationOverlay(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setListener(Listener listener) {
        mListener = listener;
    }

    private Listener mListener;
    private int mTouchSlop;
    private float mInitialX, mInitialY;

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mInitialX = ev.getX();
                mInitialY = ev.getY();
                break;

            case MotionEvent.ACTION_MOVE:
                float upX = ev.getX();
                float upY = ev.getY();

                // a mostly horizontal swipe opens the menu
                int deltaX = (int) Math.abs(upX - mInitialX);
                int deltaY = (int) Math.abs(upY - mInitialY);
                // Worked example: with a touch slop of 8 px, a move must span more than 24 px
                // horizontally while staying under 8 px vertically; with no listener set, the
                // gesture is never taken.
                if (deltaX > mTouchSlop * 3 && deltaY < mTouchSlop && mListener != null) {
                    mListener.startMenuActivity();
                    // Returning true cancels the gesture for the children and routes its remaining
                    // events to this view.
                    return true;
                }
                break;
        }
        return super.onInterceptTouchEvent(ev);
    }

    public interface Listener {
        void startMenuActivity();
    }
}
