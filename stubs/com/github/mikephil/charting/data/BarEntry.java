// Stand-in for MPAndroidChart's BarEntry: the height of one bar at an x position.
package com.github.mikephil.charting.data;

public class BarEntry extends Entry {
    public BarEntry(float x, float y) {
        super(x, y);
    }
}
