// Stand-in for MPAndroidChart's MPPointF: a point, here the offset of the icons from their entry
// in dp.
package com.github.mikephil.charting.utils;

public class MPPointF {
    public float x;
    public float y;

    public MPPointF(float x, float y) {
        this.x = x;
        this.y = y;
    }
}
