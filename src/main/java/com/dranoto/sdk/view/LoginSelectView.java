/*
 * A LinearLayout that builds one login button per provider chosen by a bit mask. init fixes the
 * button layout by orientation and reads optional icon overrides. setButtons turns each set bit
 * into an inflated, themed button with its own id, icon and label. The first button sits flush,
 * and each later one is offset by the divider padding. The click listener and enabled state are
 * pushed to the children that exist when they are set.
 */
package com.dranoto.sdk.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dranoto.sdk.R;
import com.dranoto.sdk.login.LoginManager;
import com.dranoto.sdk.theme.PangThemeProvider;

public class LoginSelectView extends LinearLayout {

  private static final String TAG = LoginSelectView.class.getSimpleName();

  private int mIconGoogle;
  private int mIconFacebook;
  private int mIconNaver;
  /**
   * The layout is chosen once in init from the orientation at construction time; a later
   * orientation change does not alter it.
   */
  private int mButtonLayoutRes;

  private LinearLayout.LayoutParams mButtonLayoutParam;

  public LoginSelectView(Context context) {
    super(context);
    init(context, null);
  }

  public LoginSelectView(Context context, AttributeSet attrs) {
    super(context, attrs);
    init(context, attrs);
  }

  public LoginSelectView(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    init(context, attrs);
  }

  /**
   * If there are no attributes, as with the one-argument constructor, the three icon fields stay 0
   * rather than taking the drawable defaults.
   */
  private void init(Context context, AttributeSet attrs) {
    if (getOrientation() == VERTICAL) {
      mButtonLayoutRes = R.layout.login_button_v;
    } else {
      mButtonLayoutRes = R.layout.login_button_h;
    }
    if (attrs != null) {
      TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.LoginSelectView);
      mIconGoogle = a.getResourceId(R.styleable.LoginSelectView_google, R.drawable.ic_google_login);
      mIconFacebook =
          a.getResourceId(R.styleable.LoginSelectView_facebook, R.drawable.ic_facebook_logo);
      mIconNaver = a.getResourceId(R.styleable.LoginSelectView_naver, R.drawable.ic_naver_logo);
      a.recycle();
    }
  }

  /**
   * Bits are visited in the fixed order 1, 2 and 4, so buttons always appear in that order. For
   * example, buttons=5 adds Google and then Naver. Bits above 4 are ignored. Each call appends to
   * any buttons already present.
   */
  public void setButtons(int buttons) {
    // buttons is a bit mask: 1 = Google, 2 = Facebook, 4 = Naver
    for (int i = 1; i <= 4; i = i << 1) {
      // The masked value is 0, 1, 2 or 4. getButton matches it against LoginManager's GOOGLE,
      // FACE_BOOK and NAVER constants, so those constants must equal the bit values.
      addButton(buttons & i);
    }
  }

  private void addButton(int button) {
    if (button == 0) return;

    View child = getButton(button);

    addView(child);
    // The margin goes on every button except the first: it becomes the top margin in a vertical
    // layout and the left margin otherwise. This spaces each button from the one before it.
    if (getChildCount() > 1) {
      final LayoutParams layoutParams = (LayoutParams) child.getLayoutParams();
      if (getOrientation() == VERTICAL) {
        layoutParams.topMargin = getDividerPadding();
      } else {
        layoutParams.leftMargin = getDividerPadding();
      }
    }
  }

  private View getButton(int button) {
    // The layout is inflated with a null root, so the root's XML layout_ attributes are not
    // applied; addView then gives the button default LinearLayout parameters.
    View child =
        inflate(new ContextThemeWrapper(getContext(), PangThemeProvider.getTheme()),
            mButtonLayoutRes, null);
    TextView textView = (TextView) child.findViewById(R.id.text);
    ImageView imageView = (ImageView) child.findViewById(R.id.icon);
    // A value that matches no case returns the inflated layout without an id, icon or label set.
    switch (button) {
      case LoginManager.GOOGLE:
        child.setId(R.id.loginGoogle);
        imageView.setImageResource(mIconGoogle);
        textView.setText(R.string.google_login);
        break;
      case LoginManager.FACE_BOOK:
        child.setId(R.id.loginFaceBook);
        imageView.setImageResource(mIconFacebook);
        textView.setText(R.string.facebook_login);
        break;
      case LoginManager.NAVER:
        child.setId(R.id.loginNaver);
        imageView.setImageResource(mIconNaver);
        textView.setText(R.string.naver_login);
        break;
    }
    return child;
  }

  /**
   * The listener goes on each child and not on this layout. Only buttons added before this call
   * receive it, so setButtons must run first.
   */
  @Override public void setOnClickListener(@Nullable OnClickListener l) {
    for (int i = 0; i < getChildCount(); i++) {
      getChildAt(i).setOnClickListener(l);
    }
  }

  @Override public void setEnabled(boolean enabled) {
    super.setEnabled(enabled);
    final int childCount = getChildCount();
    for (int i = 0; i < childCount; i++) {
      View view = getChildAt(i);
      if (view != null) {
        view.setEnabled(enabled);
      }
    }
  }
}
