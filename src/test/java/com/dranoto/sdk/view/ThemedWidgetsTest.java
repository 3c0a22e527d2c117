/*
 * Checks the SDK widgets that inflate or colour themselves from the theme. These include CsButton
 * in its vertical and row forms, and LoginSelectView built from a button mask, with its icon
 * override, spacing, click forwarding and enabling. It also covers ProgressView being added twice
 * from a worker thread, and the window container's spinner when a hide follows a show at once.
 * Each view is built from an attribute set on a real activity.
 */
package com.dranoto.sdk.view;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dranoto.sdk.R;

import example.FlavourTestRunner;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

/**
 * S24: the widgets that inflate or colour themselves with the SDK theme (PangThemeProvider), and
 * the window container's spinner.
 */
@RunWith(FlavourTestRunner.class)
public class ThemedWidgetsTest {
    @Test
    public void csButtonLoginSelectViewAndProgressView() throws Exception {
        // A real, set-up activity gives the widgets a theme and a content view to attach to.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

        CsButton vertical = new CsButton(activity, Robolectric.buildAttributeSet().addAttribute(android.R.attr.orientation, "vertical")
                .addAttribute(R.attr.icon, "@drawable/ic_naver_logo").addAttribute(R.attr.text, "Help").build());
        assertEquals("Help", ((TextView) vertical.findViewById(R.id.text)).getText().toString());
        assertEquals(R.drawable.ic_naver_logo, icon(vertical));
        assertNull(vertical.getBackground());
        CsButton row = new CsButton(activity, Robolectric.buildAttributeSet().addAttribute(R.attr.text, "Rules").build());
        assertEquals(R.drawable.button_bg_light, shadowOf(row.getBackground()).getCreatedFromResId());
        assertEquals("Rules", ((TextView) row.findViewById(R.id.text)).getText().toString());

        LoginSelectView login = new LoginSelectView(activity, Robolectric.buildAttributeSet()
                .addAttribute(android.R.attr.orientation, "vertical").addAttribute(android.R.attr.dividerPadding, "8px")
                .addAttribute(R.attr.google, "@drawable/ic_facebook_logo").build());
        // The mask 5|8 (13) yields exactly two buttons, Google and then Naver.
        login.setButtons(5 | 8);
        assertEquals(2, login.getChildCount());
        View google = login.getChildAt(0);
        View naver = login.getChildAt(1);
        assertEquals(R.id.loginGoogle, google.getId());
        // The google attribute replaces the Google button's default icon, here with the Facebook
        // logo.
        assertEquals(R.drawable.ic_facebook_logo, icon(google));
        assertEquals(R.id.loginNaver, naver.getId());
        assertEquals(R.drawable.ic_naver_logo, icon(naver));
        assertEquals(activity.getString(R.string.naver_login), ((TextView) naver.findViewById(R.id.text)).getText().toString());
        // The 8px dividerPadding becomes the second button's top margin.
        assertEquals(8, ((LinearLayout.LayoutParams) naver.getLayoutParams()).topMargin);
        int[] clicked = {0};
        login.setOnClickListener(v -> clicked[0] = v.getId());
        // A click on a child is reported to the view's own listener, with the child's id.
        naver.performClick();
        assertEquals(R.id.loginNaver, clicked[0]);
        login.setEnabled(false);
        // Disabling the view disables every child button.
        assertFalse(google.isEnabled() || naver.isEnabled());

        ProgressView progress = new ProgressView(activity, Robolectric.buildAttributeSet().build());
        assertTrue(progress.getChildAt(0) instanceof ProgressBar);
        // Two adds from a worker thread take effect only after the main looper is idled, and they
        // must leave a single view.
        Thread twice = new Thread(() -> {
            progress.add(activity);
            progress.add(activity);
        });
        twice.start();
        twice.join();
        shadowOf(getMainLooper()).idle();
        assertSame(progress, activity.findViewById(R.id.progressView));
        assertTrue("blocks touches below", progress.isClickable());
        ViewGroup content = activity.findViewById(android.R.id.content);
        // The content view holds just the one ProgressView, not two.
        assertEquals(1, content.getChildCount());
        progress.remove();
        assertNull(activity.findViewById(R.id.progressView));

        // the window container's spinner, hidden at once after it was asked for
        WindowContainerLayout container = WindowContainerLayout.getInstance(activity);
        container.showProgress();
        container.hideProgress();
        shadowOf(getMainLooper()).idle();
        // The show and hide are both still pending; after idling, the hide wins and the spinner
        // ends GONE.
        assertEquals(View.GONE, container.getChildAt(0).getVisibility());
    }

    /**
     * Returns the resource id that the button's icon drawable was created from.
     */
    private static int icon(View button) {
        return shadowOf(((ImageView) button.findViewById(R.id.icon)).getDrawable()).getCreatedFromResId();
    }
}
