/*
 * Layout that takes horizontal drags away from its children and turns them into scene scrolling
 * calls on an optional listener. A touch down is recorded and fed to a GestureDetector, which
 * stops any running scroll. Once the finger has moved past the touch slop horizontally but not
 * vertically, the layout intercepts the gesture. Its onTouchEvent then feeds the detector so each
 * scroll step is forwarded, and lifting the finger reports the total horizontal travel since the
 * touch down.
 */
package org.garrivel.android.tvlab.tv.guide;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;

public class TvGuideNavigatorOverlay extends LinearLayout {

    public interface Listener {
        void flingScene(float velX);
        void stopSceneScrolling();
        void scrollSceneBy(float distanceX);
        void finalizeSceneScrolling(float distanceX);
    }

    private GestureDetector mDetector;
    private Listener mListener;
    /**
     * Touch-down coordinates, shared by the intercept test and by the final displacement passed on
     * ACTION_UP.
     */
    private float mInitialX;
    private float mInitialY;
    private int mTouchSlop;

    private GestureDetector.SimpleOnGestureListener mGestureListener
            = new GestureDetector.SimpleOnGestureListener() {
        @Override
        public boolean onDown(MotionEvent e) {
            if (mListener != null) {
                mListener.stopSceneScrolling();
            }
            // Returning true for the down event lets onTouchEvent report it as handled, so the
            // following move and up events keep arriving.
            return true;
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2,
                                float distanceX, float distanceY) {
            if (mListener != null) {
                // GestureDetector gives the previous x minus the current x, so negating it makes a
                // move to the right positive.
                mListener.scrollSceneBy(-distanceX);
            }
            return true;
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2,
                               float velocityX, float velocityY) {
            return true;
        }
    };

    public TvGuideNavigatorOverlay(Context context) {
        super(context);
        init(context);
    }

    public TvGuideNavigatorOverlay(Context context,
                                   AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public TvGuideNavigatorOverlay(Context context,
                                   AttributeSet attrs,
                                   int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /* For API level 21+ */

    public TvGuideNavigatorOverlay(Context context,
                                   AttributeSet attrs,
                                   int defStyleAttr,
                                   int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context);
    }

    private void init(Context context) {
        mDetector = new GestureDetector(context, mGestureListener);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setListener(Listener listener) {
        mListener = listener;
    }

    @Override
    public boolean onInterceptTouchEvent(final MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mInitialX = event.getX();
                mInitialY = event.getY();
                // The detector needs the down event to measure later scrolls, and after
                // interception onTouchEvent only sees the events that follow it.
                mDetector.onTouchEvent(event);
                break;
            case MotionEvent.ACTION_MOVE:
                float x = event.getX();
                float y = event.getY();
                int dx = (int) Math.abs(x - mInitialX);
                int dy = (int) Math.abs(y - mInitialY);

                // With a slop of 16 px, dx 20 and dy 5 intercepts the gesture, while dx 20 and dy
                // 18 leaves the event to the children.
                boolean isMostlyHorizontal = dx > mTouchSlop && dy < mTouchSlop;

                if (isMostlyHorizontal) {
                    return true;
                }
        }
        return super.onInterceptTouchEvent(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP && mListener != null) {
            // A touch down at x 100 and an up at x 40 report -60.
            mListener.finalizeSceneScrolling(event.getX() - mInitialX);
        }
        return mDetector.onTouchEvent(event);
    }
}
