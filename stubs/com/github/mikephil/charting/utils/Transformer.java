// Stand-in for MPAndroidChart's Transformer: turns values into pixels of the plot through the
// window of the ViewPortHandler.
package com.github.mikephil.charting.utils;

import android.graphics.RectF;

public class Transformer {
    protected final ViewPortHandler mViewPortHandler;

    public Transformer(ViewPortHandler viewPortHandler) {
        mViewPortHandler = viewPortHandler;
    }

    /** pts holds x, y pairs of values; they are replaced by pixels. */
    public void pointValuesToPixel(float[] pts) {
        ViewPortHandler h = mViewPortHandler;
        RectF r = h.mContentRect;
        for (int i = 0; i + 1 < pts.length; i += 2) {
            pts[i] = r.left + (pts[i] - h.windowLeft) / h.windowWidth * r.width();
            pts[i + 1] = r.top + (h.windowTop - pts[i + 1]) / h.windowHeight * r.height();
        }
    }

    /** The size in pixels of one unit of x and of y. */
    public float[] unitSize() {
        RectF r = mViewPortHandler.mContentRect;
        return new float[]{r.width() / mViewPortHandler.windowWidth, r.height() / mViewPortHandler.windowHeight};
    }
}
