// Stand-in for MPAndroidChart's BubbleDataSet: the entries drawn as bubbles, the largest size
// filling one cell of the chart.
package com.github.mikephil.charting.data;

import java.util.List;

public class BubbleDataSet extends DataSet<BubbleEntry> {
    private boolean mNormalizeSize = true;

    public BubbleDataSet(List<BubbleEntry> yVals, String label) {
        super(yVals, label);
    }

    /** Off, a bubble's size is its share of the cell, not relative to the largest bubble. */
    public void setNormalizeSizeEnabled(boolean normalizeSize) {
        mNormalizeSize = normalizeSize;
    }

    public boolean isNormalizeSizeEnabled() {
        return mNormalizeSize;
    }

    public float getMaxSize() {
        float max = 0f;
        for (BubbleEntry e : mValues) max = Math.max(max, e.getSize());
        return max;
    }
}
