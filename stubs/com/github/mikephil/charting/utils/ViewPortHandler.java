// Stand-in for MPAndroidChart's ViewPortHandler: the part of the view the plot fills and the
// window of values it shows (left x, top y and their extent).
package com.github.mikephil.charting.utils;

import android.graphics.RectF;

public class ViewPortHandler {
    protected final RectF mContentRect = new RectF();
    float windowLeft = -Float.MAX_VALUE;
    float windowTop = Float.MAX_VALUE;
    float windowWidth = 1f;
    float windowHeight = 1f;
    private float mScaleX = 1f;
    private float mScaleY = 1f;

    public RectF getContentRect() {
        return mContentRect;
    }

    public boolean hasChartDimens() {
        return mContentRect.width() > 0 && mContentRect.height() > 0;
    }

    public float getWindowLeft() {
        return windowLeft;
    }

    public float getWindowTop() {
        return windowTop;
    }

    public float getScaleX() {
        return mScaleX;
    }

    public float getScaleY() {
        return mScaleY;
    }

    /** Shows 1/scale of what was shown before on each axis. */
    public void zoom(float scaleX, float scaleY) {
        // The scale is applied to this handler at once, while the library's zoom(float, float)
        // only returns a matrix and leaves the handler unchanged.
        mScaleX *= scaleX;
        mScaleY *= scaleY;
    }

    /** Places the window's left edge at x and its top edge at y (the chart keeps it in range). */
    public void moveWindow(float x, float y) {
        windowLeft = x;
        windowTop = y;
    }

    /** Sets the window's extent and keeps it inside [xMin, xMax] and [yMin, yMax]. */
    public void setWindow(float width, float height, float xMin, float xMax, float yMin, float yMax) {
        windowWidth = width;
        windowHeight = height;
        windowLeft = Math.max(xMin, Math.min(windowLeft, xMax - width));
        windowTop = Math.min(yMax, Math.max(windowTop, yMin + height));
    }
}
