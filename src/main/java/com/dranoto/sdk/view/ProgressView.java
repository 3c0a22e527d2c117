/*
 * A full-screen overlay holding a centred, theme-tinted indeterminate ProgressBar. add attaches it
 * as extra content on an activity from the UI thread. remove detaches it from whatever parent
 * holds it. Because the view is clickable, it absorbs touches for the views beneath it while it is
 * attached.
 */
package com.dranoto.sdk.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.PorterDuff;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.dranoto.sdk.R;
import com.dranoto.sdk.theme.PangThemeProvider;

public class ProgressView extends FrameLayout {

  private static final String TAG = ProgressView.class.getSimpleName();

  /**
   * The same MATCH_PARENT parameters are used for every add, so the overlay covers the activity's
   * content area.
   */
  private FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
      ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

  public ProgressView(@NonNull Context context) {
    super(context);
    init();
  }

  public ProgressView(@NonNull Context context, @Nullable AttributeSet attrs) {
    super(context, attrs);
    init();
  }

  public ProgressView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    init();
  }

  private void init() {
    // A fixed id lets other code find the overlay in the activity's view tree.
    setId(R.id.progressView);

    // Consume touches so views underneath are blocked while progress is shown
    setClickable(true);

    Context themeContext =
        new ContextThemeWrapper(getContext(), PangThemeProvider.getTheme());

    // progressBarColor is resolved through the PangThemeProvider theme, and its data is then used
    // as the tint colour.
    TypedValue color = new TypedValue();
    themeContext.getTheme().resolveAttribute(R.attr.progressBarColor, color, true);

    ProgressBar progress = new ProgressBar(getContext());
    // MULTIPLY combines the theme colour with the spinner drawable's own pixels, which tints the
    // spinner while keeping its shape.
    progress.getIndeterminateDrawable()
        .setColorFilter(color.data, PorterDuff.Mode.MULTIPLY);

    addView(progress, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
        ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
  }

  /**
   * The work is posted with runOnUiThread, so add may be called from any thread; remove has no
   * such posting.
   */
  public void add(Activity act) {
    act.runOnUiThread(new Runnable() {
      @Override public void run() {
        // Checked here on the UI thread, so two adds queued from other threads add it once.
        if (getParent() != null) return;
        act.addContentView(ProgressView.this, lp);
      }
    });
  }

  public void remove() {
    // If the overlay is not attached, nothing happens, so calling remove twice is harmless.
    if (getParent() == null) return;
    if (getParent() instanceof ViewGroup) {
      ((ViewGroup) getParent()).removeView(this);
    }
  }
}
