/*
 * A bouncing button that paints its own close mark: a filled circle with an X drawn across it.
 * init reads the mark width, padding, mark colour and circle colour into two Paints. onLayout
 * recomputes the centre and radius from the view's size. draw paints the circle and mark over
 * whatever the base button draws.
 */
package com.dranoto.sdk.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.annotation.Nullable;
import android.util.AttributeSet;

import com.dranoto.sdk.R;

public class CircleCloseButton extends PangBounceButton {

  private static final String TAG = CircleCloseButton.class.getSimpleName();
  Paint circlePaint;
  Paint markPaint;
  float cx;
  float cy;
  float r;
  float padding;

  public CircleCloseButton(Context context) {
    super(context);
    init(context, null);
  }

  public CircleCloseButton(Context context, @Nullable AttributeSet attrs) {
    super(context, attrs);
    init(context, attrs);
  }

  public CircleCloseButton(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    init(context, attrs);
  }

  private void init(Context context, AttributeSet attrs) {
    circlePaint = new Paint();
    markPaint = new Paint();
    markPaint.setStyle(Paint.Style.STROKE);
    TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.CircleCloseButton);
    // The mark width defaults to 1 pixel, and the mark colour defaults to black. The circle colour
    // defaults to transparent, which leaves only the X visible.
    final float width = array.getDimension(R.styleable.CircleCloseButton_markWidth, 1);
    padding = array.getDimensionPixelOffset(R.styleable.CircleCloseButton_markPadding, 0);
    final int markColor = array.getColor(R.styleable.CircleCloseButton_markColor,
        Color.BLACK);
    final int backgroundColor = array.getColor(R.styleable.CircleCloseButton_backgroundColor,
        Color.TRANSPARENT);
    array.recycle();
    circlePaint.setColor(backgroundColor);
    markPaint.setColor(markColor);
    markPaint.setStrokeWidth(width);
  }

  @Override protected void onLayout(final boolean changed, final int left, final int top,
      final int right, final int bottom) {
    super.onLayout(changed, left, top, right, bottom);
    // The radius is half the shorter side, so the circle always fits. For example, a 100x60 view
    // gives cx=50, cy=30 and r=30.
    cx = (right - left) / 2f;
    cy = (bottom - top) / 2f;
    r = Math.min(cx, cy);
  }

  @Override public void draw(final Canvas canvas) {
    // The circle and mark are drawn after super.draw, so they cover the button's own background
    // and text.
    super.draw(canvas);
    canvas.drawCircle(cx, cy, r, circlePaint);

    // Each line is a diagonal of the circle's bounding square, inset by padding at both ends. With
    // cx=50, cy=30, r=30 and padding=8, the first line runs from (28,8) to (72,52), and the second
    // mirrors it into an X.
    canvas.drawLine(cx - r + padding, cy - r + padding, cx + r - padding, cy + r - padding, markPaint);
    canvas.drawLine(cx + r - padding, cy - r + padding, cx - r + padding, cy + r - padding, markPaint);
  }
}
