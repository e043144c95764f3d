/*
 * Drives the day-note features end to end under Robolectric. Each test starts LBService, creates
 * an account, opens screens through AppHost, performs clicks and text input, then checks what the
 * store and the account data hold. localHour shifts the default time zone so that the current
 * local hour falls inside or outside the time windows the screens use. The @After method puts the
 * zone back and fails the test if the app logged any error.
 */
package com.beltevan.worklifebalance;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.beltevan.worklifebalance.service.LBService;
import com.google.android.material.textfield.TextInputLayout;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

import unnamed.BalanceDatabase;
import unnamed.BalanceDatabase.NoteType;
import unnamed.DailySleep;
import static org.robolectric.Shadows.shadowOf;
import unnamed.Note;
import unnamed.ReflectionCallback;
import unnamed.SaveNoteCoroutineKt;
import unnamed.TimeRange;
import unnamed.UserAccount;
import unnamed.WrapUp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The day's notes: the evening wrap-up, the sleep record, the reflection and the weekly summary. */
@RunWith(RobolectricTestRunner.class)
public class DayNotesTest {
    /**
     * Read when JUnit creates the test instance, one per test, so it holds the zone from before
     * any localHour call.
     */
    private final TimeZone zone = TimeZone.getDefault();
    private LBService service;
    private UserAccount account;

    @Before
    public void createAccount() {
        service = AppHost.startService();
        account = AppHost.createAccount(service);
    }

    @After
    public void restoreZoneAndCheckTheLog() {
        TimeZone.setDefault(zone);
        // An empty list prints as [], so any WLBalance error line logged during the test fails it.
        assertEquals("[]", AppHost.errors().toString());
    }

    /** The device's clock shows [hour]:xx now: the time zone is set where that is the local time. */
    private static void localHour(int hour) {
        // Shifts by whole hours from the current UTC hour: at 15:xx UTC, hour 19 gives (19 - 15 +
        // 48) % 24 = 4. The + 48 keeps the operand positive, since Java's % keeps the sign of the
        // left side.
        int offset = (hour - Calendar.getInstance(TimeZone.getTimeZone("UTC")).get(Calendar.HOUR_OF_DAY) + 48) % 24;
        // Offsets above 12 wrap to negative values, so the zone lies between GMT-11:00 and
        // GMT+12:00; %+03d writes the sign and two digits, as in GMT+04:00. Minutes are left
        // unchanged.
        TimeZone.setDefault(TimeZone.getTimeZone(String.format("GMT%+03d:00", offset > 12 ? offset - 24 : offset)));
    }

    private UserAccount userData() {
        UserAccount[] found = new UserAccount[1];
        // The callback fires after background work, so idle must run before found[0] is read;
        // found[0] stays null if nothing arrives.
        service.loadUAData(account.id, new ReflectionCallback.Stub() {
            @Override public void onUADataLoaded(UserAccount data) { found[0] = data; }
        });
        AppHost.idle();
        return found[0];
    }

    /** The hub, opened as the welcome screen opens it. */
    private DashboardActivity hub() {
        Bundle data = new Bundle();
        data.putInt("User_Account_ID", account.id);
        data.putParcelable("Full_User_Account", account);
        data.putInt("Week_Delta", -1);
        // The extras travel in a nested Bundle under the "bundle" key.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DashboardActivity.class).putExtra("bundle", data);
        return AppHost.start(DashboardActivity.class, intent).get();
    }

    /** Opens the sleep record dialog from the hub and returns what it shows. */
    private static View sleepRecord(DashboardActivity hub) {
        hub.findViewById(R.id.btnSleep).performClick();
        AppHost.idle();
        // requireView throws IllegalStateException if the click did not show a dialog fragment
        // with that tag.
        return hub.getSupportFragmentManager().findFragmentByTag("vdialog_sleep").requireView();
    }

    /** Opens the reflection dialog from the hub and returns what it shows. */
    private static View reflection(DashboardActivity hub) {
        hub.findViewById(R.id.btnReflect).performClick();
        AppHost.idle();
        return hub.getSupportFragmentManager().findFragmentByTag("vdialog_reflection").requireView();
    }

    /** Lets the screens lay out what changed, as the next frame would. */
    private static void frame() {
        // Advances the looper clock by 100 ms and runs the tasks due in that span, such as a
        // RecyclerView layout after scrollToPosition.
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /** Opens the evening wrap-up from the hub, with the day's to-dos Run and Read. */
    private WrapupActivity wrapup() {
        localHour(19);
        // Stores today's to-do list before the hub opens, so the wrap-up has two items to carry
        // over; the local hour of 19 is set first.
        SaveNoteCoroutineKt.saveTodoNote(service, account.id, WrapUp.toJson(Arrays.asList(new Note("Run"), new Note("Read"))), TimeRange.TODAY.getRange(0));
        AppHost.idle();
        DashboardActivity hub = hub();
        hub.findViewById(R.id.btnWrapup).performClick();
        AppHost.idle();
        // Robolectric records the started intent rather than launching it, so the test starts
        // WrapupActivity with that intent itself.
        return AppHost.start(WrapupActivity.class, shadowOf(hub).getNextStartedActivity()).get();
    }

    private List<Note> savedWrapup() {
        Long[] today = TimeRange.TODAY.getRange(0);
        String saved = service.getStore$worklifebalance().getDNote(account.id, NoteType.WRAPUP.getIndex(), today[0], today[1]);
        // Reads today's wrap-up back from the store and parses it through WrapUp.
        return new WrapUp(saved, 0, 0, false).getItems(false);
    }

    @Test
    public void wrapupCarriesTheTodosOverAndBackSavesItWithAGem() {
        WrapupActivity screen = wrapup();
        RecyclerView notes = screen.findViewById(R.id.rvNotes);
        // Expects the two carried-over to-dos plus a third row whose text field takes a new entry.
        assertEquals(3, notes.getChildCount());
        ((CheckBox) notes.getChildAt(0).findViewById(R.id.cbDone)).performClick();
        ((EditText) notes.getChildAt(2).findViewById(R.id.edNote)).setText("Call Bo");
        screen.findViewById(R.id.fabAdd).performClick();
        assertEquals(4, notes.getAdapter().getItemCount());

        screen.onBackPressed();
        AppHost.idle();
        assertTrue(screen.isFinishing());
        List<Note> items = savedWrapup();
        // Four rows are shown but three are saved, so the added row left blank is expected to be
        // dropped.
        assertEquals(3, items.size());
        assertTrue(items.get(0).done);
        assertEquals("Call Bo", items.get(2).note);
        assertEquals(6, userData().gemstones);
    }

    @Test
    public void wrapupSavesACarriedOverTodoThatIsOnlyMarkedDone() {
        WrapupActivity screen = wrapup();
        RecyclerView notes = screen.findViewById(R.id.rvNotes);
        ((CheckBox) notes.getChildAt(0).findViewById(R.id.cbDone)).performClick();
        // Only the box is checked, with no text edited, and the saved note must still change.
        screen.onBackPressed();
        AppHost.idle();
        List<Note> items = savedWrapup();
        assertTrue(items.get(0).done);
        assertFalse(items.get(1).done);
    }

    @Test
    public void lastNightsSleepIsRecordedInTheMorningAndThenShownReadOnly() {
        localHour(8);
        DashboardActivity hub = hub();
        View form = sleepRecord(hub);
        ((RatingBar) form.findViewById(R.id.rbRate)).setRating(4);
        form.findViewById(R.id.btnConfirm).performClick();
        AppHost.idle();
        Long[] today = TimeRange.TODAY.getRange(0);
        DailySleep sleep = service.getStore$worklifebalance().getDailySleep(account.id, today[0], today[1]);
        assertEquals(4, sleep.qual);
        // The dial starts at 22:00 to 6:00.
        assertEquals(8 * 3600, sleep.dur);
        assertEquals(48f, userData().xp, 0.1f);

        View shown = sleepRecord(hub);
        assertEquals(hub.getString(R.string.msg_sleep_pattern_logged), text(shown, R.id.tvMsg));
        assertEquals(View.INVISIBLE, shown.findViewById(R.id.btnConfirm).getVisibility());
        // The second opening must be read-only: the wake-up seek bar is disabled and the confirm
        // button is hidden, though as INVISIBLE it still takes layout space.
        assertFalse(shown.findViewById(R.id.sbWakeup).isEnabled());
    }

    @Test
    public void sleepOutsideItsWindowTellsWhenItOpens() {
        // At 14:00 the sleep record is expected to be closed, showing when it opens instead of a
        // form.
        localHour(14);
        DashboardActivity hub = hub();
        View shown = sleepRecord(hub);
        assertTrue(text(shown, R.id.tvMsg).startsWith(hub.getString(R.string.nb_sleep) + " is open from"));
        assertEquals(View.VISIBLE, shown.findViewById(R.id.tvMsg).getVisibility());
        assertEquals(View.INVISIBLE, shown.findViewById(R.id.btnConfirm).getVisibility());
    }

    @Test
    public void reflectionWantsEveryAnswerThenIsSavedWithAGemAndShownReadOnly() {
        localHour(21);
        DashboardActivity hub = hub();
        View form = reflection(hub);
        form.findViewById(R.id.btnConfirm).performClick();
        // Confirming with no answers shows the error in tvMsg.
        assertEquals(hub.getString(R.string.err_all_ans_required), text(form, R.id.tvMsg));

        RecyclerView questions = form.findViewById(R.id.rvQuestions);
        assertEquals(4, questions.getAdapter().getItemCount());
        for (int i = 0; i < 4; i++) {
            // Only laid-out rows have view holders, so each row is scrolled into view and given a
            // frame before findViewHolderForAdapterPosition is called; otherwise that call returns
            // null.
            questions.scrollToPosition(i);
            frame();
            ((TextInputLayout) questions.findViewHolderForAdapterPosition(i).itemView).getEditText().setText("Answer " + i);
        }
        ((RatingBar) form.findViewById(R.id.rbRate)).setRating(4);
        form.findViewById(R.id.btnConfirm).performClick();
        AppHost.idle();
        assertEquals(6, userData().gemstones);

        View shown = reflection(hub);
        assertEquals(hub.getString(R.string.msg_reflect_logged), text(shown, R.id.tvMsg));
        TextInputLayout first = (TextInputLayout) ((RecyclerView) shown.findViewById(R.id.rvQuestions)).getChildAt(0);
        assertEquals("Answer 0", first.getEditText().getText().toString());
        // The answers come back in the saved order, and the fields are disabled.
        assertFalse(first.isEnabled());
    }

    @Test
    public void aPickedWeekShowsItsPlansReflectionsAndSleeps() {
        BalanceDatabase db = service.getStore$worklifebalance();
        // The third day of last week: its start plus two times 86400 seconds.
        long day = TimeRange.THIS_WEEK.getRange(-1)[0] + 2 * 86400;
        db.insertDNote(account.id, NoteType.TO_DO.getIndex(), WrapUp.toJson(Collections.singletonList(new Note("Swim"))), day + 8 * 3600);
        // A ten-minute act, 600 seconds, from 20:00 (72000 s after that day's start) to 20:10.
        db.insertTrackedAct(account.id, 9, 600, day + 72000, day + 72600, BalanceDatabase.ActEndState.COMPLETED.getOrdinalValue());
        db.insertDNote(account.id, NoteType.REFLECTION.getIndex(), "4|A calm walk|Less screen time|A word|My sister", day + 72600);
        // An eight-hour sleep from 22:00 the evening before (day - 7200) to 06:00 (day + 21600),
        // rated 5 by the note that follows.
        db.insertTrackedAct(account.id, 19, 8 * 3600, day - 7200, day + 21600, BalanceDatabase.ActEndState.PAST.getOrdinalValue());
        db.insertDNote(account.id, NoteType.SLEEP_QUAL.getIndex(), "5", day + 21600);
        // Opened from the hub's drawer: this week first.
        Bundle data = new Bundle();
        data.putParcelable("Full_User_Account", account);
        data.putInt("User_Account_ID", account.id);
        WeeklySummaryActivity screen = AppHost.start(WeeklySummaryActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), WeeklySummaryActivity.class).putExtra("bundle", data)).get();
        // The screen opens on this week, which holds none of these notes, so the sleeps text shows
        // the no-notes message.
        assertEquals(screen.getString(R.string.msg_no_notes), text(screen.findViewById(android.R.id.content), R.id.tvSleeps));

        screen.findViewById(R.id.btnWeek).performClick();
        AppHost.idle();
        RecyclerView weeks = screen.getSupportFragmentManager().findFragmentByTag("vdialog_week").requireView().findViewById(R.id.rvDttmRanges);
        // Expects two weeks to pick from; the second row is the week with the inserted notes.
        assertEquals(2, weeks.getChildCount());
        weeks.getChildAt(1).performClick();
        AppHost.idle();
        // The single to-do note in that week gives one wrap-up page.
        assertEquals(1, ((ViewPager2) screen.findViewById(R.id.vpWrapups)).getAdapter().getItemCount());
        assertTrue(text(screen.findViewById(android.R.id.content), R.id.tvReflections).contains("A calm walk"));
        // 8h 00m is the sleep's 28800 seconds written as hours and zero-padded minutes.
        assertTrue(text(screen.findViewById(android.R.id.content), R.id.tvSleeps).contains("8h 00m), rating 5"));
    }
}

