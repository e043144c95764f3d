/*
 * Exercises the screen of tracked acts through Robolectric, opening it the way the hub's drawer
 * does and checking what it shows against data put in through the service. Each test starts its
 * own service and account from AppHost, and after each one AppHost must have recorded no errors.
 * Helpers force lists to lay out and find rows by their visible text, open the pick-an-act and
 * past-log dialogs, read the pending act from the tracker's start intents and run
 * PendActTrackService by hand. runWorkoutSince starts act 1 and backdates its stored start, so
 * tests reach the target and the limit without waiting.
 */
package com.beltevan.worklifebalance;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.beltevan.worklifebalance.service.LBService;
import com.beltevan.worklifebalance.service.PendActTrackService;
import com.google.android.material.navigation.NavigationView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.Collections;
import java.util.Date;

import unnamed.ActivityKind;
import unnamed.PastActLogDialog;
import unnamed.PendingAction;
import unnamed.ReflectionCallback;
import unnamed.TimeRange;
import unnamed.UserAccount;
import unnamed.WorkLifeUtils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The tracked acts screen as the hub's drawer opens it: the list, the running act, past logs, the to-do list. */
@RunWith(RobolectricTestRunner.class)
public class TrackedActsTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Taken once per test, since JUnit makes a new instance for each; tests log acts at or just
     * after it.
     */
    private final long today = TimeRange.TODAY.getRange(0)[0];
    private LBService service;
    private UserAccount account;

    @Before
    public void createAccount() {
        service = AppHost.startService();
        account = AppHost.createAccount(service);
    }

    @After
    public void nothingBroke() {
        // Runs after every test, so a screen that records an error fails the test even when its
        // own asserts pass.
        assertEquals(Collections.emptyList(), AppHost.errors());
    }

    /** The hub's drawer item "tracked acts". */
    private ActsActivity openActs() {
        Bundle bundle = new Bundle();
        bundle.putInt("User_Account_ID", 1);
        bundle.putParcelable("Full_User_Account", account);
        DashboardActivity hub = AppHost.start(DashboardActivity.class, new Intent(app, DashboardActivity.class).putExtra("bundle", bundle)).get();
        ((NavigationView) hub.findViewById(R.id.navView)).getMenu().performIdentifierAction(R.id.miTrackedActs, 0);
        return AppHost.start(ActsActivity.class, shadowOf(hub).getNextStartedActivity()).get();
    }

    /** Act 1 (Workout: target 45 min, limit 90 min) runs since the given seconds. */
    private void runWorkoutSince(long secsAgo) {
        service.startAct(1, 1, null);
        AppHost.idle();
        long start = new Date().getTime() / 1000 - secsAgo;
        // Overwrites the stored start so the act seems to have run for secsAgo seconds; with 1800
        // the ended act later shows 30 minutes.
        service.getStore$worklifebalance().updateKeyVal(1, "PendAct_StartDttm", String.valueOf(start), start);
    }

    private static View withText(View view, String text) {
        // contentEquals compares the characters only, so a styled label still matches a plain
        // string.
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) return view;
        // Searches depth first and returns the first match, or null; callers dereference the
        // result, so a missing text fails right there.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = withText(((ViewGroup) view).getChildAt(i), text);
            if (found != null) return found;
        }
        return null;
    }

    /** The row of the list showing the act. */
    private static View row(RecyclerView list, String act) {
        list.measure(0, 0);
        // Rows exist only after measuring and layout; 5000 pixels high leaves room for every row
        // these tests create.
        list.layout(0, 0, 1000, 5000);
        // Climbs two levels from the label to the row, so it depends on how the row layout nests
        // its views.
        return (View) withText(list, act).getParent().getParent();
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** The tracked time of the act, as the list shows it for the whole time range. */
    private static String trackedInAll(ActsActivity acts, String act) {
        // Choosing the whole range first makes the row appear however long ago the act was logged.
        shadowOf(acts).clickMenuItem(R.id.drAll);
        AppHost.idle();
        return text(row(acts.findViewById(R.id.rvTrackedActs), act), R.id.tvDur);
    }

    /** Opens the pick-an-act dialog with the add button and clicks the act's button; the dialog's window. */
    private static View pick(ActsActivity acts, String act, int button) {
        acts.addButton.performClick();
        AppHost.idle();
        View window = ((DialogFragment) acts.getSupportFragmentManager().findFragmentByTag("vdialog_da")).getDialog().getWindow().getDecorView();
        RecyclerView list = window.findViewById(R.id.rvActs);
        list.measure(0, 0);
        list.layout(0, 0, 1000, 5000);
        ((View) withText(list, act).getParent()).findViewById(button).performClick();
        AppHost.idle();
        return window;
    }

    /** The last start of the tracker since the last call. */
    private PendingAction trackerStart() {
        PendingAction act = null;
        // Drains every service start Robolectric recorded and keeps the pending act of the last
        // tracker start, or null when there was none; each call therefore also clears older
        // starts.
        for (Intent i = shadowOf(app).getNextStartedService(); i != null; i = shadowOf(app).getNextStartedService()) {
            if (i.getComponent().getClassName().equals(PendActTrackService.class.getName())) act = i.getParcelableExtra("wlb_pending_act");
        }
        return act;
    }

    /** Runs the tracker as Android does after the screen started it; its foreground notification. */
    private Notification runTracker(PendingAction act) {
        Intent start = new Intent(app, PendActTrackService.class).putExtra("wlb_pending_act", act);
        // create and startCommand with flags 0 and start id 1 make the same calls the system makes
        // for a started service.
        PendActTrackService tracker = Robolectric.buildService(PendActTrackService.class, start).create().startCommand(0, 1).get();
        AppHost.idle();
        return shadowOf(tracker).getLastForegroundNotification();
    }

    private static String title(Notification notification) {
        return notification.extras.getString(Notification.EXTRA_TITLE);
    }

    private UserAccount userData() {
        UserAccount[] loaded = new UserAccount[1];
        service.loadUAData(1, new ReflectionCallback.Stub() {
            @Override public void onUADataLoaded(UserAccount ua) { loaded[0] = ua; }
        });
        AppHost.idle();
        return loaded[0];
    }

    @Test
    public void listShowsTheTrackedActsOfTheChosenRangeAndArea() {
        // 2700 seconds is 45 minutes of act 2 today; 1800 seconds of act 4 lies 400 days back,
        // beyond any year, so only the whole range includes it.
        service.logPastAct(1, 2, 2700, today, 1, null);
        service.logPastAct(1, 4, 1800, today - 400 * 86400L, 1, null);
        AppHost.idle();
        ActsActivity acts = openActs();
        RecyclerView list = acts.findViewById(R.id.rvTrackedActs);
        View walk = row(list, "Walk");
        assertEquals("45m", text(walk, R.id.tvDur));
        // The start cell begins with today's start time in the device's 12- or 24-hour format,
        // then a dash.
        assertTrue(text(walk, R.id.tvStartDttm).startsWith(WorkLifeUtils.INSTANCE.getFmtTime(today, DateFormat.is24HourFormat(acts)) + " - "));
        assertEquals(ActivityKind.HEALTH.getColor(acts), ((TextView) walk.findViewById(R.id.tvTask)).getCompoundDrawableTintList().getDefaultColor());
        // Each pair is a menu item and the rows expected after it: week, month and year show only
        // today's walk, the whole range adds the old act, and the hobby area then leaves one.
        int[][] ranges = {{R.id.drThisWeek, 1}, {R.id.drThisMonth, 1}, {R.id.drThisYear, 1}, {R.id.drAll, 2}, {R.id.laHobby, 1}};
        for (int[] range : ranges) {
            shadowOf(acts).clickMenuItem(range[0]);
            AppHost.idle();
            assertEquals(range[1], list.getAdapter().getItemCount());
        }
        // The area filter stays set after the loop, so the bar shows its name and the one row left
        // is act 4's 1800 seconds, 30 minutes.
        assertEquals("Fun & Hobbies", acts.getSupportActionBar().getTitle());
        assertEquals("30m", text(row(list, "Reading for fun"), R.id.tvDur));
    }

    @Test
    public void pickedActStartsWithItsCardAndTrackerLockedAndSecondActsAreRefused() {
        ActsActivity acts = openActs();
        assertNotNull(withText(pick(acts, "Yoga", R.id.btnHelp), acts.getString(R.string.msg_locked_act, 2)));
        pick(acts, "Workout", R.id.btnStartAct);
        assertEquals(View.VISIBLE, acts.pendingActCard.getVisibility());
        assertEquals("Workout", acts.taskText.getText().toString());
        // Target and limit show as h:mm:ss, 45 minutes as 0:45:00 and 90 minutes as 1:30:00.
        assertEquals("0:45:00", acts.targetDurationText.getText().toString());
        assertEquals("1:30:00", acts.limitDurationText.getText().toString());
        // The tracker's foreground notification title names the act and its target as h:mm.
        assertEquals(acts.getString(R.string.title_act_pending, "Workout", "0:45"), title(runTracker(trackerStart())));
        // A second start while Workout runs leaves the dialog open with the duplicate message.
        assertNotNull(withText(pick(acts, "Walk", R.id.btnStartAct), acts.getString(R.string.act_pend_dup_err)));
    }

    @Test
    public void runningActPausesResumesAndEndsWithItsXp() throws InterruptedException {
        runWorkoutSince(1800);
        ActsActivity acts = openActs();
        // Called only to drain the tracker start queued when the screen opened, so the later check
        // sees just the start made by resuming.
        trackerStart();
        acts.pauseButton.performClick();
        AppHost.idle();
        assertEquals(View.VISIBLE, acts.resumeButton.getVisibility());
        // Pausing stops the tracker service.
        assertEquals(PendActTrackService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        Thread.sleep(1100); // a pause of a second at least
        acts.resumeButton.performClick();
        AppHost.idle();
        assertEquals(View.VISIBLE, acts.pauseButton.getVisibility());
        assertFalse(trackerStart().isPaused());
        acts.endButton.performClick();
        AppHost.idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppHost.idle();
        assertEquals(View.GONE, acts.pendingActCard.getVisibility());
        // The backdated 1800 seconds are logged as 30 minutes; the pause of about a second does
        // not change the minutes.
        assertEquals("30m", trackedInAll(acts, "Workout"));
        assertEquals(3f, userData().xp, 0.1f);
    }

    @Test
    public void reachedTargetLeavesCompleteAndAlerts() {
        // 3000 seconds is 50 minutes, past the 45-minute target but short of the 90-minute limit,
        // so the screen offers complete instead of end.
        runWorkoutSince(3000);
        ActsActivity acts = openActs();
        assertEquals(View.GONE, acts.endButton.getVisibility());
        assertEquals(View.VISIBLE, acts.completeButton.getVisibility());
        runTracker(trackerStart());
        Notification reached = shadowOf(app.getSystemService(NotificationManager.class)).getNotification(3000);
        assertEquals(acts.getString(R.string.title_act_target, "Workout"), title(reached));
        acts.completeButton.performClick();
        AppHost.idle();
        assertEquals(View.GONE, acts.pendingActCard.getVisibility());
        // Completing gives 5 xp, against 3 for ending at 30 minutes.
        assertEquals(5f, userData().xp, 0.1f);
    }

    @Test
    public void actLeftPastItsLimitIsEndedOnTheNextLoad() {
        // 7200 seconds is two hours, past the 90-minute limit; opening the screen ends the act and
        // logs only the limit, 1h 30m.
        runWorkoutSince(7200);
        ActsActivity acts = openActs();
        assertEquals(View.GONE, acts.pendingActCard.getVisibility());
        assertEquals("1h 30m", trackedInAll(acts, "Workout"));
    }

    private static void enter(PastActLogDialog log, String hours, String minutes, String error) {
        log.hoursLayout.getEditText().setText(hours);
        log.minutesLayout.getEditText().setText(minutes);
        TextView message = log.messageView;
        View confirm = log.confirmButton;
        confirm.performClick();
        AppHost.idle();
        assertEquals(error, message.getText().toString());
        // An empty error means the entry was accepted with confirm enabled; any message must come
        // with confirm disabled.
        assertEquals(error.isEmpty(), confirm.isEnabled());
    }

    private static PastActLogDialog logPast(ActsActivity acts, String act) {
        pick(acts, act, R.id.btnAddPast);
        return (PastActLogDialog) acts.getSupportFragmentManager().findFragmentByTag("vdialog_pastact");
    }

    @Test
    public void pastActOfFiveToSixHundredMinutesIsLoggedForAGem() {
        // Takes 4 gems off; the accepted log costs one, leaving none, so the next log is refused.
        service.getStore$worklifebalance().incUserDataLong(1, "UData_Gemstones", -4);
        ActsActivity acts = openActs();
        PastActLogDialog log = logPast(acts, "Walk");
        String limits = acts.getString(R.string.msg_est_dur_limits, 5, 10);
        // 4 minutes lies below the range and 10 h 1 min, 601 minutes, above it; both show the
        // limits message, while 1 h 30 min, 90 minutes, is accepted.
        enter(log, "", "4", limits);
        enter(log, "10", "1", limits);
        enter(log, "1", "30", "");
        assertEquals(0, userData().gemstones);
        assertEquals("1h 30m", text(row(acts.findViewById(R.id.rvTrackedActs), "Walk"), R.id.tvDur));
        enter(logPast(acts, "Walk"), "1", "0", acts.getString(R.string.msg_insufficent_gems));
    }

    private static TextView todo(TodoActivity screen, int index) {
        RecyclerView list = screen.findViewById(R.id.rvNotes);
        list.measure(0, 0);
        list.layout(0, 0, 1000, 3000);
        return list.getChildAt(index).findViewById(R.id.edNote);
    }

    @Test
    public void todosAreEditedAndKeptOnBack() {
        ActsActivity acts = openActs();
        shadowOf(acts).clickMenuItem(R.id.miTodo);
        Intent open = shadowOf(acts).getNextStartedActivity();
        TodoActivity screen = AppHost.start(TodoActivity.class, open).get();
        View add = screen.findViewById(R.id.fabAdd);
        add.performClick();
        todo(screen, 0).setText("Run");
        add.performClick();
        todo(screen, 1).setText("Read");
        add.performClick();
        // The fourth tap, made while the third row is still empty, shows this error.
        add.performClick();
        assertEquals(screen.getString(R.string.err_valid_todo_ex), screen.messageView.getText().toString());
        todo(screen, 0).setText("Run 5 km");
        todo(screen, 1).setText("");
        // Back with one edited row and two empty ones keeps only the edited one, as the reopened
        // screen shows.
        screen.onBackPressed();
        AppHost.idle();
        assertTrue(screen.isFinishing());
        TodoActivity reopened = AppHost.start(TodoActivity.class, open).get();
        assertEquals(1, reopened.notes.size());
        assertEquals("Run 5 km", todo(reopened, 0).getText().toString());
    }

    @Test
    public void adsStandInLeavesTheListWhole() {
        // Seven acts of 600 seconds each, started act-number seconds after the start of today so
        // every start differs.
        for (int act : new int[]{1, 2, 4, 7, 13, 14, 15}) service.logPastAct(1, act, 600, today + act, 1, null);
        AppHost.idle();
        RecyclerView list = openActs().findViewById(R.id.rvTrackedActs);
        assertEquals(7, list.getAdapter().getItemCount());
        // Every item has view type 1, so nothing of another kind is mixed into the seven rows.
        for (int i = 0; i < 7; i++) assertEquals(1, list.getAdapter().getItemViewType(i));
    }
}
