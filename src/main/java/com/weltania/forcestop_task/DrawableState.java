/*
 * Mutable colour shared with BaseDrawable and read on each draw.
 */
package com.weltania.forcestop_task;

public class DrawableState {
    /**
     * ARGB: black with alpha 0x80.
     */
    public int color = 0x80000000;
}
