/*
 * A bouncing, checkable text button that drops rapid repeat clicks. init registers the view as its
 * own click listener, captures the text colours, and builds the bounce helper from bounceGravity.
 * Listeners set from outside are stored and only called from onClick after a 300 ms debounce.
 * setEnabled swaps between the captured colours and a faded version of the default colour.
 */
package com.dranoto.sdk.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.CheckedTextView;

import com.dranoto.sdk.R;
import com.dranoto.sdk.util.BounceAnimationImpl;

@SuppressLint("AppCompatCustomView") public class PangBounceButton extends CheckedTextView
    implements View.OnClickListener {

  private static final String TAG = PangBounceButton.class.getSimpleName();
  /**
   * The minimum gap, in milliseconds, between two clicks that reach the listener.
   */
  private static final long CLICK_THRESHOLDS = 300L;

  private View.OnClickListener mClickListener;
  private BounceAnimationImpl mBounceAnimationImpl;
  private long mClickTime;
  private int defaultTextColor;
  private ColorStateList textColors;

  public PangBounceButton(Context context) {
    super(context);
    init(null);
  }

  public PangBounceButton(Context context, AttributeSet attrs) {
    super(context, attrs);
    init(attrs);
  }

  public PangBounceButton(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    init(attrs);
  }

  private void init(AttributeSet attrs) {
    // The base class holds this view as its only click listener. The overridden setOnClickListener
    // stores outside listeners separately, so every click passes through the debounce in onClick.
    super.setOnClickListener(this);

    int gravity = Gravity.CENTER;
    if (attrs != null) {
      final TypedArray a = getContext().obtainStyledAttributes(attrs,
          R.styleable.PangBounceButton);
      gravity = a.getInt(R.styleable.PangBounceButton_bounceGravity, Gravity.CENTER);
      a.recycle();
    }
    // The colours are captured once, at construction. Re-enabling restores these colours, which
    // replaces any text colour set later.
    textColors = getTextColors();
    defaultTextColor = getTextColors().getDefaultColor();
    setTextAlignment(TEXT_ALIGNMENT_CENTER);
    mBounceAnimationImpl = new BounceAnimationImpl(gravity);
  }

  @Override public void setOnClickListener(@Nullable OnClickListener l) {
    mClickListener = l;
  }

  @Override public void setEnabled(boolean enabled) {
    super.setEnabled(enabled);
    if (enabled) {
      setTextColor(this.textColors);
    } else {
      // The XOR flips the low seven bits of the alpha byte. An opaque colour such as 0xFF000000
      // becomes 0x80000000, roughly half transparent.
      setTextColor(defaultTextColor ^ 0x7f000000);
    }
  }

  @Override public void setPressed(boolean pressed) {
    super.setPressed(pressed);
    mBounceAnimationImpl.setPressed(this, pressed);
  }

  @Override public void onClick(View v) {
    long now = System.currentTimeMillis();
    // Clicks less than 300 ms after the last accepted click are dropped without updating
    // mClickTime. With an accepted click at t=1000, one at 1250 is ignored and one at 1300 is
    // accepted. Since mClickTime starts at 0, the first click always passes.
    if (now - mClickTime < CLICK_THRESHOLDS) return;
    mClickTime = now;

    if (mClickListener != null) {
      mClickListener.onClick(v);
    }
  }
}
