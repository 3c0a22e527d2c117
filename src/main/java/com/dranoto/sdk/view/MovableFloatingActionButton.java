package com.dranoto.sdk.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class MovableFloatingActionButton extends View implements View.OnTouchListener {
  /**
   * Raw screen pixels; a release within 10px of the press on both axes counts as a click rather
   * than a drag.
   */
  private static final float CLICK_DRAG_TOLERANCE = 10;
  private float downRawX;
  private float downRawY;
  private float dX;
  private float dY;
  public MovableFloatingActionButton(Context context) {
    super(context);
    init();
  }

  public MovableFloatingActionButton(Context context, AttributeSet attrs) {
    super(context, attrs);
    init();
  }

  public MovableFloatingActionButton(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    init();
  }

  private void init() {
    setOnTouchListener(this);
  }

  /**
   * Returning true on ACTION_DOWN keeps the MOVE and UP events coming to this listener. Other
   * actions, such as cancel, go to the default handling.
   */
  @Override public boolean onTouch(View view, MotionEvent event) {
    int action = event.getAction();
    if (action == MotionEvent.ACTION_DOWN) {
      downRawX = event.getRawX();
      downRawY = event.getRawY();
      // dX and dY are the offset from the finger to the view, so the view keeps its grab point
      // while dragging.
      dX = view.getX() - downRawX;
      dY = view.getY() - downRawY;

      return true;
    } else if (action == MotionEvent.ACTION_MOVE) {
      int viewWidth = view.getWidth();
      int viewHeight = view.getHeight();

      View viewParent = (View) view.getParent();
      int parentWidth = viewParent.getWidth();
      int parentHeight = viewParent.getHeight();

      // The new position is clamped to the parent. With parent width 1080 and view width 150, newX
      // stays within 0 to 930.
      float newX = event.getRawX() + dX;
      newX = Math.max(0, newX); // Don't allow the FAB past the left hand side of the parent
      newX = Math.min(parentWidth - viewWidth, newX); // Don't allow the FAB past the right hand side of the parent

      float newY = event.getRawY() + dY;
      newY = Math.max(0, newY); // Don't allow the FAB past the top of the parent
      newY = Math.min(parentHeight - viewHeight, newY); // Don't allow the FAB past the bottom of the parent

      view.setX(newX);
      view.setY(newY);

      return true;
    } else if (action == MotionEvent.ACTION_UP) {

      float upRawX = event.getRawX();
      float upRawY = event.getRawY();

      float upDX = upRawX - downRawX;
      float upDY = upRawY - downRawY;

      if (Math.abs(upDX) < CLICK_DRAG_TOLERANCE && Math.abs(upDY) < CLICK_DRAG_TOLERANCE) {
        return performClick();
      } else {
        return true;
      }
    } else {
      return super.onTouchEvent(event);
    }
  }
}
