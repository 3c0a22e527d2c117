/*
 * An ImageButton that plays a bounce animation while pressed. Each constructor calls init, which
 * reads an optional bounceGravity attribute and builds one BounceAnimationImpl. setPressed then
 * forwards every pressed-state change to that helper, after the base class has updated its own
 * state.
 */
package com.dranoto.sdk.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.ImageButton;

import com.dranoto.sdk.R;
import com.dranoto.sdk.util.BounceAnimationImpl;

@SuppressLint("AppCompatCustomView")
public class BounceImageButton extends ImageButton {

  /**
   * Created once in init and used by every setPressed call; it receives the gravity that anchors
   * the bounce.
   */
  private BounceAnimationImpl mBounceAnimationImpl;

  public BounceImageButton(Context context) {
    super(context);
    init(null);
  }

  public BounceImageButton(Context context, AttributeSet attrs) {
    super(context, attrs);
    init(attrs);
  }

  public BounceImageButton(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    init(attrs);
  }

  private void init(AttributeSet attrs) {
    setTextAlignment(TEXT_ALIGNMENT_CENTER);
    int gravity = Gravity.CENTER;
    if (attrs != null) {
      final TypedArray a = getContext().obtainStyledAttributes(attrs,
          R.styleable.BounceImageButton);
      // Without attributes, as from the one-argument constructor, or when bounceGravity is unset,
      // the bounce anchors at Gravity.CENTER.
      gravity = a.getInt(R.styleable.BounceImageButton_bounceGravity, Gravity.CENTER);
      a.recycle();
    }
    mBounceAnimationImpl = new BounceAnimationImpl(gravity);
  }

  @Override public void setPressed(boolean pressed) {
    super.setPressed(pressed);
    mBounceAnimationImpl.setPressed(this, pressed);
  }
}
