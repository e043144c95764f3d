// Stand-in for MPAndroidChart's CombinedData: bar and bubble data drawn in one chart, bars first.
package com.github.mikephil.charting.data;

/**
 * Only bar and bubble data are held here, where the library's CombinedData also takes line,
 * scatter and candle data.
 */
public class CombinedData extends ChartData<DataSet<? extends Entry>> {
    private BarData mBarData;
    private BubbleData mBubbleData;

    public void setData(BarData data) {
        mBarData = data;
        notifyDataChanged();
    }

    public void setData(BubbleData data) {
        mBubbleData = data;
        notifyDataChanged();
    }

    public BarData getBarData() {
        return mBarData;
    }

    public BubbleData getBubbleData() {
        return mBubbleData;
    }

    /** Gathers the data sets of the parts, then their range. */
    @Override
    public void notifyDataChanged() {
        if (mDataSets == null) return;
        mDataSets.clear();
        if (mBarData != null) mDataSets.addAll(mBarData.getDataSets());
        if (mBubbleData != null) mDataSets.addAll(mBubbleData.getDataSets());
        super.notifyDataChanged();
    }
}
