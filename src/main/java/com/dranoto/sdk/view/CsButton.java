/*
 * A labelled icon button that inflates its own content. When attributes are present, init chooses
 * a layout by orientation: horizontal uses the light layout plus a background drawable, and
 * vertical uses the plain layout. It then fills the inflated icon and text views from the icon and
 * text attributes. The one-argument constructor skips init, so that button has no inflated
 * content.
 */
package com.dranoto.sdk.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.TextView;

import com.dranoto.sdk.R;
import com.dranoto.sdk.theme.PangThemeProvider;

public class CsButton extends BounceLinearLayout {

  private static final String TAG = CsButton.class.getSimpleName();

  public CsButton(Context context) {
    super(context);
  }

  public CsButton(Context context, AttributeSet attrs) {
    super(context, attrs);
    init(context, attrs);
  }

  public CsButton(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    init(context, attrs);
  }

  private void init(Context context, AttributeSet attrs) {
    if (attrs != null) {
      // The rest of init uses a context wrapped in the theme from PangThemeProvider, so the
      // inflated views and the styled attributes resolve against that theme.
      context = new ContextThemeWrapper(context, PangThemeProvider.getTheme());
      // The orientation is already set at this point, because the LinearLayout constructor reads
      // it from the same attributes before init runs.
      if (getOrientation() == HORIZONTAL) {
        setGravity(Gravity.CENTER_VERTICAL);
        LayoutInflater.from(context).inflate(R.layout.cs_button_light, this);
        setBackgroundResource(R.drawable.button_bg_light);
      } else {
        setGravity(Gravity.CENTER_HORIZONTAL);
        LayoutInflater.from(context).inflate(R.layout.cs_button, this);
      }

      final TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CsButton);
      final int iconAttr = a.getResourceId(R.styleable.CsButton_icon, 0);
      final String label = a.getString(R.styleable.CsButton_text);
      a.recycle();

      // Both layouts must contain views with the ids icon and text, because the results are cast
      // and used without null checks.
      ImageView iconView = (ImageView) findViewById(R.id.icon);
      TextView textView = (TextView) findViewById(R.id.text);

      iconView.setImageResource(iconAttr);
      textView.setText(label);
    }
  }
}
