/*
 * Fills the drawable's bounds with one colour read from a shared DrawableState. The state colour's
 * own alpha is scaled by the drawable's alpha. Each setter stores its value and calls
 * invalidateSelf so the host redraws.
 */
package com.weltania.forcestop_task;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;

public class BaseDrawable extends Drawable {
    /**
     * Kept by reference, so a change to its color shows on the next draw without a new drawable.
     */
    public final DrawableState state;
    public final Paint fillPaint = new Paint();
    public int alpha = 255;

    public BaseDrawable(DrawableState state) {
        this.state = state;
    }

    @Override
    public void draw(Canvas canvas) {
        // setColor also replaces the paint's alpha, so it must run before setAlpha.
        fillPaint.setColor(state.color);
        // Multiplies the two alphas: a state alpha of 128 with setAlpha(128) draws at 128*128/255
        // = 64.
        fillPaint.setAlpha(Color.alpha(state.color) * alpha / 255);
        canvas.drawRect(getBounds(), fillPaint);
    }

    @Override
    public void setAlpha(int alpha) {
        this.alpha = alpha;
        invalidateSelf();
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        fillPaint.setColorFilter(colorFilter);
        invalidateSelf();
    }

    @Override
    public int getOpacity() {
        // Reported as translucent whatever the colour or alpha.
        return PixelFormat.TRANSLUCENT;
    }
}
