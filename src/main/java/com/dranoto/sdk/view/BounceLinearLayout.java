/*
 * A LinearLayout that bounces while pressed, so a whole row or column of children can act as one
 * tappable control. Each constructor runs init, which reads an optional bounceGravity attribute
 * and builds one BounceAnimationImpl. setPressed passes each pressed-state change to that helper
 * after the framework has recorded it.
 */
package com.dranoto.sdk.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;

import com.dranoto.sdk.R;
import com.dranoto.sdk.util.BounceAnimationImpl;

public class BounceLinearLayout extends LinearLayout {

  private static final String TAG = "BounceLinearLayout";

  private BounceAnimationImpl mBounceAnimationImpl;

  public BounceLinearLayout(Context context) {
    super(context);
    init(null);
  }

  public BounceLinearLayout(Context context, @Nullable AttributeSet attrs) {
    super(context, attrs);
    init(attrs);
  }

  public BounceLinearLayout(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    init(attrs);
  }

  private void init(AttributeSet attrs) {
    setTextAlignment(TEXT_ALIGNMENT_CENTER);
    int gravity = Gravity.CENTER;
    if (attrs != null) {
      final TypedArray a = getContext().obtainStyledAttributes(attrs,
          R.styleable.BounceLinearLayout);
      // Gravity.CENTER is kept when there are no attributes, as with the one-argument constructor,
      // or when bounceGravity is not set.
      gravity = a.getInt(R.styleable.BounceLinearLayout_bounceGravity, Gravity.CENTER);
      a.recycle();
    }
    mBounceAnimationImpl = new BounceAnimationImpl(gravity);
  }

  @Override public void setPressed(boolean pressed) {
    super.setPressed(pressed);
    // The base call comes first, so the view's pressed state is already updated when the animation
    // reacts to it.
    mBounceAnimationImpl.setPressed(this, pressed);
  }
}
