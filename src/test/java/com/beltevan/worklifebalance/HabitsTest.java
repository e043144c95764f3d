package com.beltevan.worklifebalance;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.beltevan.worklifebalance.service.LBService;
import com.google.android.material.card.MaterialCardView;
import com.google.android.material.textfield.TextInputLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

import unnamed.ActivityState;
import unnamed.BalanceDatabase;
import unnamed.DefaultAccountCallback;
import unnamed.Habit;
import unnamed.PastActLogDialog;
import unnamed.ReflectionCallback;
import unnamed.UserAccount;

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
    private final List<UserAccount> accounts = new ArrayList<>();

    @Before
    public void createAccount() {
        org.robolectric.shadows.ShadowLog.stream = System.out; service = AppHost.startService();
        service.createDefaultAccount(null, "Ana", "ana@example.com", new DefaultAccountCallback.Stub() {
        });
        AppHost.idle();
        store = service.getStore$worklifebalance();
    }

    /** A saved statement of [name] in [area] linked to [act]; [active] ones are activated at no cost. */
    private Habit habit(String name, int area, int act, boolean active) {
        Habit h = new Habit(1);
        h.name = name;
        h.aid = area;
        h.actId = act;
        h.purpose = "To feel fresh every day";
        h.outcome = "More energy and a clearer head in the evening";
        if (active) store.activateHabit(h, 0, true);
        else h.id = (int) store.saveHabit(h);
        return h;
    }

    /** The hub's drawer item: the habit tracker screen for the account. */
    private HabitsActivity openTracker() {
        service.loadUAData(1, new ReflectionCallback.Stub() {
            @Override public void onUADataLoaded(UserAccount account) { accounts.add(account); }
        });
        AppHost.idle();
        Bundle bundle = new Bundle();
        bundle.putParcelable("Full_User_Account", accounts.get(accounts.size() - 1));
        return AppHost.start(HabitsActivity.class, new Intent().putExtra("bundle", bundle)).get();
    }

    private static View row(HabitsActivity screen, int position) {
        RecyclerView list = screen.findViewById(R.id.rvHabits);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    @Test
    public void listShowsTheHabitsWithTheirStatusAndTheActiveOnesWeek() {
        habit("Read for fun", 2, 4, false);
        Habit done = habit("Workout", 1, 1, true);
        done.state = ActivityState.FORMED.code;
        done.endDttm = done.updDttm = done.activeDttm;
        store.updateHabitPhase(done);
        habit("Daily walk", 1, 2, true);
        HabitsActivity screen = openTracker();

        View walk = row(screen, 0);
        assertEquals("Daily walk", text(walk, R.id.tvHabit));
        assertEquals("Active", text(walk, R.id.tvStatus));
        assertEquals("Health", text(walk, R.id.tvArea));
        assertEquals("Walk", text(walk, R.id.tvAct));
        assertEquals("1", text(walk, R.id.tvDayNum));
        // today and the next six days
        assertEquals(13, ((LinearLayout) walk.findViewById(R.id.llBehavior)).getChildCount());
        View draft = row(screen, 1);
        assertEquals("Draft", text(draft, R.id.tvStatus));
        assertEquals(View.GONE, draft.findViewById(R.id.llSum).getVisibility());
        View formed = row(screen, 2);
        assertEquals("Formed", text(formed, R.id.tvStatus));
        assertEquals(View.VISIBLE, formed.findViewById(R.id.btnReward).getVisibility());
        assertTrue(((MaterialCardView) formed).isChecked());
        assertEquals(View.INVISIBLE, screen.findViewById(R.id.tvMsg).getVisibility());
        assertEquals(0, AppHost.errors().size());
    }

    @Test
    public void habitsActStartsOnTheActsScreenAndAPastActIsTrackedForTheHabit() {
        Habit walk = habit("Daily walk", 1, 2, true);
        HabitsActivity screen = openTracker();
        row(screen, 0).findViewById(R.id.btnStartAct).performClick();
        Intent acts = shadowOf(screen).getNextStartedActivity();
        assertEquals(ActsActivity.class.getName(), acts.getComponent().getClassName());
        assertEquals(2, acts.getBundleExtra("bundle").getInt("Act_ID"));
        assertTrue(screen.isFinishing());

        screen = openTracker();
        row(screen, 0).findViewById(R.id.btnAddPast).performClick();
        AppHost.idle();
        PastActLogDialog dialog = (PastActLogDialog) screen.getSupportFragmentManager().findFragmentByTag("vdialog_pastact");
        View form = dialog.requireDialog().getWindow().getDecorView();
        ((TextInputLayout) form.findViewById(R.id.edMins)).getEditText().setText("30");
        form.findViewById(R.id.btnConfirm).performClick();
        AppHost.idle();
        // Walk's target is 30 minutes: the day is a hit, worth 2 points on the habit's 100.
        Habit tracked = store.getHabit(1, walk.id);
        assertEquals(1, tracked.history.length);
        assertEquals(2, tracked.history[0].score);
        assertEquals(102, tracked.score);
        assertEquals("102", text(row(screen, 0), R.id.tvScore));
        assertEquals(4, screen.userAccount.gemstones);
    }

    /** The statement screen, as the list's add button opens it. */
    private HabitActivity newStatement() {
        HabitsActivity tracker = openTracker();
        tracker.findViewById(R.id.fabAdd).performClick();
        Intent next = shadowOf(tracker).getNextStartedActivityForResult().intent;
        return AppHost.start(HabitActivity.class, next).get();
    }

    private static EditText field(HabitActivity screen, int id) {
        return ((TextInputLayout) screen.findViewById(id)).getEditText();
    }

    /** Fills the statement as the user does: a field is taken when it loses focus, a dropdown entry when picked. */
    private static void fill(HabitActivity screen) {
        EditText name = field(screen, R.id.edName);
        name.requestFocus();
        name.setText("Daily walk");
        AutoCompleteTextView area = (AutoCompleteTextView) field(screen, R.id.dlArea);
        area.requestFocus();
        area.setText("Health", false);
        area.getOnItemClickListener().onItemClick(null, area, 1, 1);
        AutoCompleteTextView act = (AutoCompleteTextView) field(screen, R.id.dlLinkAct);
        act.setText("Walk", false);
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
        screen.findViewById(R.id.fabActivate).performClick();
        assertEquals("Enter a name for your habit.", ((TextInputLayout) screen.findViewById(R.id.edName)).getError().toString());

        fill(screen);
        screen.findViewById(R.id.fabActivate).performClick();
        AppHost.idle();
        assertEquals("You don't have enough gems to activate this habit.", snackbar(screen));

        screen.onBackPressed();
        AppHost.idle();
        assertTrue(screen.isFinishing());
        assertEquals(5, shadowOf(screen).getResultIntent().getIntExtra("CURR_GEMS", -1));
        Habit draft = store.getHabit(1, 1);
        assertEquals("Daily walk", draft.name);
        assertEquals(2, draft.actId);
        assertEquals(ActivityState.NONE.code, draft.state);
    }

    @Test
    public void activatingCostsTwentyGemsAndTheHabitJoinsTheList() {
        store.incUserDataLong(1, "UData_Gemstones", 20);
        HabitActivity screen = newStatement();
        fill(screen);
        screen.findViewById(R.id.fabActivate).performClick();
        AppHost.idle();
        assertTrue(screen.isFinishing());
        assertEquals(5, shadowOf(screen).getResultIntent().getIntExtra("CURR_GEMS", -1));
        assertEquals("Active", text(row(openTracker(), 0), R.id.tvStatus));
        assertEquals(5, accounts.get(accounts.size() - 1).gemstones);
    }
}
