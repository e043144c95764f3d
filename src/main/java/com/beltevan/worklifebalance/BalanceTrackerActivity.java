/*
 * Shows, as a bubble chart, how much time each activity kind got in each day, week or month
 * period, and marks bubbles that reach a target scaled to the period length. onCreate builds the
 * chart and takes the period from TrackingPeriod.resolver, which an app link can override.
 * loadData either fetches the user account first through userDataListener or goes straight to
 * reloadData, which queries intervals through the service. The query's callback, freqAreaListener,
 * hands the rows to loadedFreqAreas. That method merges them into one bubble per activity and
 * period, with activities along the X axis and periods along the Y axis, and sets the data through
 * bindHabitData. Choosing a period in the menu runs reloadData again, and leaving with back
 * returns how long a non-empty chart was viewed.
 */
package com.beltevan.worklifebalance;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;

import com.beltevan.worklifebalance.service.LBService;
import com.github.mikephil.charting.charts.BubbleChart;
import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BubbleData;
import com.github.mikephil.charting.data.BubbleDataSet;
import com.github.mikephil.charting.data.BubbleEntry;
import com.github.mikephil.charting.formatter.ValueFormatter;
import com.github.mikephil.charting.jobs.MoveViewJob;
import com.github.mikephil.charting.jobs.ZoomJob;
import com.github.mikephil.charting.utils.MPPointF;
import com.github.mikephil.charting.utils.ObjectPool;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kotlin.Pair;
import kotlin.collections.MapsKt;
import kotlin.jvm.internal.Intrinsics;
import kotlin.math.MathKt;

import unnamed.ActivityKind;
import unnamed.BaseActivity;
import unnamed.BalanceMonCallback;
import unnamed.ClaimTable;
import unnamed.ErrorLogger;
import unnamed.LifeWheel;
import unnamed.LoadFrequentActsJobKt;
import unnamed.ReflectionCallback;
import unnamed.SleepInterval;
import unnamed.SyncTarget;
import unnamed.TrackingPeriod;
import unnamed.UserAccount;
import unnamed.WorkLifeUtils;

public final class BalanceTrackerActivity extends BaseActivity implements SyncTarget {
    public final String logTag = "WLBalance.BalTrack";
    /**
     * The number of period rows visible at once, and also the fewest rows the Y axis gets, so a
     * load with only three periods still spans seven rows.
     */
    public final int minAxisRange = 7;
    /**
     * The most activity columns visible at once; with more activity kinds the X axis scrolls
     * sideways.
     */
    public final int maxVisibleRange = 8;
    /**
     * The longest activity name, in characters, that activityAxisFormatter shows before cutting
     * it.
     */
    public final int maxLabelLength = 16;
    public ProgressBar progressBar;
    public BubbleChart chart;
    /**
     * Activity kinds keyed by id in ClaimTable order, built in setupChart; it sizes the X axis and
     * supplies both axis labels and data set names.
     */
    public Map<Integer, ActivityKind> activitiesById;
    public AdView adView;
    public UserAccount userAccount;
    /**
     * The icon offset for bubbles, derived from the cell size in setupChart; onDestroy sets it
     * back to null.
     */
    public MPPointF chartOffset;
    /**
     * The current period kind; it stays null until onCreate reads it, and most methods assert that
     * it is set, so a null here throws and the exception is logged.
     */
    public TrackingPeriod frequency;
    /**
     * The start of the period that holds the first loaded interval; it is period index 0 on the Y
     * axis and the base for the date labels.
     */
    public Calendar startDate;
    /**
     * The target per activity id for one period, from buildWeightMap; a bubble whose size is at or
     * above it gets the done icon.
     */
    public Map<Integer, Integer> scaledWeights;
    /**
     * The time onCreate ran, in seconds since the epoch; onBackPressed measures the viewing time
     * from it.
     */
    public long startTime;
    /**
     * True while loadedFreqAreas builds the chart, and loadData does nothing while it is set; the
     * finally block in loadedFreqAreas clears it.
     */
    public boolean freqAreasLoading;

    /**
     * Pooled move and zoom jobs can keep a reference to the chart view they last served. Putting
     * in new pools of two empty jobs on destroy drops those references. A failed reflective lookup
     * is only logged.
     */
    public final void clearStaticCaches() {
        try {
            // Replace the static job pools of the chart library with fresh ones.
            Field moveJobPool = MoveViewJob.class.getDeclaredField("pool");
            moveJobPool.setAccessible(true);
            moveJobPool.set(null, ObjectPool.create(2, new MoveViewJob(null, 0.0f, 0.0f, null, null)));
            Field zoomJobPool = ZoomJob.class.getDeclaredField("pool");
            zoomJobPool.setAccessible(true);
            zoomJobPool.set(null, ObjectPool.create(2, new ZoomJob(null, 0.0f, 0.0f, 0.0f, 0.0f, null, null, null)));
        } catch (Exception e) {
            ErrorLogger.logException(e, WorkLifeUtils.INSTANCE, this.logTag);
        }
    }

    /**
     * INVISIBLE keeps the bar's layout space. The call does nothing once onDestroy has set the bar
     * to null.
     */
    public final void setLoadingVisible(boolean isVisible) {
        ProgressBar progressBar = this.progressBar;
        if (progressBar != null) {
            progressBar.setVisibility(isVisible ? View.VISIBLE : View.INVISIBLE);
        }
    }

    /**
     * Rows are used in list order: the first sets startDate and the last sets the period span. An
     * empty list leaves the chart as it was. A failure inside the loop, such as an activity id
     * with no target, is logged and drops the whole load, because data is bound only after the
     * loop.
     */
    public final void loadedFreqAreas(List<? extends SleepInterval> acts) {
        int i;
        Intrinsics.stringPlus("loadedFreqAreas: ", this.frequency);
        try {
            // refreshData does nothing while this flag is set, until the load is drawn.
            this.freqAreasLoading = true;
            int actCount = acts.size();
            if (actCount != 0) {
                Intrinsics.stringPlus("loadedFreqAreas: ", Integer.valueOf(actCount));
                Map habitByActId = new HashMap();
                SleepInterval first = acts.get(0);
                TrackingPeriod trackingPeriod = this.frequency;
                Intrinsics.checkNotNull(trackingPeriod);
                // Rounding down to the period start makes the first interval's period index 0.
                this.startDate = trackingPeriod.getPeriodStart(first.startDttm);
                TrackingPeriod trackingPeriod2 = this.frequency;
                Intrinsics.checkNotNull(trackingPeriod2);
                Calendar calendar = this.startDate;
                Intrinsics.checkNotNull(calendar);
                // This counts the periods from the first interval to the last, both included;
                // first and last in adjacent periods give 1 + 1 = 2. The value sizes the Y axis.
                int xAxisRange = trackingPeriod2.periodsBetween(calendar, acts.get(actCount - 1).startDttm) + 1;
                WorkLifeUtils.INSTANCE.formatString("before rounding: %s - %s", WorkLifeUtils.INSTANCE.formatDateShort(first.startDttm), WorkLifeUtils.INSTANCE.formatDateShort(acts.get(actCount - 1).startDttm));
                WorkLifeUtils workLifeUtils2 = WorkLifeUtils.INSTANCE;
                Object[] objArr = new Object[3];
                WorkLifeUtils instance2 = WorkLifeUtils.INSTANCE;
                Calendar calendar2 = this.startDate;
                Intrinsics.checkNotNull(calendar2);
                objArr[0] = instance2.formatDateShort(calendar2.getTimeInMillis() / ((long) 1000));
                WorkLifeUtils instance3 = WorkLifeUtils.INSTANCE;
                TrackingPeriod trackingPeriod3 = this.frequency;
                Intrinsics.checkNotNull(trackingPeriod3);
                objArr[1] = instance3.formatDateShort(trackingPeriod3.getPeriodStart(acts.get(actCount - 1).startDttm).getTimeInMillis() / ((long) 1000));
                objArr[2] = Integer.valueOf(xAxisRange);
                workLifeUtils2.formatString("after rounding: %s - %s, %d", objArr);
                // One drawable is shared by every bubble that meets its target.
                Drawable doneIcon = WorkLifeUtils.INSTANCE.getDrawable(this, com.beltevan.worklifebalance.R.drawable.ic_done_small);
                for (i = 0; i < actCount; i++) {
                    SleepInterval sleepInterval = acts.get(i);
                    // Entries are grouped per activity id, so each activity becomes its own data
                    // set.
                    List habit = (List) habitByActId.get(sleepInterval.aid);
                    if (habit == null) {
                        ArrayList arrayList = new ArrayList();
                        ArrayList valueList = arrayList;
                        habitByActId.put(sleepInterval.aid, arrayList);
                        habit = valueList;
                    }
                    TrackingPeriod trackingPeriod4 = this.frequency;
                    Intrinsics.checkNotNull(trackingPeriod4);
                    Calendar calendar3 = this.startDate;
                    Intrinsics.checkNotNull(calendar3);
                    // The interval's period index counted from startDate, which becomes its row.
                    int xVal = trackingPeriod4.periodsBetween(calendar3, sleepInterval.startDttm);
                    if (!checkMergeBorderWeeks(habit, sleepInterval, xVal, doneIcon)) {
                        // BubbleEntry takes x, y and size, so the activity id becomes the x
                        // position (column) and the period index the y position (row), whatever
                        // the local names say.
                        float yVal = (float) sleepInterval.aid;
                        float xVal2 = (float) xVal;
                        // The bubble size is duration / 60, the unit the target is compared in;
                        // for example, a duration of 5400 gives a size of 90.
                        float size = sleepInterval.duration / 60f;
                        Map<Integer, Integer> map2 = this.scaledWeights;
                        Integer target = map2 == null ? null : map2.get(sleepInterval.aid);
                        Intrinsics.checkNotNull(target);
                        // With a target of 60, size 90 gets the done icon and size 45 gets none. A
                        // missing target throws here and ends the load.
                        Drawable icon = size >= target.intValue() ? doneIcon : null;
                        habit.add(new BubbleEntry(yVal, xVal2, size, icon));
                    }
                }
                float mHabitSize = WorkLifeUtils.INSTANCE.getSmallerTextSizeDp(this);
                Map<Integer, ActivityKind> map3 = this.activitiesById;
                Intrinsics.checkNotNull(map3);
                // With n kinds the axis runs from 0.5 to n + 0.5, so ids 1 to n each sit in the
                // middle of a cell; 10 kinds give 0.5 to 10.5.
                float xMax = ((float) map3.size()) + 0.5f;
                BubbleChart bubbleChartBase = this.chart;
                if (bubbleChartBase != null) {
                    XAxis xAxis = bubbleChartBase.getXAxis();
                    if (xAxis != null) {
                        XAxis axis = xAxis;
                        axis.setGridColor(getColor(com.beltevan.worklifebalance.R.color.colorBackground));
                        axis.setPosition(XAxis.XAxisPosition.TOP);
                        axis.setValueFormatter(this.activityAxisFormatter);
                        axis.setLabelRotationAngle(-60.0f);
                        // Granularity 1 keeps the labels on whole ids, which activityAxisFormatter
                        // turns into names.
                        axis.setGranularityEnabled(true);
                        axis.setGranularity(1.0f);
                        axis.setAxisMinimum(0.5f);
                        axis.setAxisMaximum(xMax);
                        Map<Integer, ActivityKind> map4 = this.activitiesById;
                        Intrinsics.checkNotNull(map4);
                        axis.setLabelCount(map4.size());
                    }
                }
                Map<Integer, ActivityKind> map5 = this.activitiesById;
                Intrinsics.checkNotNull(map5);
                int size2 = map5.size();
                // Setting both the maximum and the minimum pins the visible X range to min(kinds,
                // 8). With 12 kinds, 8 columns show and the rest scroll; with 5 kinds, 5 show.
                if (size2 > this.maxVisibleRange) {
                    size2 = this.maxVisibleRange;
                }
                BubbleChart chartBase = this.chart;
                if (chartBase != null) {
                    chartBase.setVisibleXRangeMaximum((float) size2);
                }
                BubbleChart chartBase2 = this.chart;
                if (chartBase2 != null) {
                    chartBase2.setVisibleXRangeMinimum((float) size2);
                }
                // Data is bound before the Y axis is sized. The invalidate or move below redraws
                // the chart with the new axis.
                bindHabitData(habitByActId, mHabitSize);
                // The Y axis gets at least seven rows; 3 periods still get 7 rows, while 10
                // periods get 10.
                int yRange = Math.max(xAxisRange, this.minAxisRange);
                // An axis from -0.5 to yRange - 0.5 puts period indexes 0 to yRange - 1 in the
                // middle of their rows; yRange 7 gives -0.5 to 6.5.
                float yMax = ((float) yRange) + -0.5f;
                BubbleChart chartBase3 = this.chart;
                if (chartBase3 != null) {
                    YAxis lAxis = chartBase3.getAxisLeft();
                    if (lAxis != null) {
                        lAxis.setGranularity(1.0f);
                        lAxis.setAxisMinimum(-0.5f);
                        lAxis.setAxisMaximum(yMax);
                        lAxis.setLabelCount(yRange);
                        lAxis.setGridColor(getColor(com.beltevan.worklifebalance.R.color.colorBackground));
                        BubbleChart chartBase4 = this.chart;
                        if (chartBase4 != null) {
                            // Setting the maximum and minimum alike fixes the visible Y range at
                            // seven rows, so more periods scroll vertically.
                            chartBase4.setVisibleYRangeMaximum((float) this.minAxisRange, YAxis.AxisDependency.LEFT);
                        }
                        BubbleChart chartBase5 = this.chart;
                        if (chartBase5 != null) {
                            chartBase5.setVisibleYRangeMinimum((float) this.minAxisRange, YAxis.AxisDependency.LEFT);
                        }
                        // Any period other than MONTHLY or WEEKLY, NONE included, gets day labels.
                        lAxis.setValueFormatter(this.frequency == TrackingPeriod.MONTHLY ? this.monthlyAxisFormatter : this.frequency == TrackingPeriod.WEEKLY ? this.weeklyAxisFormatter : this.dailyAxisFormatter);
                    }
                }
                // With more than seven periods, the view is centred at yRange - 3.5 so the latest
                // periods show. For yRange 10 the centre is 6.5, and kept inside the 9.5 axis
                // limit that shows periods 3 to 9. The move job redraws the chart, so invalidate
                // is skipped here; the finally block still runs.
                if (yRange > this.minAxisRange) {
                    BubbleChart chartBase6 = this.chart;
                    Intrinsics.checkNotNull(chartBase6);
                    chartBase6.moveViewTo(0.5f, ((float) yRange) - (((float) this.minAxisRange) * 0.5f), YAxis.AxisDependency.LEFT);
                    return;
                }
                BubbleChart bubbleChart = this.chart;
                Intrinsics.checkNotNull(bubbleChart);
                bubbleChart.invalidate();
            }
        } catch (Exception e) {
            WorkLifeUtils.INSTANCE.logError(this.logTag, String.valueOf(e.getMessage()));
        } finally {
            // This runs on every path, including the early return and an empty list, so loadData
            // works again and the bar is hidden.
            this.freqAreasLoading = false;
            setLoadingVisible(false);
        }
    }

    /**
     * Returns true when the interval was folded into the last bubble of the same activity, so the
     * caller must not add a new one. It does this only when the last entry has the same period
     * index (the query gives one row per act and period, and in weekly mode a week at the turn of
     * the year can span two of its periods), and never after an exception.
     */
    public final boolean checkMergeBorderWeeks(List<? extends BubbleEntry> habit, SleepInterval ai, int xVal, Drawable icon) {
        try {
            Intrinsics.checkNotNull(habit);
            if (habit.isEmpty()) {
                return false;
            }
            // An entry of the same period is added to the previous bubble.
            BubbleEntry prevEntry = habit.get(habit.size() - 1);
            // getY holds the period index. Only this activity's latest bubble is compared, so an
            // earlier period is never updated.
            if (((int) prevEntry.getY()) != xVal) {
                return false;
            }
            // A bubble of size 90 plus an interval with duration 1800 becomes 120.
            float newSize = prevEntry.getSize() + ai.duration / 60f;
            prevEntry.setSize(newSize);
            Map<Integer, Integer> map = this.scaledWeights;
            Intrinsics.checkNotNull(map);
            Object value = map.get(Integer.valueOf(ai.aid));
            Intrinsics.checkNotNull(value);
            // The icon is worked out again from the summed size, so two parts that each fall short
            // can earn it together.
            prevEntry.setIcon(newSize >= ((float) ((Number) value).intValue()) ? icon : null);
            return true;
        } catch (Exception e) {
            // After this logged failure the caller goes on to add the interval as its own bubble.
            ErrorLogger.logExceptionWithPrefix(e, "checkMergeBorderWeeks: ", WorkLifeUtils.INSTANCE, this.logTag);
        }
        return false;
    }

    /**
     * Scales each target in LifeWheel.targetMinutes by the period's periodDays, so a target of 30
     * with periodDays 7 becomes 210. An id absent from LifeWheel.targetMinutes gets no entry, and
     * loadedFreqAreas throws when an interval of that activity arrives. A null frequency throws
     * here.
     */
    public final Map<Integer, Integer> buildWeightMap() {
        Map<Integer, Integer> targets = LifeWheel.targetMinutes;
        Collection weights = new ArrayList(targets.size());
        for (Map.Entry<Integer, Integer> entry : targets.entrySet()) {
            int actId = ((Number) entry.getKey()).intValue();
            int targetMinutes = ((Number) entry.getValue()).intValue();
            Integer valueOf = Integer.valueOf(actId);
            TrackingPeriod trackingPeriod = this.frequency;
            Intrinsics.checkNotNull(trackingPeriod);
            weights.add(new Pair(valueOf, Integer.valueOf(targetMinutes * trackingPeriod.periodDays)));
        }
        return MapsKt.toMap(weights);
    }

    @Override
    public void loadData() {
        try {
            if (!this.freqAreasLoading) {
                if (this.userAccount == null) {
                    LBService lBService = this.lbService;
                    if (lBService != null) {
                        LBService lBService2 = lBService;
                        ReflectionCallback reflectionCallback = this.userDataListener;
                        lBService2.loadUAData(1, reflectionCallback);
                    }
                } else {
                    reloadData();
                }
            }
        } catch (Exception e) {
            ErrorLogger.logException(e, WorkLifeUtils.INSTANCE, this.logTag);
        }
    }

    /**
     * Weights are rebuilt before the query because loadedFreqAreas reads them for the chosen
     * period. The rows come back through freqAreaListener, whose load hides the bar. With no
     * service the query is skipped, but the title is still set.
     */
    public final void reloadData() {
        try {
            setLoadingVisible(true);
            this.scaledWeights = buildWeightMap();
            TrackingPeriod trackingPeriod = this.frequency;
            Intrinsics.checkNotNull(trackingPeriod);
            // Two bounds, start then end, which are unboxed for the query.
            Long[] periodRange = trackingPeriod.getCurrentRange();
            LBService lBService = this.lbService;
            if (lBService != null) {
                UserAccount account = this.userAccount;
                Intrinsics.checkNotNull(account);
                int userId = account.id;
                TrackingPeriod trackingPeriod2 = this.frequency;
                Intrinsics.checkNotNull(trackingPeriod2);
                int position = trackingPeriod2.position;
                long rangeStart = periodRange[0];
                long rangeEnd = periodRange[1];
                BalanceMonCallback listener = this.freqAreaListener;
                // Queries intervals between the two bounds of the current period range for this
                // user and period position.
                // A limit of -1 keeps every act, so each area gets all of its time.
                LoadFrequentActsJobKt.loadFrequentActs(lBService, listener, userId, position, rangeStart, rangeEnd, -1);
            }
            ActionBar supportActionBar = getSupportActionBar();
            Intrinsics.checkNotNull(supportActionBar);
            TrackingPeriod trackingPeriod3 = this.frequency;
            Intrinsics.checkNotNull(trackingPeriod3);
            supportActionBar.setTitle(trackingPeriod3.getBalanceLabel(this));
        } catch (Exception e) {
            ErrorLogger.logException(e, WorkLifeUtils.INSTANCE, this.logTag);
        }
    }

    /**
     * Walks ClaimTable.activityKinds from last to first, so data sets are added in the reverse
     * order of the kinds. Kinds with no grouped entries are skipped, and entries under ids that
     * are not among the kinds are dropped. The new data replaces whatever the chart showed.
     */
    public final void bindHabitData(Map<Integer, ? extends List<? extends BubbleEntry>> habits, float habitSize) {
        Intrinsics.stringPlus("bindHabitData: ", Integer.valueOf(habits.size()));
        try {
            BubbleData bubbles = new BubbleData();
            ActivityKind[] activityKindArr = ClaimTable.activityKinds;
            int length = activityKindArr.length;
            for (int i = length - 1; i >= 0; i--) {
                ActivityKind ak = activityKindArr[i];
                List<? extends BubbleEntry> list = habits.get(ak.id);
                if (list != null) {
                    List entries = list;
                    BubbleDataSet dataSet = createHabitDataSet(ak.id, entries);
                    if (dataSet != null) {
                        // Bubble labels use the smaller text size from loadedFreqAreas.
                        dataSet.setValueTextSize(habitSize);
                        bubbles.addDataSet(dataSet);
                    }
                }
            }
            Intrinsics.stringPlus("data entryCount: ", Integer.valueOf(bubbles.getEntryCount()));
            BubbleChart bubbleChartBase = this.chart;
            if (bubbleChartBase != null) {
                bubbleChartBase.setData(bubbles);
            }
            BubbleChart bubbleChart = this.chart;
            if (bubbleChart != null) {
                bubbleChart.invalidate();
            }
        } catch (Exception e) {
            ErrorLogger.logException(e, WorkLifeUtils.INSTANCE, this.logTag);
        }
    }

    /**
     * Returns null, so the kind is skipped, when activitiesById has not been built yet or lacks
     * the id.
     */
    public final BubbleDataSet createHabitDataSet(int habitId, List<? extends BubbleEntry> entries) {
        Map<Integer, ActivityKind> map = this.activitiesById;
        if (map == null) {
            return null;
        }
        ActivityKind ak = map.get(Integer.valueOf(habitId));
        if (ak == null) {
            return null;
        }
        ActivityKind activityKind = ak;
        BubbleDataSet set = new BubbleDataSet((List) entries, activityKind.getName(this));
        // Bubble labels show the bubble size through BalanceValueFormatter.
        set.setValueFormatter(this.valueFormatter);
        set.setValueTextColor(getColor(com.beltevan.worklifebalance.R.color.colorPrimaryDark));
        set.setDrawIcons(true);
        // Icons are moved up from the bubble centre by the offset derived in setupChart.
        set.setIconsOffset(this.chartOffset);
        return set;
    }

    /**
     * Stores the account and starts the period query.
     */
    public ReflectionCallback userDataListener = new ReflectionCallback.Stub() {
        @Override
        public void onUADataLoaded(UserAccount ua) {
            Intrinsics.checkNotNullParameter(ua, "ua");
            BalanceTrackerActivity activity = BalanceTrackerActivity.this;
            try {
                activity.userAccount = ua;
                activity.reloadData();
            } catch (Exception e) {
                ErrorLogger.logExceptionWithPrefix(e, "loadedUserData: ", WorkLifeUtils.INSTANCE, activity.logTag);
            }
        }
    };
    /**
     * Passes each list of intervals from the service query straight to loadedFreqAreas.
     */
    public BalanceMonCallback freqAreaListener = new BalanceMonCallback.Stub() {
        @Override
        public void onBalanceUpdate(List<SleepInterval> acts) {
            Intrinsics.checkNotNullParameter(acts, "acts");
            BalanceTrackerActivity.this.loadedFreqAreas(acts);
        }
    };

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        Intrinsics.checkNotNullParameter(menu, "menu");
        MenuInflater menuInflater = getMenuInflater();
        Intrinsics.checkNotNullExpressionValue(menuInflater, "menuInflater");
        menuInflater.inflate(com.beltevan.worklifebalance.R.menu.menu_balance_monitor, menu);
        return true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        try {
            super.onCreate(savedInstanceState);
            setContentView(com.beltevan.worklifebalance.R.layout.activity_balance_tracker);
            setSupportActionBar((Toolbar) findViewById(com.beltevan.worklifebalance.R.id.toolbar));
            ActionBar supportActionBar = getSupportActionBar();
            if (supportActionBar != null) {
                supportActionBar.setDisplayHomeAsUpEnabled(true);
            }
            handleRemoteConfig();
            this.progressBar = (ProgressBar) findViewById(com.beltevan.worklifebalance.R.id.pbLoading);
            setLoadingVisible(true);
            setupChart();
            Bundle args = getIntent().getBundleExtra("bundle");
            // The account may be absent; loadData then fetches it through the service.
            this.userAccount = args == null ? null : (UserAccount) args.getParcelable("Full_User_Account");
            this.frequency = TrackingPeriod.resolver.readBalanceFrequency(this);
            // A valid period in an app link replaces the one just read.
            handleAppLinks();
            currentActivity = this;
            this.startTime = new Date().getTime() / 1000;
        } catch (Exception e) {
            ErrorLogger.logExceptionWithPrefix(e, "onCreate:", WorkLifeUtils.INSTANCE, this.logTag);
        }
    }

    @Override
    public void onDestroy() {
        try {
            currentActivity = null;
            clearStaticCaches();
            this.progressBar = null;
            this.userAccount = null;
            this.chartOffset = null;
            AdView adView2 = this.adView;
            if (adView2 != null) {
                adView2.destroy();
            }
            this.adView = null;
        } catch (Exception e) {
            ErrorLogger.logExceptionWithPrefix(e, "onDestroy: ", WorkLifeUtils.INSTANCE, this.logTag);
        }
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        try {
            int entryCount = 0;
            if (this.chart != null) {
                BubbleChart bubbleChartBase = this.chart;
                BubbleData data = bubbleChartBase == null ? null : bubbleChartBase.getData();
                entryCount = data == null ? 0 : data.getEntryCount();
            }
            long viewingDur = ((long) entryCount) > 0L ? (new Date().getTime() / ((long) 1000)) - this.startTime : 0;
            Intent resultIntent = new Intent();
            // The seconds are narrowed to int for the extra.
            resultIntent.putExtra("viewing_dur", (int) viewingDur);
            setResult(RESULT_OK, resultIntent);
            finish();
        } catch (Exception e) {
            ErrorLogger.logExceptionWithPrefix(e, "onBackPressed: ", WorkLifeUtils.INSTANCE, this.logTag);
        }
        super.onBackPressed();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Intrinsics.checkNotNullParameter(item, "item");
        int id = item.getItemId();
        if (id == android.R.id.home) {
            onBackPressed();
            return true;
        }
        TrackingPeriod newFrequency = TrackingPeriod.NONE;
        switch (id) {
            case com.beltevan.worklifebalance.R.id.drDaily:
                newFrequency = TrackingPeriod.DAILY;
                break;
            case com.beltevan.worklifebalance.R.id.drMonthly:
                newFrequency = TrackingPeriod.MONTHLY;
                break;
            case com.beltevan.worklifebalance.R.id.drWeekly:
                newFrequency = TrackingPeriod.WEEKLY;
                break;
            case com.beltevan.worklifebalance.R.id.miHelp:
                launchQA(com.beltevan.worklifebalance.R.string.qa_weekly_reports);
                break;
        }
        int freqPos = newFrequency.position;
        // NONE's position is the floor, so an item that chose no period fails this test.
        if (freqPos > TrackingPeriod.NONE.position) {
            TrackingPeriod oldFreq = this.frequency;
            if (oldFreq == null || oldFreq.position != freqPos) {
                this.frequency = newFrequency;
                reloadData();
            }
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Reads a "freq" query parameter from the launching link, with NONE's position passed as the
     * default when it cannot be parsed. A value that resolves to NONE or below leaves the period
     * read in onCreate in place.
     */
    public final void handleAppLinks() {
        try {
            Uri data = getIntent().getData();
            if (data != null) {
                Uri uri = data;
                TrackingPeriod.PeriodResolver periodResolver = TrackingPeriod.resolver;
                WorkLifeUtils instance = WorkLifeUtils.INSTANCE;
                String queryParameter = uri.getQueryParameter("freq");
                TrackingPeriod trackingPeriod = TrackingPeriod.NONE;
                TrackingPeriod freq = periodResolver.fromIndex(instance.parseIntOrDefault(queryParameter, trackingPeriod.position));
                if (freq.position > trackingPeriod.position) {
                    this.frequency = freq;
                }
                Intrinsics.stringPlus("freq: ", freq.getLabel(this));
            }
        } catch (Exception e) {
            ErrorLogger.logExceptionWithPrefix(e, "handleAppLinks: ", WorkLifeUtils.INSTANCE, this.logTag);
        }
    }

    /**
     * The background is removed unless its flag is exactly true, and the banner is shown unless
     * its flag is exactly false. With no remote config, the background goes and the banner stays.
     */
    public final void handleRemoteConfig() {
        try {
            FirebaseRemoteConfig remoteConfig2 = this.remoteConfig;
            Boolean bool = null;
            Boolean background = remoteConfig2 == null ? null : Boolean.valueOf(remoteConfig2.getBoolean("wlb_rcf_bg_img"));
            FirebaseRemoteConfig remoteConfig3 = this.remoteConfig;
            if (remoteConfig3 != null) {
                bool = Boolean.valueOf(remoteConfig3.getBoolean("wlb_rcf_bottom_banner"));
            }
            Boolean banner = bool;
            if (!Intrinsics.areEqual((Object) background, (Object) Boolean.TRUE)) {
                ((ViewGroup) findViewById(com.beltevan.worklifebalance.R.id.lTracker)).setBackground(null);
            }
            if (!Intrinsics.areEqual((Object) banner, (Object) Boolean.FALSE)) {
                // The ad view is sized by getAdSize, placed in avHolder and then asked to load.
                this.adView = new AdView(this);
                AdView adView2 = this.adView;
                Intrinsics.checkNotNull(adView2);
                adView2.setAdUnitId(getString(com.beltevan.worklifebalance.R.string.ad_banner_id));
                AdView adView3 = this.adView;
                Intrinsics.checkNotNull(adView3);
                adView3.setAdSize(getAdSize());
                ((LinearLayout) findViewById(com.beltevan.worklifebalance.R.id.avHolder)).addView(this.adView);
                AdRequest.Builder builder = new AdRequest.Builder();
                AdRequest adRequest = builder.build();
                AdView adView4 = this.adView;
                Intrinsics.checkNotNull(adView4);
                adView4.loadAd(adRequest);
            }
        } catch (Exception e) {
            ErrorLogger.logExceptionWithPrefix(e, "handleRemoteConfig: ", WorkLifeUtils.INSTANCE, this.logTag);
        }
    }

    /**
     * The bubble icon offset comes from the smaller of a row height and a column width, both in
     * dp. On a 1080 x 2160 px screen at density 3, rows are 720 / 7 ≈ 102.9 and columns are 360 /
     * 8 = 45. The cell is then 45 and the offset -18.
     */
    public final void setupChart() {
        try {
            this.chart = (BubbleChart) findViewById(com.beltevan.worklifebalance.R.id.chart);
            DisplayMetrics metrics = getResources().getDisplayMetrics();
            float heightPx = (float) metrics.heightPixels;
            float density = metrics.density;
            float widthDp = ((float) metrics.widthPixels) / density;
            // The row height is taken from the whole screen height, split into minAxisRange rows.
            float rowHeight = heightPx / density / ((float) this.minAxisRange);
            float columnWidth = widthDp / ((float) this.maxVisibleRange);
            float cellSize = rowHeight > columnWidth ? columnWidth : rowHeight;
            this.chartOffset = new MPPointF(0.0f, -cellSize / 2.5f);
            ActivityKind[] activityKindArr = ClaimTable.activityKinds;
            Collection kindPairs = new ArrayList(activityKindArr.length);
            for (ActivityKind activityKind : activityKindArr) {
                kindPairs.add(new Pair(Integer.valueOf(activityKind.id), activityKind));
            }
            Map kindsById = MapsKt.toMap(kindPairs);
            // LinkedHashMap keeps the kinds in ClaimTable order; a repeated id keeps the last
            // kind.
            this.activitiesById = new LinkedHashMap<Integer, ActivityKind>(kindsById);
            BubbleChart bubbleChart = this.chart;
            if (bubbleChart != null) {
                BubbleChart bubbleChart2 = bubbleChart;
                bubbleChart2.setNoDataTextColor(getColor(com.beltevan.worklifebalance.R.color.colorAccent));
                bubbleChart2.setNoDataText(getString(com.beltevan.worklifebalance.R.string.balance_no_data));
                bubbleChart2.setHighlightPerDragEnabled(false);
                bubbleChart2.setDrawBorders(true);
                bubbleChart2.setBorderColor(getColor(com.beltevan.worklifebalance.R.color.colorBackgroundDark));
                bubbleChart2.getLegend().setEnabled(false);
                bubbleChart2.getDescription().setText("");
                bubbleChart2.getAxisRight().setEnabled(false);
                int maxEntryCount = TrackingPeriod.MONTHLY.periodDays;
                Map<Integer, ActivityKind> map = this.activitiesById;
                Intrinsics.checkNotNull(map);
                // Value labels are drawn only while the visible entries stay below a month's days
                // times the number of kinds.
                bubbleChart2.setMaxVisibleValueCount(maxEntryCount * map.size());
            }
        } catch (Exception e) {
            ErrorLogger.logException(e, WorkLifeUtils.INSTANCE, this.logTag);
        }
    }

    public ValueFormatter valueFormatter = new BalanceValueFormatter();
    /**
     * Each date formatter rounds the Y value to a period count n and labels the day, week or month
     * n periods after startDate, in seconds. Before any load startDate is null, and the epoch
     * serves as the base.
     */
    public ValueFormatter dailyAxisFormatter = new ValueFormatter() {
        @Override
        public String getAxisLabel(float value, AxisBase axis) {
            Intrinsics.checkNotNullParameter(axis, "axis");
            WorkLifeUtils instance = WorkLifeUtils.INSTANCE;
            Calendar calendar = BalanceTrackerActivity.this.startDate;
            long startMillis = calendar == null ? 0L : calendar.getTimeInMillis();
            long divisor = 1000;
            return instance.formatDateShort(instance.getDayStart(startMillis / divisor, MathKt.roundToInt(value)).getTimeInMillis() / divisor);
        }
    };
    /**
     * Same as the daily formatter, but it counts n weeks from startDate.
     */
    public ValueFormatter weeklyAxisFormatter = new ValueFormatter() {
        @Override
        public String getAxisLabel(float value, AxisBase axis) {
            Intrinsics.checkNotNullParameter(axis, "axis");
            WorkLifeUtils instance = WorkLifeUtils.INSTANCE;
            Calendar calendar = BalanceTrackerActivity.this.startDate;
            long startMillis = calendar == null ? 0L : calendar.getTimeInMillis();
            long divisor = 1000;
            return instance.formatDateShort(instance.getWeekStart(startMillis / divisor, MathKt.roundToInt(value)).getTimeInMillis() / divisor);
        }
    };
    /**
     * Counts n months from startDate and prints only the month.
     */
    public ValueFormatter monthlyAxisFormatter = new ValueFormatter() {
        @Override
        public String getAxisLabel(float value, AxisBase axis) {
            Intrinsics.checkNotNullParameter(axis, "axis");
            WorkLifeUtils instance = WorkLifeUtils.INSTANCE;
            Calendar calendar = BalanceTrackerActivity.this.startDate;
            long startMillis = calendar == null ? 0L : calendar.getTimeInMillis();
            long divisor = 1000;
            return instance.formatMonth(instance.getMonthStart(startMillis / divisor, MathKt.roundToInt(value)).getTimeInMillis() / divisor);
        }
    };
    /**
     * Rounds the X value to an activity id and returns its name cut to maxLabelLength, so a
     * 20-character name shows its first 16. Values that round to 0 or less, or to an unknown id,
     * get an empty label, as does any failure.
     */
    public final ValueFormatter activityAxisFormatter = new ValueFormatter() {
        @Override
        public String getAxisLabel(float value, AxisBase axis) {
            Intrinsics.checkNotNullParameter(axis, "axis");
            String label = "";
            try {
                int actId = MathKt.roundToInt(value);
                if (actId > 0) {
                    Map<Integer, ActivityKind> kinds = BalanceTrackerActivity.this.activitiesById;
                    Intrinsics.checkNotNull(kinds);
                    if (kinds.containsKey(actId)) {
                        Map<Integer, ActivityKind> kinds2 = BalanceTrackerActivity.this.activitiesById;
                        Intrinsics.checkNotNull(kinds2);
                        ActivityKind kind = kinds2.get(actId);
                        Intrinsics.checkNotNull(kind);
                        Context baseContext = BalanceTrackerActivity.this.getBaseContext();
                        label = kind.getName(baseContext);
                        int length = label.length();
                        int maxLength = BalanceTrackerActivity.this.maxLabelLength;
                        if (length > maxLength) {
                            label = label.substring(0, maxLength);
                        }
                    }
                }
            } catch (Exception e) {
                ErrorLogger.logException(e, WorkLifeUtils.INSTANCE, BalanceTrackerActivity.this.logTag);
            }
            return label;
        }
    };
}
