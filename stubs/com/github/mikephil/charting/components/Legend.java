// Stand-in for MPAndroidChart's Legend: the chart lists its data sets and these extra entries
// below the plot when the legend is enabled.
package com.github.mikephil.charting.components;

public class Legend extends ComponentBase {
    public enum LegendForm { NONE, EMPTY, DEFAULT, SQUARE, CIRCLE, LINE }

    private LegendEntry[] mExtraEntries = new LegendEntry[0];
    private boolean mDrawInside = false;

    public void setExtra(LegendEntry[] entries) {
        mExtraEntries = entries;
    }

    public LegendEntry[] getExtraEntries() {
        return mExtraEntries;
    }

    public void setDrawInside(boolean drawInside) {
        mDrawInside = drawInside;
    }

    public boolean isDrawInsideEnabled() {
        return mDrawInside;
    }
}
