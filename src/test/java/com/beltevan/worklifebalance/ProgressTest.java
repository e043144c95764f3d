/*
 * Tests the balance tracker chart and the achievements book, each started with the bundle the
 * drawer sends. Set-up creates account 1 and keeps the service's database, so tests insert tracked
 * acts directly, start the screen, and use until to wait for its background load before reading
 * views. The tracker test checks per-area bubble sizes in minutes against daily and weekly goals
 * and that a restart reloads; the book test checks the page count, the day count per achievement
 * and the flip sound.
 */
package com.beltevan.worklifebalance;

import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.viewpager2.widget.ViewPager2;

import com.beltevan.worklifebalance.service.LBService;
import com.github.mikephil.charting.data.BubbleDataSet;
import com.github.mikephil.charting.data.BubbleEntry;
import com.google.android.gms.ads.AdView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

import unnamed.ActivityKind;
import unnamed.ActivityRecord;
import unnamed.BalanceDatabase;
import unnamed.TimeRange;
import unnamed.UserAccount;

import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The balance tracker and the achievements book, opened as the hub's drawer opens them. */
@RunWith(RobolectricTestRunner.class)
public class ProgressTest {
    private UserAccount account;
    private BalanceDatabase db;
    /**
     * The start of today in seconds, from which the inserted acts are offset.
     */
    private final long today = TimeRange.TODAY.getRange(0)[0];

    @Before
    public void createAccount() {
        LBService service = AppHost.startService();
        account = AppHost.createAccount(service);
        db = service.getStore$worklifebalance();
    }

    /** Lets the main thread run until the jobs have delivered (the machine may be slow). */
    private static void until(BooleanSupplier done) {
        // At most 50 idle rounds; a condition that stays false just ends the loop and leaves the
        // next assertion to fail.
        for (int i = 0; i < 50 && !done.getAsBoolean(); i++) AppHost.idle();
    }

    /** The drawer's intent: the account in the extra "bundle". */
    private Intent drawerIntent(Class<?> screen) {
        Bundle bundle = new Bundle();
        bundle.putParcelable("Full_User_Account", account);
        bundle.putInt("User_Account_ID", account.id);
        return new Intent(RuntimeEnvironment.getApplication(), screen).putExtra("bundle", bundle);
    }

    /**
     * Finds the chart's data set whose label is the area's display name, or null when the area has
     * none.
     */
    private static BubbleDataSet area(BalanceTrackerActivity screen, ActivityKind kind) {
        for (BubbleDataSet set : screen.chart.getData().getDataSets()) {
            if (set.getLabel().equals(kind.getName(screen))) return set;
        }
        return null;
    }

    @Test
    public void trackedTimeReachesTheBubblesPerAreaAndPeriod() {
        db.insertTrackedAct(1, 1, 3000, today + 3600, today + 6600, 0);   // Workout, health: 50 min
        db.insertTrackedAct(1, 2, 1200, today + 7200, today + 8400, 0);   // Walk, health: 20 min
        db.insertTrackedAct(1, 14, 1800, today + 9000, today + 10800, 0); // Meeting, career: 30 min
        // freq=1 in the data gives the daily view, as the title checked below shows.
        Intent intent = drawerIntent(BalanceTrackerActivity.class).setData(Uri.parse("wlb://balance?freq=1"));
        ActivityController<BalanceTrackerActivity> controller = AppHost.start(BalanceTrackerActivity.class, intent);
        BalanceTrackerActivity screen = controller.get();
        // The chart has no data until the load posts its result.
        until(() -> screen.chart.getData() != null);

        assertEquals("Daily balance", screen.getSupportActionBar().getTitle());
        BubbleDataSet health = area(screen, ActivityKind.HEALTH);
        BubbleEntry bubble = health.getEntryForIndex(0);
        assertEquals(1, health.getEntryCount());
        assertEquals(ActivityKind.HEALTH.id, bubble.getX(), 0f);
        // Health holds 50 + 20 = 70 minutes, labelled as hours and minutes, 1:10.
        assertEquals("1:10", health.getValueFormatter().getBubbleLabel(bubble));
        assertNotNull(bubble.getIcon()); // 70 min reach the daily 45
        BubbleEntry career = area(screen, ActivityKind.CAREER).getEntryForIndex(0);
        assertEquals("0:30", area(screen, ActivityKind.CAREER).getValueFormatter().getBubbleLabel(career));
        assertNull(career.getIcon()); // 30 of 240 min
        // A bubble's x value is its area's id, and the axis turns 1 back into the area's name.
        assertEquals("Health", screen.chart.getXAxis().getValueFormatter().getAxisLabel(1f, screen.chart.getXAxis()));
        assertTrue(((ViewGroup) screen.findViewById(R.id.avHolder)).getChildAt(0) instanceof AdView);

        // The daily data object is kept so the wait can tell when the weekly load replaces it.
        Object daily = screen.chart.getData();
        shadowOf(screen).clickMenuItem(R.id.drWeekly);
        until(() -> screen.chart.getData() != daily);
        assertEquals("Weekly balance", screen.getSupportActionBar().getTitle());
        // The same 70 minutes as the daily view, since every act fell today.
        assertEquals(70f, area(screen, ActivityKind.HEALTH).getEntryForIndex(0).getSize(), 0.01f);
        assertNull(area(screen, ActivityKind.HEALTH).getEntryForIndex(0).getIcon()); // a week asks 315 min

        // Back from another screen, it loads again and shows the time tracked meanwhile.
        db.insertTrackedAct(1, 14, 1800, today + 12600, today + 14400, 0);
        Object weekly = screen.chart.getData();
        // Passing through stop and restart triggers the reload that picks up the act inserted
        // above.
        controller.pause().stop().restart().resume();
        until(() -> screen.chart.getData() != weekly);
        // Career now holds 30 + 30 = 60 minutes.
        assertEquals(60f, area(screen, ActivityKind.CAREER).getEntryForIndex(0).getSize(), 0.01f);
        assertEquals(AppHost.errors().toString(), 0, AppHost.errors().size());
    }

    @Test
    public void bookHasAPagePerAchievementAndFlipsWithItsSound() {
        // Every media source reports a length of 1000 ms and no preparation delay, so the flip
        // sound can prepare and play.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        // Nine acts of 5400 s each today, started a few seconds apart.
        for (int act : new int[]{1, 2, 4, 7, 10, 13, 15, 17, 20}) db.insertTrackedAct(1, act, 5400, today + act, today + act + 5400, 0);
        db.insertTrackedAct(1, 1, 2700, today - 80000, today - 77300, 0); // Workout on the day before too
        LABookActivity screen = AppHost.start(LABookActivity.class, drawerIntent(LABookActivity.class)).get();
        ViewPager2 pager = screen.findViewById(R.id.vwPager);
        until(() -> pager.getAdapter() != null);
        // Three leading pages plus one per achievement, nine acts giving nine.
        assertEquals(3 + 9, pager.getAdapter().getItemCount());
        assertTrue(((ViewGroup) screen.findViewById(R.id.avHolder)).getChildAt(0) instanceof AdView);

        // Page 3 is the first achievement page; ViewPager2 tags its fragments "f" plus the item
        // id, hence "f3".
        pager.setCurrentItem(3, false);
        AppHost.idle();
        ActivityRecord first = screen.achievements.get(0);
        TextView sum = screen.getSupportFragmentManager().findFragmentByTag("f3").requireView().findViewById(R.id.tvSum);
        assertTrue(sum.getText().toString(), sum.getText().toString().startsWith(first.title + " for " + first.dayCount + " day"));
        // Workout (act 1) was tracked today and the day before, so its record counts two days.
        for (ActivityRecord record : screen.achievements) if (record.id == 1) assertEquals(2, record.dayCount);

        pager.beginFakeDrag();
        // Dragging left by a third of the width is enough to settle on the next page.
        pager.fakeDragBy(-pager.getWidth() / 3f);
        pager.endFakeDrag();
        AppHost.idle();
        assertTrue(((MediaPlayer) ReflectionHelpers.getField(screen, "mediaPlayer")).isPlaying());
        // Two flips: the jump to page 3 and the drag.
        assertEquals(2, screen.pagesFlipped);
        screen.onBackPressed();
        // Back hands the flip count to the caller as page_total.
        assertEquals(2, shadowOf(screen).getResultIntent().getIntExtra("page_total", -1));
        assertEquals(AppHost.errors().toString(), 0, AppHost.errors().size());
    }
}
