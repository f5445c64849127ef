/*
 * Serves as the app menu's root container and reports leftward swipes over it through
 * Listener.closeMenuBySwipe. onInterceptTouchEvent records the down point and passes the down
 * event to the GestureDetector. It takes over the gesture once a move is mostly horizontal. From
 * then on onTouchEvent feeds events to the detector, whose onFling and onScroll callbacks fire the
 * close. With no listener set, swipes are detected but not reported.
 */
package org.garrivel.android.tvlab.appmenu;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.RelativeLayout;

/**
 * AppMenu container view class - necessary to intercept swipe/ fling events.
 */

public class AppMenuNavigationOverlay extends RelativeLayout {

  private GestureDetector mDetector;

  private Listener mListener;

  private float mInitialX;
  private float mInitialY;
  /**
   * This is the system touch slop in pixels. It serves as the threshold for intercepting and,
   * times three, for closing on scroll.
   */
  private int mTouchSlop;

  public AppMenuNavigationOverlay(Context context) {
    super(context);
    init(context);
  }

  public AppMenuNavigationOverlay(Context context, AttributeSet attrs) {
    super(context, attrs);
    init(context);
  }

  public AppMenuNavigationOverlay(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    init(context);
  }

  public AppMenuNavigationOverlay(
      Context context,
      AttributeSet attrs,
      int defStyleAttr,
      int defStyleRes) {
    super(context, attrs, defStyleAttr, defStyleRes);
    init(context);
  }

  private void init(Context context) {
    // Field initializers run right after super() returns, so mGestureListener is already set when
    // init uses it.
    mDetector = new GestureDetector(context, mGestureListener);
    mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
  }

  private GestureDetector.SimpleOnGestureListener mGestureListener =
      new GestureDetector.SimpleOnGestureListener() {
        @Override
        public boolean onDown(MotionEvent e) {
          // Returning true makes the detector keep tracking the gesture so it can report later
          // scrolls and flings.
          return true;
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
          // Any fling whose end lies left of its start closes the menu, whatever its velocity.
          if (e1.getX() - e2.getX() > 0 && mListener != null) {
            mListener.closeMenuBySwipe();
          }
          return true;
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
          // distanceX is the last x minus the new x, positive when moving left. Any leftward step
          // above three times the slop closes the menu, and this can fire on several steps of one
          // gesture.
          if (mListener != null && distanceX > (mTouchSlop * 3)) {
            mListener.closeMenuBySwipe();
          }
          return true;
        }
      };


  public void setListener(Listener listener) {
    mListener = listener;
  }

  @Override
  public boolean onInterceptTouchEvent(MotionEvent ev) {
    final int action = ev.getAction();
    switch (action) {
      case MotionEvent.ACTION_MOVE:
        final float x = ev.getX();
        final float y = ev.getY();
        final int xDiff = (int) Math.abs(x - mInitialX);
        final int yDiff = (int) Math.abs(y - mInitialY);

        // Intercept mostly horizontal moves.
        if (xDiff > mTouchSlop && yDiff < mTouchSlop) {
          return true;
        }
        break;
      case MotionEvent.ACTION_DOWN:
        mInitialX = ev.getX();
        mInitialY = ev.getY();
        // A child receives this down, so it is passed to the detector here; the detector needs it
        // as the start of a later fling or scroll.
        mDetector.onTouchEvent(ev);
    }
    // For other actions the default RelativeLayout decision applies.
    return super.onInterceptTouchEvent(ev);
  }

  @Override
  public boolean onTouchEvent(MotionEvent event) {
    // After interception, or when no child takes the down, every event of the gesture reaches the
    // detector here.
    return mDetector.onTouchEvent(event);
  }

  public interface Listener {
    void closeMenuBySwipe();
  }
}
