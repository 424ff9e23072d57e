/*
 * Paints one fixed gradient, unlike the library, which also moves it.
 */
package com.hanks.htextview.rainbow;

import android.content.Context;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.widget.TextView;

/** Outside code stand-in: a TextView that paints its text with a rainbow gradient. */
public class RainbowTextView extends TextView {

    private static final int[] RAINBOW = {Color.RED, 0xFFFF8800, Color.YELLOW, Color.GREEN, Color.BLUE, 0xFF8800FF};

    public RainbowTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        getPaint().setShader(new LinearGradient(0, 0, Math.max(w, 1), 0, RAINBOW, null, Shader.TileMode.CLAMP));
    }
}
