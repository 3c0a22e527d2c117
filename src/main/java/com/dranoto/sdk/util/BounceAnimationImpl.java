/*
 * Gives a view pressed-state feedback. Pressing shrinks it to 95% in 100 ms and holds that size.
 * Releasing springs it back with a bounce over 200 ms. Both animations scale around a pivot chosen
 * from a Gravity value.
 */
package com.dranoto.sdk.util;

import android.view.Gravity;
import android.view.View;
import android.view.animation.BounceInterpolator;
import android.view.animation.ScaleAnimation;

public class BounceAnimationImpl {

    private ScaleAnimation downAnim;            // 버튼 눌렀을 때 내려가는 애니매이션
    private ScaleAnimation upAnim;              // 버튼 내려갔다가 올라오는 애니매이션

    public BounceAnimationImpl(int gravity) {
        // Pivot values are fractions of the view's own size: TOP or LEFT gives 0, BOTTOM or RIGHT
        // gives 1, and anything else the centre. Gravity.BOTTOM | Gravity.RIGHT therefore scales
        // toward the lower-right corner.
        float py = ((gravity & Gravity.TOP) == Gravity.TOP) ? 0 :
                (((gravity & Gravity.BOTTOM) == Gravity.BOTTOM) ? 1.0f : 0.5f);
        float px = ((gravity & Gravity.LEFT) == Gravity.LEFT) ? 0 :
                (((gravity & Gravity.RIGHT) == Gravity.RIGHT) ? 1.0f : 0.5f);

        downAnim = new ScaleAnimation(1f, 0.95f, 1f, 0.95f, ScaleAnimation.RELATIVE_TO_SELF, px,
                ScaleAnimation.RELATIVE_TO_SELF, py);
        downAnim.setDuration(100);
        downAnim.setFillAfter(true);

        upAnim = new ScaleAnimation(0.95f, 1f, 0.95f, 1f, ScaleAnimation.RELATIVE_TO_SELF, px,
                ScaleAnimation.RELATIVE_TO_SELF, py);
        upAnim.setDuration(200);
        upAnim.setInterpolator(new BounceInterpolator());
    }

    public void setPressed(View view, boolean pressed) {
        view.startAnimation(pressed ? downAnim : upAnim);
    }
}
