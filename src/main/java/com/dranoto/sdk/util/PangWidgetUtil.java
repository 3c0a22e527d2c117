/*
 * Builds vertical text shaders from a paint's font metrics, one white-to-gray and one using the
 * same colors at half alpha for disabled text.
 */
package com.dranoto.sdk.util;

import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;

public class PangWidgetUtil {

    public static LinearGradient createFontGradient(Paint.FontMetrics paintFontMetrics)
    {
        // The gradient runs from ascent to descent, shifted so the top line is zero. For example,
        // top -30, ascent -25 and descent 7 give y 5 to 37, solid white through 30% and gray from
        // 80%.
        return new LinearGradient(0, paintFontMetrics.ascent - paintFontMetrics.top, 0, paintFontMetrics.descent - paintFontMetrics.top, new int[]{0xFFFFFFFF, 0xFF8A8A8A,}, new float[]{0.3f, 0.8f}, Shader.TileMode.REPEAT);
    }

    public static LinearGradient createDisableFontGradient(Paint.FontMetrics paintFontMetrics)
    {
        return new LinearGradient(0, paintFontMetrics.ascent - paintFontMetrics.top, 0, paintFontMetrics.descent - paintFontMetrics.top, new int[]{0x7FFFFFFF, 0x7F8A8A8A,}, new float[]{0.3f, 0.8f}, Shader.TileMode.REPEAT);
    }
}
