/*
 * Checks four groups of widgets. The bounce widgets shrink towards their bounceGravity when
 * pressed and spring back when released. The bounce button drops a quick second click and dims
 * when disabled. The close button and the round crop view are checked pixel by pixel on real
 * bitmaps. The floating button drags inside its parent and clicks on a tap. Views are built from
 * attribute sets, as a layout inflater builds them.
 */
package com.dranoto.sdk.view;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Transformation;
import android.widget.FrameLayout;

import com.dranoto.sdk.R;

import example.FlavourTestRunner;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/** S24: widgets that touch no SDK singleton, built as a layout inflater builds them. */
@RunWith(FlavourTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WidgetsTest {
    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Takes pairs of attribute id and value; an odd count throws when pairs[i + 1] is read, and a
     * wrong type fails the casts.
     */
    private static AttributeSet attrs(Object... pairs) {
        org.robolectric.android.AttributeSetBuilder builder = Robolectric.buildAttributeSet();
        for (int i = 0; i < pairs.length; i += 2) builder.addAttribute((Integer) pairs[i], (String) pairs[i + 1]);
        return builder.build();
    }

    /** Where the view's top-right corner ends up when its running animation is over. */
    private static float[] topRightAfterAnimation(View view) {
        Transformation t = new Transformation();
        // Sets up the animation for a 100x100 view in a 100x100 parent.
        view.getAnimation().initialize(100, 100, 100, 100);
        view.getAnimation().getTransformation(0, t);
        // Asking at 10000 ms, well past the end, yields the animation's final transform.
        view.getAnimation().getTransformation(10000, t);
        // The view's top-right corner.
        float[] point = {100, 0};
        t.getMatrix().mapPoints(point);
        return point;
    }

    @Test
    public void pressShrinksTowardsBounceGravityAndReleaseBouncesBack() {
        // The first three shrink towards the bottom-left; the last has no bounceGravity and
        // shrinks towards its centre.
        View[] views = {new PangBounceButton(context, attrs(R.attr.bounceGravity, "bottom|left")),
                new BounceImageButton(context, attrs(R.attr.bounceGravity, "bottom|left")),
                new BounceLinearLayout(context, attrs(R.attr.bounceGravity, "bottom|left")),
                new BounceLinearLayout(context, attrs())};
        for (View view : views) {
            view.setPressed(true);
            float[] pressed = topRightAfterAnimation(view);
            boolean centre = view == views[3];
            // Both values match a scale of 0.95. About the bottom-left pivot (0,100), the corner
            // goes to x = 95, y = 100 − 100·0.95 = 5. About the centre (50,50), it goes to 50 +
            // 50·0.95 = 97.5 and 50 − 50·0.95 = 2.5.
            assertEquals(centre ? 97.5f : 95f, pressed[0], 0.01f);
            assertEquals(centre ? 2.5f : 5f, pressed[1], 0.01f);
            view.setPressed(false);
            // Releasing returns the corner to where it started.
            assertArrayEquals(new float[] {100, 0}, topRightAfterAnimation(view), 0.01f);
        }
    }

    @Test
    public void bounceButtonDropsQuickSecondClickAndDimsWhenDisabled() throws Exception {
        PangBounceButton button = new PangBounceButton(context, attrs(android.R.attr.textColor, "#FF112233"));
        int[] clicks = {0};
        button.setOnClickListener(v -> clicks[0]++);
        button.performClick();
        button.performClick();
        // The immediate second click is dropped.
        assertEquals(1, clicks[0]);
        // Waiting 310 ms lets the next click through.
        Thread.sleep(310);
        button.performClick();
        assertEquals(2, clicks[0]);
        button.setEnabled(false);
        // Disabling keeps the 112233 colour but drops the alpha from FF to 80.
        assertEquals(0x80112233, button.getCurrentTextColor());
        button.setEnabled(true);
        assertEquals(0xFF112233, button.getCurrentTextColor());
    }

    /**
     * Measures and lays out at an exact size, then draws into an ARGB bitmap; NATIVE graphics mode
     * makes the pixels real.
     */
    private static Bitmap draw(View view, int width, int height) {
        view.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, width, height);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    @Test
    public void circleCloseButtonDrawsCrossOnCircle() {
        Bitmap b = draw(new CircleCloseButton(context, attrs(R.attr.backgroundColor, "#FF00FF00",
                R.attr.markColor, "#FFFF0000", R.attr.markWidth, "4px", R.attr.markPadding, "10px")), 60, 60);
        // The centre lies on both strokes of the cross.
        assertEquals(Color.RED, b.getPixel(30, 30));
        // (15,45) lies on the other diagonal, where x + y = 60.
        assertEquals(Color.RED, b.getPixel(15, 45));
        // (30,8) is 22 px from the centre, inside the 30 px circle but off both strokes, so it is
        // green.
        assertEquals(Color.GREEN, b.getPixel(30, 8));
        // (1,1) is about 41 px from the centre, outside the circle, so it stays transparent.
        assertEquals(Color.TRANSPARENT, b.getPixel(1, 1));
    }

    @Test
    public void roundCropViewPaintsOnlyTheCorners() {
        Bitmap b = draw(new RoundCropView(context, attrs(R.attr.radius, "10px", R.attr.colorFilter, "#FFFFFFFF")), 100, 50);
        for (int[] corner : new int[][] {{0, 0}, {99, 0}, {0, 49}, {99, 49}}) {
            // Each corner pixel lies outside the 10 px rounded outline, so it is painted white.
            assertEquals(Color.WHITE, b.getPixel(corner[0], corner[1]));
        }
        // (6,6) is about 5.7 px from the arc centre (10,10), inside the rounding, so it is left
        // clear.
        assertEquals(Color.TRANSPARENT, b.getPixel(6, 6));
        assertEquals(Color.TRANSPARENT, b.getPixel(50, 25));
        // Past the first 10 px, the top edge is straight, so (15,1) is not painted.
        assertEquals(Color.TRANSPARENT, b.getPixel(15, 1));

        // made in code, with no radius: nothing to mask, on the screen or drawn
        RoundCropView plain = new RoundCropView(context);
        Robolectric.buildActivity(Activity.class).setup().get().setContentView(plain);
        shadowOf(getMainLooper()).idle();
        assertTrue(plain.isAttachedToWindow());
        // Built with the context alone and given no radius, it paints nothing, even once it is
        // attached.
        assertEquals(Color.TRANSPARENT, draw(plain, 10, 10).getPixel(0, 0));
    }

    @Test
    public void floatingButtonDragsWithinParentAndClicksOnTap() {
        FrameLayout parent = new FrameLayout(context);
        MovableFloatingActionButton fab = new MovableFloatingActionButton(context, attrs());
        FrameLayout.LayoutParams at = new FrameLayout.LayoutParams(50, 50);
        at.leftMargin = 100;
        at.topMargin = 100;
        parent.addView(fab, at);
        // Lays out the 200x200 parent, with the 50x50 button at (100,100).
        draw(parent, 200, 200);
        int[] clicks = {0};
        fab.setOnClickListener(v -> clicks[0]++);
        touch(fab, MotionEvent.ACTION_DOWN, 110, 110);
        touch(fab, MotionEvent.ACTION_MOVE, 40, 300);
        touch(fab, MotionEvent.ACTION_UP, 40, 300);
        // The drag moves 70 left and 190 down, so x = 100 − 70 = 30. The y value would be 100 +
        // 190 = 290, but it is held at 200 − 50 = 150 to keep the button inside the parent.
        assertEquals(30f, fab.getX(), 0.01f);
        assertEquals(150f, fab.getY(), 0.01f);
        // A drag is not a click.
        assertEquals(0, clicks[0]);
        touch(fab, MotionEvent.ACTION_DOWN, 170, 70);
        touch(fab, MotionEvent.ACTION_UP, 175, 74);
        // A press and release only 5 and 4 px apart count as a tap and click once.
        assertEquals(1, clicks[0]);
    }

    private static void touch(View view, int action, float x, float y) {
        // The event's down time and event time are both 0, and its meta state is 0.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
    }
}
