/*
 * A CompoundButton with no background that is made clickable in every constructor, so taps toggle
 * its checked state and any styling must come from its button drawable or text.
 */
package com.dranoto.sdk.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.CompoundButton;

public class PangCheckBox extends CompoundButton {
  public PangCheckBox(Context context) {
    super(context);
    init();
  }

  public PangCheckBox(Context context, AttributeSet attrs) {
    super(context, attrs);
    init();
  }

  public PangCheckBox(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    init();
  }

  private void init() {
    setBackground(null);
    setClickable(true);
  }
}
