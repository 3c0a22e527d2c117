/*
 * A view that rounds off the corners of whatever lies beneath it by painting a coloured mask over
 * its four corners. init reads the mask colour and the radius r. It then builds a 2r x 2r bitmap
 * filled with that colour, with a transparent circle cut out of it. onDraw copies each quarter of
 * that bitmap to the matching corner of the view. The bitmap is recycled on detach and rebuilt on
 * attach.
 */
package com.dranoto.sdk.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import com.dranoto.sdk.R;

public final class RoundCropView extends View {

  private static final String TAG = RoundCropView.class.getSimpleName();
  private Bitmap maskBitmap;
  private Paint paint = new Paint();
  private Rect src;
  private Rect dst;
  private int r;

  public RoundCropView(Context context) {
    super(context);
    init(context, null);
  }

  public RoundCropView(Context context, AttributeSet attrs) {
    super(context, attrs);
    init(context, attrs);
  }

  public RoundCropView(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    init(context, attrs);
  }

  private void init(Context context, AttributeSet attrs) {
    // Without attributes, r stays 0 and src, dst and the mask stay null, so onDraw draws nothing.
    if (attrs == null) return;
    final TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.RoundCropView);
    final int color = a.getColor(R.styleable.RoundCropView_colorFilter, Color.TRANSPARENT);
    r = a.getDimensionPixelOffset(R.styleable.RoundCropView_radius, 0);
    a.recycle();

    paint.setColor(color);
    src = new Rect(0, 0, r, r);
    dst = new Rect(0, 0, r, r);
    initBitmap();
  }

  private void initBitmap() {
    // Without a radius there are no corners to mask.
    if (r > 0 && (maskBitmap == null || maskBitmap.isRecycled())) {
      // For example, r=16 gives a 32x32 bitmap.
      maskBitmap = Bitmap.createBitmap(r * 2, r * 2, Bitmap.Config.ARGB_8888);
      final Canvas canvas = new Canvas(maskBitmap);
      canvas.drawColor(paint.getColor());
      // CLEAR turns the circle's pixels fully transparent, which leaves colour only in the four
      // areas outside the arc. The Xfermode stays on the paint, and later rebuilds only read its
      // colour.
      paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
      canvas.drawCircle(r, r, r, paint);
    }
  }

  @Override protected void onDraw(final Canvas canvas) {
    if (maskBitmap == null) return;
    canvas.drawBitmap(maskBitmap, src, dst, null);

    src.set(0, 0, r, r);
    dst.set(0, 0, r, r);
    canvas.drawBitmap(maskBitmap, src, dst, null);

    // Each quarter of the mask goes to the matching corner of the view. With r=16 and a 100x60
    // view, the top-right source (16,0,32,16) lands at (84,0,100,16).
    src.set(r, 0, r * 2, r);
    dst.set(getWidth() - r, 0, getWidth(), r);
    canvas.drawBitmap(maskBitmap, src, dst, null);

    src.set(0, r, r, r * 2);
    // The bottom-left quarter is pinned to the view's bottom edge, so it follows the current
    // height on every draw.
    dst.set(0, getHeight() - r, r, getHeight());
    canvas.drawBitmap(maskBitmap, src, dst, null);

    src.set(r, r, r * 2, r * 2);
    dst.set(getWidth() - r, getHeight() - r, getWidth(), getHeight());
    canvas.drawBitmap(maskBitmap, src, dst, null);
  }

  @Override protected void onAttachedToWindow() {
    // The mask is rebuilt before attaching completes, because a previous detach may have recycled
    // it.
    initBitmap();
    super.onAttachedToWindow();
  }

  @Override protected void onDetachedFromWindow() {
    if (maskBitmap != null && !maskBitmap.isRecycled()) {
      // The bitmap's memory is released while detached; initBitmap creates a new one on the next
      // attach.
      maskBitmap.recycle();
    }
    super.onDetachedFromWindow();
  }
}
