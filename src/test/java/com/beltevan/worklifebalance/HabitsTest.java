/*
 * Robolectric tests cover the habit tracker's list, the habit statement form, the progress screen
 * with its chart, and the reward and leaderboard paths. Each test starts a service, creates an
 * account and seeds habits or logged acts straight into the store. It then opens the list through
 * openTracker, which loads the account through a service callback and starts the list with it.
 * Screens opened for result are started by hand from the intent the previous screen asked for.
 * Background jobs finish at their own pace, so until() runs the main thread repeatedly before the
 * asserts. Setup signs out of Google first; only the leaderboard test signs a player in.
 */
package com.beltevan.worklifebalance;

import android.content.Intent;
import android.os.Bundle;
import android.accounts.Account;
import android.content.DialogInterface;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.beltevan.worklifebalance.service.LBService;
import com.github.mikephil.charting.charts.CombinedChart;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BubbleEntry;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.leaderboard.LeaderboardScore;
import com.google.android.gms.games.leaderboard.LeaderboardVariant;
import com.google.android.material.card.MaterialCardView;
import com.google.android.material.textfield.TextInputLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.function.BooleanSupplier;

import unnamed.ActCallback;
import unnamed.ActivityState;
import unnamed.BalanceDatabase;
import unnamed.ClaimHabitRewardCoroutineKt;
import unnamed.Habit;
import unnamed.PastActLogDialog;
import unnamed.ReflectionCallback;
import unnamed.UserAccount;
import unnamed.WorkLifeUtils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The habit screens, each job from the hub's "habit tracker" item. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1000dp")
public class HabitsTest {
    private LBService service;
    private BalanceDatabase store;
    /**
     * Each openTracker call appends a fresh load, so the last entry reflects the store at the time
     * it was last opened.
     */
    private final List<UserAccount> accounts = new ArrayList<>();
    /**
     * Kept so the leaderboard test can take the list through stop and restart to make it reload.
     */
    private ActivityController<HabitsActivity> tracker;

    @Before
    public void createAccount() {
        service = AppHost.startService();
        AppHost.createAccount(service);
        store = service.getStore$worklifebalance();
        // Keeps every test starting signed out, so only the leaderboard test submits scores.
        GoogleSignIn.getClient(RuntimeEnvironment.getApplication(), GoogleSignInOptions.DEFAULT_SIGN_IN).signOut();
    }

    /** A saved statement of [name] in [area] linked to [act]; [active] ones are activated at no cost. */
    private Habit habit(String name, int area, int act, boolean active) {
        Habit h = new Habit(1);
        h.name = name;
        h.aid = area;
        h.actId = act;
        h.purpose = "To feel fresh every day";
        h.outcome = "More energy and a clearer head in the evening";
        // Activated habits go through activateHabit at a cost of 0 so the gem balance stays as it
        // is; drafts are saved and take the row id that saveHabit returns.
        if (active) store.activateHabit(h, 0, true);
        else h.id = (int) store.saveHabit(h);
        return h;
    }

    /** The hub's drawer item: the habit tracker screen for the account. */
    private HabitsActivity openTracker() {
        // A new load each time, so gems and habits changed in the store since the last call are
        // included.
        service.loadUAData(1, new ReflectionCallback.Stub() {
            @Override public void onUADataLoaded(UserAccount account) { accounts.add(account); }
        });
        AppHost.idle();
        Bundle bundle = new Bundle();
        bundle.putParcelable("Full_User_Account", accounts.get(accounts.size() - 1));
        tracker = AppHost.start(HabitsActivity.class, new Intent().putExtra("bundle", bundle));
        HabitsActivity screen = tracker.get();
        // The list is filled in the background; the screen is returned only once habits is set.
        until(() -> screen.habits != null);
        return screen;
    }

    /** Runs the main thread until [done] holds: the background jobs may take long on a busy machine. */
    private static void until(BooleanSupplier done) {
        // Gives up silently after 25 rounds; the assertion that follows then reports what did not
        // happen.
        for (int i = 0; i < 25 && !done.getAsBoolean(); i++) AppHost.idle();
    }

    private static View row(HabitsActivity screen, int position) {
        RecyclerView list = screen.findViewById(R.id.rvHabits);
        // The view holder is null for a row that is not laid out, so a test can only reach rows
        // that fit on the tall screen the class configures.
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    @Test
    public void listShowsTheHabitsWithTheirStatusAndTheActiveOnesWeek() {
        habit("Read for fun", 2, 4, false);
        Habit done = habit("Workout", 1, 1, true);
        // Marks Workout as formed, ended at the moment of its activation, so the list shows it
        // with its reward button.
        done.state = ActivityState.FORMED.code;
        done.endDttm = done.updDttm = done.activeDttm;
        store.updateHabitPhase(done);
        habit("Daily walk", 1, 2, true);
        HabitsActivity screen = openTracker();

        // Active habits come first, then the draft, then the formed one, whatever order they were
        // saved in.
        View walk = row(screen, 0);
        assertEquals("Daily walk", text(walk, R.id.tvHabit));
        assertEquals("Active", text(walk, R.id.tvStatus));
        assertEquals("Health", text(walk, R.id.tvArea));
        assertEquals("Walk", text(walk, R.id.tvAct));
        // Day 1 on the day of activation.
        assertEquals("1", text(walk, R.id.tvDayNum));
        // today and the next six days
        assertEquals(13, ((LinearLayout) walk.findViewById(R.id.llBehavior)).getChildCount());
        View draft = row(screen, 1);
        assertEquals("Draft", text(draft, R.id.tvStatus));
        // A draft has no running summary to show.
        assertEquals(View.GONE, draft.findViewById(R.id.llSum).getVisibility());
        View formed = row(screen, 2);
        assertEquals("Formed", text(formed, R.id.tvStatus));
        assertEquals(View.VISIBLE, formed.findViewById(R.id.btnReward).getVisibility());
        // The borderless buttons are drawn in the primary colour, not white on the white card.
        assertEquals(screen.getColor(R.color.colorPrimary), ((TextView) formed.findViewById(R.id.btnReward)).getCurrentTextColor());
        assertTrue(((MaterialCardView) formed).isChecked());
        // The empty-list message stays hidden while there are habits.
        assertEquals(View.INVISIBLE, screen.findViewById(R.id.tvMsg).getVisibility());
        // No errors were reported while the list was built.
        assertEquals(0, AppHost.errors().size());
    }

    /** Logs 30 minutes of the top habit's act for today from its row's log-past button. */
    private HabitsActivity logPastWalk() {
        HabitsActivity screen = openTracker();
        row(screen, 0).findViewById(R.id.btnAddPast).performClick();
        AppHost.idle();
        // The log-past button opens a PastActLogDialog under this tag.
        PastActLogDialog dialog = (PastActLogDialog) screen.getSupportFragmentManager().findFragmentByTag("vdialog_pastact");
        View form = dialog.requireDialog().getWindow().getDecorView();
        ((TextInputLayout) form.findViewById(R.id.edMins)).getEditText().setText("30");
        form.findViewById(R.id.btnConfirm).performClick();
        // Waits until the dialog is gone and the loading spinner has stopped, meaning the log and
        // the list reload are done.
        until(() -> !dialog.isAdded() && screen.findViewById(R.id.pbLoading).getVisibility() != View.VISIBLE);
        return screen;
    }

    @Test
    public void habitsActStartsOnTheActsScreenAndAPastActIsTrackedForTheHabit() {
        Habit walk = habit("Daily walk", 1, 2, true);
        HabitsActivity screen = openTracker();
        // Starting the habit's act hands over to the acts screen with the linked act's id, 2, and
        // closes the list.
        row(screen, 0).findViewById(R.id.btnStartAct).performClick();
        Intent acts = shadowOf(screen).getNextStartedActivity();
        assertEquals(ActsActivity.class.getName(), acts.getComponent().getClassName());
        assertEquals(2, acts.getBundleExtra("bundle").getInt("Act_ID"));
        assertTrue(screen.isFinishing());

        // Opens a new list, since the first one is finishing.
        screen = logPastWalk();
        // Walk's target is 30 minutes: the day is a hit, worth 2 points on the habit's 100.
        Habit tracked = store.getHabit(1, walk.id);
        assertEquals(1, tracked.history.length);
        assertEquals(2, tracked.history[0].score);
        // 100 + 2 points for the day's hit.
        assertEquals(102, tracked.score);
        assertEquals("102", text(row(screen, 0), R.id.tvScore));
        assertEquals(4, screen.userAccount.gemstones);
    }

    /** The statement screen, as the list's add button opens it. */
    private HabitActivity newStatement() {
        HabitsActivity tracker = openTracker();
        // The add button starts the statement screen for result; the test starts it itself from
        // that intent.
        tracker.findViewById(R.id.fabAdd).performClick();
        Intent next = shadowOf(tracker).getNextStartedActivityForResult().intent;
        HabitActivity screen = AppHost.start(HabitActivity.class, next).get();
        // The act dropdown needs the acts map, which loads in the background.
        until(() -> screen.getActsMap() != null);
        return screen;
    }

    private static EditText field(HabitActivity screen, int id) {
        return ((TextInputLayout) screen.findViewById(id)).getEditText();
    }

    /** Fills the statement as the user does: a field is taken when it loses focus, a dropdown entry when picked. */
    private static void fill(HabitActivity screen) {
        EditText name = field(screen, R.id.edName);
        // Focus first, so moving focus to the next field commits the name.
        name.requestFocus();
        name.setText("Daily walk");
        AutoCompleteTextView area = (AutoCompleteTextView) field(screen, R.id.dlArea);
        area.requestFocus();
        area.setText("Health", false);
        // The click listener is called directly with position 1, the "Health" entry, as a pick
        // from the open list would call it.
        area.getOnItemClickListener().onItemClick(null, area, 1, 1);
        AutoCompleteTextView act = (AutoCompleteTextView) field(screen, R.id.dlLinkAct);
        act.setText("Walk", false);
        // Position 0 of the Health acts list is taken as "Walk".
        act.getOnItemClickListener().onItemClick(null, act, 0, 0);
        field(screen, R.id.edPurpose).setText("To feel fresh every day");
        field(screen, R.id.edOutcome).setText("More energy and a clearer head in the evening");
        AppHost.idle();
    }

    private static String snackbar(HabitActivity screen) {
        return text(screen.getWindow().getDecorView(), com.google.android.material.R.id.snackbar_text);
    }

    @Test
    public void statementShowsItsErrorsIsRefusedWithoutGemsAndBackSavesADraft() {
        HabitActivity screen = newStatement();
        // With every field empty, the name error is the one shown.
        screen.findViewById(R.id.fabActivate).performClick();
        assertEquals("Enter a name for your habit.", ((TextInputLayout) screen.findViewById(R.id.edName)).getError().toString());

        fill(screen);
        screen.findViewById(R.id.fabActivate).performClick();
        AppHost.idle();
        // A new account's 5 gems are below the 20 that activation costs.
        assertEquals("You don't have enough gems to activate this habit.", snackbar(screen));

        // a new act designed for the habit is linked to it
        screen.findViewById(R.id.addAct).performClick();
        Intent design = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertEquals("com.beltevan.worklifebalance.ActDesignActivity", design.getComponent().getClassName());
        // The result the designer would return: the new act's id and name and the gem balance
        // after designing.
        Intent designed = new Intent().putExtra("Act_ID", 22).putExtra("Act_Name", "Evening run").putExtra("CURR_GEMS", 5);
        shadowOf(screen).receiveResult(design, android.app.Activity.RESULT_OK, designed);
        assertEquals("Evening run", field(screen, R.id.dlLinkAct).getText().toString());

        // Leaving with back saves the statement as a draft and returns the latest gem balance,
        // here the 5 taken from the designer's result.
        screen.onBackPressed();
        until(screen::isFinishing);
        assertTrue(screen.isFinishing());
        assertEquals(5, shadowOf(screen).getResultIntent().getIntExtra("CURR_GEMS", -1));
        // The first habit in a fresh store has id 1.
        Habit draft = store.getHabit(1, 1);
        assertEquals("Daily walk", draft.name);
        assertEquals(22, draft.actId);
        assertEquals(ActivityState.NONE.code, draft.state);
    }

    @Test
    public void activatingCostsTwentyGemsAndTheHabitJoinsTheList() {
        // 5 + 20 = 25 gems, enough to pay the 20 for activation and leave 5.
        store.incUserDataLong(1, "UData_Gemstones", 20);
        HabitActivity screen = newStatement();
        fill(screen);
        screen.findViewById(R.id.fabActivate).performClick();
        until(screen::isFinishing);
        assertTrue(screen.isFinishing());
        assertEquals(5, shadowOf(screen).getResultIntent().getIntExtra("CURR_GEMS", -1));
        assertEquals("Active", text(row(openTracker(), 0), R.id.tvStatus));
        // The account reloaded by openTracker carries the balance after paying.
        assertEquals(5, accounts.get(accounts.size() - 1).gemstones);
    }

    /** [name], activated [days] days ago, with its act's target met on each day before today. */
    private Habit tracked(String name, int days) {
        Habit h = habit(name, 1, 2, true);
        // One hour after the start of the day [days] days before the habit's activation.
        long start = WorkLifeUtils.INSTANCE.getDayStartSeconds(h.activeDttm, -days) + 3600;
        // Moves the activation back in time, since habit() activates it now.
        store.database.execSQL("update Habit_t set active_dttm=? where id=?", new Object[]{start, h.id});
        for (int day = days; day > 0; day--) {
            // The loop's offset days - day runs 0 … days - 1: for days = 2, one 30-minute log two
            // days ago and one yesterday, each two hours into its day and worth 2 points.
            store.insertHabitAct(1, h.id, 1800, 1800, 2, WorkLifeUtils.INSTANCE.getDayStartSeconds(start, days - day) + 7200);
        }
        // Recomputes the score over the logs from the new start.
        store.updateHabitScore(1, h.id, start);
        return h;
    }

    /** The progress screen, as a tap on the habit's card in the list opens it. */
    private HabitBuilderActivity progress() {
        HabitsActivity tracker = openTracker();
        // Tapping the card starts the progress screen for result.
        row(tracker, 0).performClick();
        Intent next = shadowOf(tracker).getNextStartedActivityForResult().intent;
        HabitBuilderActivity screen = AppHost.start(HabitBuilderActivity.class, next).get();
        // The progress data load in the background behind the spinner.
        until(() -> screen.findViewById(R.id.pbLoading).getVisibility() != View.VISIBLE);
        return screen;
    }

    private static String stat(HabitBuilderActivity screen, int row) {
        return text(screen.findViewById(row), R.id.tvData);
    }

    @Test
    public void progressShowsTheDaysScoreAndChartAndATappedDaysDetail() throws Exception {
        tracked("Daily walk", 2);
        HabitBuilderActivity screen = progress();
        assertEquals("\"Daily walk\"", text(screen.getWindow().getDecorView(), R.id.tvHabit));
        // Two logged days plus today make 3 days, 2 of them hits.
        assertEquals("3 days", stat(screen, R.id.iTotalDays));
        assertEquals("2 / 3 days", stat(screen, R.id.iHitDays));
        // 100 + 2 × 2 points for the two hits.
        assertEquals("104 points", stat(screen, R.id.iHabitScore));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.fabEnd).getVisibility());
        CombinedChart chart = screen.findViewById(R.id.chartHabit);
        // Bar index 1 holds the second day's 1800 seconds.
        assertEquals(1800f, chart.getData().getBarData().getDataSets().get(0).getEntryForIndex(1).getY(), 0f);
        BubbleEntry day = chart.getData().getBubbleData().getDataSets().get(0).getEntryForIndex(0);
        // One bubble for each of the 3 days.
        assertEquals(3, chart.getData().getBubbleData().getEntryCount());

        AppHost.screenshot(screen, "habit_progress");
        float[] at = {day.getX(), day.getY()};
        // Turns the first bubble's chart values into screen pixels on the left axis, so the tap
        // lands on it.
        chart.getTransformer(YAxis.AxisDependency.LEFT).pointValuesToPixel(at);
        // Down then up at the same point, 10 ms apart, is taken by the chart as a tap.
        chart.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, at[0], at[1], 0));
        chart.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, at[0], at[1], 0));
        // The tapped day's detail goes to the chart description: a hit of 0:30.
        assertTrue(chart.getDescription().getText().startsWith("HIT: 0:30 on "));
    }

    @Test
    public void endingAnUnformedHabitTerminatesItAndGoesBackToTheList() {
        Habit walk = habit("Daily walk", 1, 2, true);
        HabitBuilderActivity screen = progress();
        // A habit that has not formed is ended by this button and its state becomes TERMINATED.
        screen.findViewById(R.id.fabEnd).performClick();
        until(screen::isFinishing);
        assertTrue(screen.isFinishing());
        // Ending costs nothing: the balance stays at 5.
        assertEquals(5, shadowOf(screen).getResultIntent().getIntExtra("CURR_GEMS", -1));
        Habit ended = store.getHabit(1, walk.id);
        assertEquals(ActivityState.TERMINATED.code, ended.state);
        assertTrue(ended.endDttm > 0);
    }

    @Test
    public void anEndedHabitIsRetriedUnderItsNextTrialName() {
        // 25 gems, enough for one paid reactivation.
        store.incUserDataLong(1, "UData_Gemstones", 20);
        Habit walk = habit("Daily walk", 1, 2, true);
        store.endHabit(store.getHabit(1, walk.id));
        HabitBuilderActivity screen = progress();
        View retryButton = screen.findViewById(R.id.fabReactivate);
        // The retry button only appears once the ended habit has loaded.
        until(() -> retryButton.getVisibility() == View.VISIBLE);
        retryButton.performClick();
        until(() -> retryButton.getVisibility() != View.VISIBLE);
        assertEquals("Habit reactivated as \"Daily walk — #002\".", text(screen.getWindow().getDecorView(), com.google.android.material.R.id.snackbar_text));
        // The retry is a new row with the next id, leaving the ended habit as it was.
        Habit retry = store.getHabit(1, walk.id + 1);
        assertEquals("Daily walk — #002", retry.name);
        assertEquals(ActivityState.ACTIVE.code, retry.state);
        // 25 − 20 for the reactivation.
        assertEquals("5", store.getUDataByKey(1, "UData_Gemstones"));
    }

    @Test
    public void completingAFormedHabitShowsItsRewardWhichIsClaimedOnce() {
        // 21 days of hits, enough for the habit to be completed as formed.
        Habit walk = tracked("Daily walk", 21);
        HabitBuilderActivity screen = progress();
        screen.findViewById(R.id.fabComplete).performClick();
        // The reward dialog is shown by a fragment under this tag once completion is saved.
        until(() -> screen.getSupportFragmentManager().findFragmentByTag("vdialog_rw") != null);
        AppHost.idle();
        AlertDialog reward = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("New habit formed!", ((TextView) reward.findViewById(androidx.appcompat.R.id.alertTitle)).getText().toString());
        reward.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Claiming adds 5 gems to the starting 5.
        until(() -> "10".equals(store.getUDataByKey(1, "UData_Gemstones")));
        assertEquals("10", store.getUDataByKey(1, "UData_Gemstones"));
        float xp = Float.parseFloat(store.getUDataByKey(1, "UData_XP"));
        Habit formed = store.getHabit(1, walk.id);
        assertEquals(ActivityState.FORMED.code, formed.state);
        // A second claim for the same formed habit, made straight through the service.
        ClaimHabitRewardCoroutineKt.claimHabitReward(service, service.getScope$worklifebalance(), null, formed);
        AppHost.idle();
        assertEquals("10", store.getUDataByKey(1, "UData_Gemstones"));
        // The second claim changes neither gems nor XP.
        assertEquals(xp, Float.parseFloat(store.getUDataByKey(1, "UData_XP")), 0f);
    }

    @Test
    public void aChangedScoreOfTheTopHabitGoesToTheLeaderboardOnce() {
        // Another player than the other tests': the boards are kept for the whole run.
        GoogleSignInAccount lee = GoogleSignInAccount.fromAccount(new Account("lee@example.com", "com.google"));
        // Signs this player in through the intent that a Google sign-in would return.
        GoogleSignIn.getSignedInAccountFromIntent(new Intent().putExtra(GoogleSignIn.EXTRA_ACCOUNT, lee));
        Habit walk = habit("Daily walk", 1, 2, true);
        HabitsActivity screen = openTracker();
        // Logged from the tracked-acts screen; back on the habit list, it loads again.
        service.logPastAct(1, 2, 1800, new Date().getTime() / 1000, 1, new ActCallback.Stub() {});
        AppHost.idle();
        // Stopping and restarting the list makes it load again and handle the new score.
        tracker.pause().stop().restart().start().resume();
        // The habit's score time is set once the score has been handled.
        until(() -> store.getHabit(1, walk.id).scoreDttm > 0);
        String board = screen.getString(R.string.leaderboard_habit_building_pioneers);
        LeaderboardScore best = Games.getLeaderboardsClient(screen, lee)
                .loadCurrentPlayerLeaderboardScore(board, LeaderboardVariant.TIME_SPAN_ALL_TIME, 0).getResult().get();
        // 100 + 2 for the logged 30 minutes of walking.
        assertEquals(102, best.getRawScore());
    }
}
