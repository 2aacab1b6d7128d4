/*
 * Draws HoleDrawable into a 100x100 bitmap with Robolectric's native graphics. It checks the state
 * colour outside the hole, transparency inside it and how many layers were saved. With a View as
 * callback, the view gets a hardware layer instead of a saved canvas layer.
 */
package com.weltania.forcestop_task;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HoleDrawableTest {
    private final HoleDrawable drawable = new HoleDrawable();
    private final Bitmap bitmap = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);

    private void draw() {
        // Clears pixels left from the previous draw, so each check sees only this one.
        bitmap.eraseColor(0);
        drawable.setBounds(0, 0, 100, 100);
        drawable.draw(new Canvas(bitmap));
    }

    @Test
    public void drawsStateColourAroundHoleInSavedLayer() {
        drawable.setRect(25, 25, 75, 75);
        draw();
        // The corner keeps the default state colour, while the hole's centre is cleared to fully
        // transparent.
        assertEquals(0x80000000, bitmap.getPixel(5, 5));
        assertEquals(0, bitmap.getPixel(50, 50));
        // With no View callback, exactly one layer is saved while drawing.
        assertEquals(1, drawable.saveCount);

        drawable.clearRect();
        draw();
        assertFalse(drawable.hasArea());
        // After clearRect there is no hole, so the centre is filled too.
        assertEquals(0x80000000, bitmap.getPixel(50, 50));
    }

    @Test
    public void viewCallbackGetsHardwareLayer() {
        View view = new View(RuntimeEnvironment.getApplication());
        drawable.setCallback(view);
        draw();
        // A View callback is switched to a hardware layer and no canvas layer is saved.
        assertEquals(View.LAYER_TYPE_HARDWARE, view.getLayerType());
        assertEquals(0, drawable.saveCount);
    }
}
