/*
 * Draws the BaseDrawable content and then erases a rectangle from it, because the paint uses
 * DST_OUT. Pixels under rect are cleared from what was already drawn. Drawing happens offscreen so
 * the erase hits only this drawable and not what lies beneath it. That is a hardware layer on the
 * host View when the callback is a View, and otherwise a canvas layer saved before drawing and
 * restored after. setRect and its wrappers change the hole and invalidate only when the bounds
 * differ.
 */
package com.weltania.forcestop_task;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.os.Build;
import android.view.View;

/**
 * Drawable that draws everything but cut a hole using a {@link PorterDuffXfermode}.
 */
public class HoleDrawable extends BaseDrawable {
    public final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final RectF rect;
    public int saveCount;

    public HoleDrawable() {
        this(null);
    }

    public HoleDrawable(DrawableState state) {
        // A null state is replaced with a fresh DrawableState, so both constructors leave the base
        // class with a state.
        super(state != null ? state : new DrawableState());
        initPaint();
        rect = new RectF();
    }

    public final void initPaint() {
        paint.setStyle(Paint.Style.FILL_AND_STROKE);
        paint.setColor(Color.WHITE);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
    }

    public final void prepareLayer(Canvas canvas) {
        Callback callback = getCallback();
        if (isView(callback)) {
            View view = (View) callback;
            // The layer type is set once, so later draws find it already hardware and skip the
            // call.
            if (view.getLayerType() != View.LAYER_TYPE_HARDWARE) {
                view.setLayerType(View.LAYER_TYPE_HARDWARE, null);
            }
        } else {
            saveLayer(canvas);
        }
    }

    public boolean hasArea() {
        return !rect.isEmpty();
    }

    /**
     * Comparing first avoids invalidating, and so redrawing, when the same bounds are set again.
     */
    public void setRect(float left, float top, float right, float bottom) {
        if (left != rect.left || top != rect.top
                || right != rect.right || bottom != rect.bottom) {
            rect.set(left, top, right, bottom);
            invalidateSelf();
        }
    }

    public void setBounds(RectF rect) {
        setRect(rect.left, rect.top, rect.right, rect.bottom);
    }

    /**
     * A zero rectangle is empty, so hasArea returns false and draw erases nothing.
     */
    public void clearRect() {
        setRect(0, 0, 0, 0);
    }

    @Override
    public void draw(Canvas canvas) {
        prepareLayer(canvas);

        super.draw(canvas);
        canvas.drawRect(rect, paint);

        restoreLayer(canvas);
    }

    public final void saveLayer(Canvas canvas) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // saveCount is kept so restoreLayer can pop exactly this layer. From Lollipop on, the
            // overload without save flags is used.
            saveCount = canvas.saveLayer(0, 0, canvas.getWidth(), canvas.getHeight(), null);
        } else {
            saveCount = canvas.saveLayer(0, 0, canvas.getWidth(), canvas.getHeight(), null,
                    Canvas.ALL_SAVE_FLAG);
        }
    }

    public final void restoreLayer(Canvas canvas) {
        // Restores only on the branch where prepareLayer called saveLayer. The View branch has
        // nothing to pop.
        if (!isView(getCallback())) {
            canvas.restoreToCount(saveCount);
        }
    }

    public final boolean isView(Callback callback) {
        return callback instanceof View;
    }
}
