// Stand-in for MPAndroidChart's BubbleData: the bubble data sets of a chart.
package com.github.mikephil.charting.data;

public class BubbleData extends ChartData<BubbleDataSet> {
    public BubbleData() {
        super();
    }
}
