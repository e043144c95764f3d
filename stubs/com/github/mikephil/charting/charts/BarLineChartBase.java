// Stand-in for MPAndroidChart's BarLineChartBase: a plain chart view with a left and a right y
// axis and a window of values that the app limits and moves and the user drags. It draws simply:
// a bar per bar entry, a circle per bubble (its area following the size) with its label and icon,
// the axis labels, grid and limit lines, the legend and the description.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.LegendEntry;
import com.github.mikephil.charting.components.LimitLine;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.BubbleDataSet;
import com.github.mikephil.charting.data.BubbleEntry;
import com.github.mikephil.charting.data.ChartData;
import com.github.mikephil.charting.data.CombinedData;
import com.github.mikephil.charting.data.DataSet;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.jobs.MoveViewJob;
import com.github.mikephil.charting.utils.Transformer;
import com.github.mikephil.charting.utils.ViewPortHandler;

public abstract class BarLineChartBase<T extends ChartData<? extends DataSet<? extends Entry>>> extends Chart<T> {
    protected YAxis mAxisLeft = new YAxis(YAxis.AxisDependency.LEFT);
    protected YAxis mAxisRight = new YAxis(YAxis.AxisDependency.RIGHT);
    protected Transformer mLeftAxisTransformer = new Transformer(mViewPortHandler);
    protected boolean mDrawBorders = false;
    private final float[] visibleX = {0f, Float.MAX_VALUE};
    private final float[] visibleY = {0f, Float.MAX_VALUE};
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mBorderPaint = new Paint();
    private final float dp = getResources().getDisplayMetrics().density;
    private float lastX, lastY, downX, downY;

    public BarLineChartBase(Context context) {
        this(context, null);
    }

    public BarLineChartBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        mBorderPaint.setStyle(Paint.Style.STROKE);
        mBorderPaint.setColor(Color.BLACK);
    }

    public YAxis getAxisLeft() {
        return mAxisLeft;
    }

    public YAxis getAxisRight() {
        return mAxisRight;
    }

    /**
     * Returns the left-axis transformer whatever axis is asked for, unlike MPAndroidChart, which
     * gives the right axis a transformer of its own.
     */
    public Transformer getTransformer(YAxis.AxisDependency which) {
        return mLeftAxisTransformer;
    }

    public void setDrawBorders(boolean enabled) {
        mDrawBorders = enabled;
    }

    public void setBorderColor(int color) {
        mBorderPaint.setColor(color);
    }

    public void setVisibleXRangeMaximum(float maxXRange) {
        visibleX[1] = maxXRange;
    }

    public void setVisibleXRangeMinimum(float minXRange) {
        visibleX[0] = minXRange;
    }

    /**
     * The axis argument is ignored and the limit is measured on the left axis, while
     * MPAndroidChart uses the range of the axis it is given.
     */
    public void setVisibleYRangeMaximum(float maxYRange, YAxis.AxisDependency axis) {
        visibleY[1] = maxYRange;
    }

    public void setVisibleYRangeMinimum(float minYRange, YAxis.AxisDependency axis) {
        visibleY[0] = minYRange;
    }

    /** Moves the window's left edge to xValue and centres it on yValue. */
    public void moveViewTo(float xValue, float yValue, YAxis.AxisDependency axis) {
        prepareWindow();
        float yInView = mViewPortHandler.getWindowTop() - windowBottom();
        addViewportJob(MoveViewJob.getInstance(mViewPortHandler, xValue, yValue + yInView / 2f, getTransformer(axis), this));
    }

    /** Moves the window's left edge to xValue. */
    public void moveViewToX(float xValue) {
        addViewportJob(MoveViewJob.getInstance(mViewPortHandler, xValue, mViewPortHandler.getWindowTop(),
                getTransformer(YAxis.AxisDependency.LEFT), this));
    }

    private float windowBottom() {
        return mViewPortHandler.getWindowTop() - extent(mAxisLeft, visibleY, mViewPortHandler.getScaleY());
    }

    /** The shown extent of an axis: its range zoomed, kept within the visible limits and the range. */
    private static float extent(AxisBase axis, float[] limits, float scale) {
        float range = axis.getAxisMaximum() - axis.getAxisMinimum();
        return Math.min(range, Math.max(limits[0], Math.min(limits[1], range / scale)));
    }

    /** Fits the axes to the data and the window to the axes and the view. */
    protected void prepareWindow() {
        if (mData != null && mData.getEntryCount() > 0) {
            mXAxis.calculate(mData.getXMin(), mData.getXMax());
            mAxisLeft.calculate(Math.min(0f, mData.getYMin()), mData.getYMax());
        }
        XAxis.XAxisPosition pos = mXAxis.getPosition();
        boolean top = pos == XAxis.XAxisPosition.TOP || pos == XAxis.XAxisPosition.BOTH_SIDED;
        mViewPortHandler.getContentRect().set(48 * dp, (top ? 40 : 16) * dp, getWidth() - 16 * dp, getHeight() - (top ? 32 : 56) * dp);
        mViewPortHandler.setWindow(extent(mXAxis, visibleX, mViewPortHandler.getScaleX()),
                extent(mAxisLeft, visibleY, mViewPortHandler.getScaleY()),
                mXAxis.getAxisMinimum(), mXAxis.getAxisMaximum(), mAxisLeft.getAxisMinimum(), mAxisLeft.getAxisMaximum());
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mData == null || mData.getEntryCount() == 0) return;
        prepareWindow();
        RectF r = mViewPortHandler.getContentRect();
        if (mDrawBorders) canvas.drawRect(r, mBorderPaint);
        drawAxis(canvas, mXAxis, true);
        // Only the x axis and the left axis are drawn; the right axis never is, unlike
        // MPAndroidChart, which draws it when enabled.
        if (mAxisLeft.isEnabled()) drawAxis(canvas, mAxisLeft, false);
        if (mAxisLeft.isDrawLimitLinesBehindDataEnabled()) drawLimitLines(canvas);
        canvas.save();
        canvas.clipRect(r);
        for (DataSet<? extends Entry> set : mData.getDataSets()) {
            for (Entry e : set.getValues()) drawEntry(canvas, set, e);
        }
        canvas.restore();
        if (!mAxisLeft.isDrawLimitLinesBehindDataEnabled()) drawLimitLines(canvas);
        drawLegendAndDescription(canvas);
    }

    private void drawAxis(Canvas canvas, AxisBase axis, boolean isX) {
        if (!axis.isEnabled()) return;
        RectF r = mViewPortHandler.getContentRect();
        float from = isX ? mViewPortHandler.getWindowLeft() : windowBottom();
        float to = isX ? from + extent(mXAxis, visibleX, mViewPortHandler.getScaleX()) : mViewPortHandler.getWindowTop();
        float step = axis.isGranularityEnabled() ? axis.getGranularity() : (to - from) / (axis.getLabelCount() - 1);
        if (step <= 0) return;
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setTextSize(axis.getTextSize());
        mPaint.setTextAlign(isX ? Paint.Align.CENTER : Paint.Align.RIGHT);
        boolean top = isX && mXAxis.getPosition() == XAxis.XAxisPosition.TOP;
        for (float v = (float) Math.ceil(from / step) * step; v <= to + step / 1000f; v += step) {
            float[] p = {isX ? v : 0f, isX ? 0f : v};
            mLeftAxisTransformer.pointValuesToPixel(p);
            mPaint.setColor(axis.getGridColor());
            if (axis.isDrawGridLinesEnabled()) {
                if (isX) canvas.drawLine(p[0], r.top, p[0], r.bottom, mPaint);
                else canvas.drawLine(r.left, p[1], r.right, p[1], mPaint);
            }
            if (!axis.isDrawLabelsEnabled()) continue;
            mPaint.setColor(axis.getTextColor());
            String label = axis.getValueFormatter().getAxisLabel(v, axis);
            float x = isX ? p[0] : r.left - 4 * dp;
            float y = isX ? (top ? r.top - 6 * dp : r.bottom + axis.getTextSize() + 4 * dp) : p[1];
            canvas.save();
            if (isX) canvas.rotate(mXAxis.getLabelRotationAngle(), x, y);
            canvas.drawText(label, x, y, mPaint);
            canvas.restore();
        }
    }

    /**
     * Only the left axis's limit lines are drawn, unlike MPAndroidChart, which also draws those of
     * the x axis and the right axis.
     */
    private void drawLimitLines(Canvas canvas) {
        RectF r = mViewPortHandler.getContentRect();
        for (LimitLine l : mAxisLeft.getLimitLines()) {
            float[] p = {0f, l.getLimit()};
            mLeftAxisTransformer.pointValuesToPixel(p);
            mPaint.setColor(l.getLineColor());
            mPaint.setPathEffect(l.getDashPathEffect());
            mPaint.setStrokeWidth(l.getLineWidth() * dp);
            canvas.drawLine(r.left, p[1], r.right, p[1], mPaint);
            mPaint.setPathEffect(null);
            if (l.getLabel() == null) continue;
            mPaint.setColor(l.getTextColor());
            mPaint.setTextSize(l.getTextSize());
            boolean below = l.getLabelPosition() == LimitLine.LimitLabelPosition.RIGHT_BOTTOM
                    || l.getLabelPosition() == LimitLine.LimitLabelPosition.LEFT_BOTTOM;
            boolean left = l.getLabelPosition().name().startsWith("LEFT");
            mPaint.setTextAlign(left ? Paint.Align.LEFT : Paint.Align.RIGHT);
            canvas.drawText(l.getLabel(), left ? r.left : r.right, p[1] + (below ? l.getTextSize() : -2 * dp), mPaint);
        }
    }

    private void drawEntry(Canvas canvas, DataSet<? extends Entry> set, Entry e) {
        float[] p = {e.getX(), e.getY()};
        mLeftAxisTransformer.pointValuesToPixel(p);
        float[] unit = mLeftAxisTransformer.unitSize();
        mPaint.setColor(set.getColor());
        mPaint.setStyle(Paint.Style.FILL);
        String label = null;
        if (set instanceof BarDataSet) {
            float half = barWidth() * unit[0] / 2f;
            float[] base = {0f, 0f};
            mLeftAxisTransformer.pointValuesToPixel(base);
            canvas.drawRect(p[0] - half, Math.min(p[1], base[1]), p[0] + half, Math.max(p[1], base[1]), mPaint);
            label = set.getValueFormatter().getBarLabel((BarEntry) e);
        } else if (set instanceof BubbleDataSet) {
            float max = ((BubbleDataSet) set).getMaxSize();
            float size = ((BubbleEntry) e).getSize();
            float factor = !((BubbleDataSet) set).isNormalizeSizeEnabled() ? size : max <= 0 ? 0 : (float) Math.sqrt(size / max);
            float radius = Math.min(unit[0], unit[1]) / 2f * factor;
            canvas.drawCircle(p[0], p[1], radius, mPaint);
            label = set.getValueFormatter().getBubbleLabel((BubbleEntry) e);
        }
        if (label != null && set.isDrawValuesEnabled() && mData.getEntryCount() < mMaxVisibleCount) {
            mPaint.setColor(set.getValueTextColor());
            mPaint.setTextSize(set.getValueTextSize());
            mPaint.setTextAlign(Paint.Align.CENTER);
            canvas.drawText(label, p[0], p[1] + set.getValueTextSize() / 3f, mPaint);
        }
        Drawable icon = e.getIcon();
        if (icon != null && set.isDrawIconsEnabled()) {
            int x = (int) (p[0] + set.getIconsOffset().x * dp);
            int y = (int) (p[1] + set.getIconsOffset().y * dp);
            int w = icon.getIntrinsicWidth() / 2;
            int h = icon.getIntrinsicHeight() / 2;
            icon.setBounds(x - w, y - h, x + w, y + h);
            icon.draw(canvas);
        }
    }

    private float barWidth() {
        if (mData instanceof BarData) return ((BarData) mData).getBarWidth();
        if (mData instanceof CombinedData && ((CombinedData) mData).getBarData() != null) {
            return ((CombinedData) mData).getBarData().getBarWidth();
        }
        return 0.85f;
    }

    private void drawLegendAndDescription(Canvas canvas) {
        float y = getHeight() - 8 * dp;
        if (mLegend.isEnabled()) {
            float x = 8 * dp;
            mPaint.setTextSize(mLegend.getTextSize());
            mPaint.setTextAlign(Paint.Align.LEFT);
            for (DataSet<? extends Entry> set : mData.getDataSets()) {
                x = drawLegendItem(canvas, x, y, set.getColor(), set.getLabel());
            }
            for (LegendEntry entry : mLegend.getExtraEntries()) {
                x = drawLegendItem(canvas, x, y, entry.formColor, entry.label);
            }
        }
        String text = mDescription.getText();
        if (mDescription.isEnabled() && text != null && !text.isEmpty()) {
            mPaint.setColor(mDescription.getTextColor());
            mPaint.setTextSize(mDescription.getTextSize());
            mPaint.setTextAlign(Paint.Align.RIGHT);
            canvas.drawText(text, getWidth() - 8 * dp, y - mLegend.getTextSize() - 4 * dp, mPaint);
        }
    }

    private float drawLegendItem(Canvas canvas, float x, float y, int color, String label) {
        mPaint.setColor(color);
        canvas.drawRect(x, y - 8 * dp, x + 8 * dp, y, mPaint);
        mPaint.setColor(mLegend.getTextColor());
        String text = label == null ? "" : label;
        canvas.drawText(text, x + 12 * dp, y, mPaint);
        return x + 24 * dp + mPaint.measureText(text);
    }

    /** A drag moves the window; a tap tells the listener which entry it hit, or that it hit none. */
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (mData == null) return false;
        float[] unit = mLeftAxisTransformer.unitSize();
        ViewPortHandler h = mViewPortHandler;
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = lastX = ev.getX();
                downY = lastY = ev.getY();
                return true;
            // Only one-finger dragging is handled; there is no pinch or double-tap zoom, which
            // MPAndroidChart supports.
            case MotionEvent.ACTION_MOVE:
                h.moveWindow(h.getWindowLeft() - (ev.getX() - lastX) / unit[0], h.getWindowTop() + (ev.getY() - lastY) / unit[1]);
                lastX = ev.getX();
                lastY = ev.getY();
                invalidate();
                return true;
            case MotionEvent.ACTION_UP:
                if (Math.hypot(ev.getX() - downX, ev.getY() - downY) < 8 * dp && mHighLightPerTapEnabled) select(ev.getX(), ev.getY());
                return true;
            default:
                return super.onTouchEvent(ev);
        }
    }

    private void select(float x, float y) {
        prepareWindow();
        float[] unit = mLeftAxisTransformer.unitSize();
        float best = Math.min(unit[0], unit[1]) / 2f;
        Entry hit = null;
        int hitSet = -1;
        int i = 0;
        for (DataSet<? extends Entry> set : mData.getDataSets()) {
            for (Entry e : set.getValues()) {
                float[] p = {e.getX(), e.getY()};
                mLeftAxisTransformer.pointValuesToPixel(p);
                float d = (float) Math.hypot(p[0] - x, p[1] - y);
                if (set.isHighlightEnabled() && d <= best) {
                    best = d;
                    hit = e;
                    hitSet = i;
                }
            }
            i++;
        }
        if (mSelectionListener == null) return;
        // A tap only reports to the listener and nothing is drawn to mark the entry, unlike
        // MPAndroidChart, which draws a highlight on the selected value.
        if (hit != null) mSelectionListener.onValueSelected(hit, new Highlight(hit.getX(), hit.getY(), hitSet));
        else mSelectionListener.onNothingSelected();
    }
}
