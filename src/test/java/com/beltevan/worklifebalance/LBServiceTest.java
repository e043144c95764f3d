/*
 * Exercises the service's data jobs the way screens call them: each call takes a callback, the
 * work completes only after AppHost.idle, and every callback appends to the shared results list so
 * a test reads the newest value with last(). Set-up creates the default account through the same
 * callbacks, so each test starts with account 1 as the last result. Some callbacks append two
 * values, xp then gems or name then xp, so tests read the earlier one at size minus two.
 */
package com.beltevan.worklifebalance;

import com.beltevan.worklifebalance.service.LBService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import unnamed.ActCallback;
import unnamed.BalanceDatabase;
import unnamed.DefaultAccountCallback;
import unnamed.LoadDefaultAccountJobKt;
import unnamed.LoadPendingActionsContinuationKt;
import unnamed.PendingAction;
import unnamed.ReflectionCallback;
import unnamed.SaveNoteCoroutineKt;
import unnamed.SleepInterval;
import unnamed.TimeRange;
import unnamed.TodoCallback;
import unnamed.UserAccount;
import unnamed.WrapUp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

/** The data jobs LBService offers, each through the service as the screens call it. */
@RunWith(RobolectricTestRunner.class)
public class LBServiceTest {
    private LBService service;
    /**
     * Filled by all three callback objects in delivery order and never cleared within a test.
     */
    private final List<Object> results = new ArrayList<>();

    private final DefaultAccountCallback accounts = new DefaultAccountCallback.Stub() {
        @Override public void onAccountCreated(UserAccount account) { results.add(account); }
        @Override public void onAccountLoaded(UserAccount account) { results.add(account); }
    };
    private final ReflectionCallback userData = new ReflectionCallback.Stub() {
        @Override public void onUADataLoaded(UserAccount account) { results.add(account); }
    };
    private final ActCallback acts = new ActCallback.Stub() {
        @Override public void onActStarted(PendingAction act) { results.add(act); }
        @Override public void onPendingActionLoaded(PendingAction act) { results.add(act); }
        @Override public void onActFinished(String name, float xp, int level) { results.add(name); results.add(xp); }
        @Override public void onTrackedActsLoaded(List<SleepInterval> list) { results.add(list); }
        @Override public void onPastActLogged(float xp, int gems) { results.add(xp); results.add(gems); }
    };

    @Before
    public void createAccount() {
        service = AppHost.startService();
        service.createDefaultAccount(null, "Ana", "ana@example.com", accounts);
        AppHost.idle();
    }

    private Object last() {
        return results.get(results.size() - 1);
    }

    /**
     * Reloads account 1 and returns it, which also appends it to results.
     */
    private UserAccount userData() {
        service.loadUAData(1, userData);
        AppHost.idle();
        return (UserAccount) last();
    }

    @Test
    public void defaultAccountIsCreatedAndLoaded() {
        // Set-up's onAccountCreated left the new account as the last result.
        assertEquals(1, ((UserAccount) last()).id);
        // loadDefaultAccount reports through the same callback's onAccountLoaded.
        LoadDefaultAccountJobKt.loadDefaultAccount(service, accounts);
        AppHost.idle();
        UserAccount account = (UserAccount) last();
        assertEquals("Ana", account.displayName);
        assertEquals("ana@example.com", account.getEmail());
        // A new account holds 5 gems.
        assertEquals(5, userData().gemstones);
    }

    @Test
    public void startedActIsPendingAndFinishedActIsTrackedWithItsXp() {
        service.startAct(1, 1, acts);
        AppHost.idle();
        assertEquals("Workout", ((PendingAction) last()).getName());
        // The act began an hour ago.
        long hourAgo = new Date().getTime() / 1000 - 3600;
        // Rewriting the pending act's start time in the store moves it one hour back, so finishing
        // it now tracks about 3600 seconds.
        service.getStore$worklifebalance().updateKeyVal(1, "PendAct_StartDttm", String.valueOf(hourAgo), hourAgo);
        LoadPendingActionsContinuationKt.loadPendingActions(service, acts, 1);
        AppHost.idle();
        PendingAction pending = (PendingAction) last();
        // Reloading shows the act is still pending under its act id.
        assertEquals(1, pending.getActUid());

        service.finishAct(1, BalanceDatabase.ActEndState.COMPLETED.getOrdinalValue(), pending, acts);
        AppHost.idle();
        // onActFinished appended the name and then the xp: this hour of act 1 gives 6.
        assertEquals("Workout", results.get(results.size() - 2));
        assertEquals(6f, (Float) last(), 0.1f);

        // From the act's start, which is yesterday in the first hour of a day.
        service.loadTrackedActs(1, 0, 0, hourAgo, TimeRange.TODAY.getRange(0)[1], acts);
        AppHost.idle();
        @SuppressWarnings("unchecked") List<SleepInterval> tracked = (List<SleepInterval>) last();
        assertEquals(1, tracked.size());
        // Two seconds of slack allow for time passing between the rewrite and the finish.
        assertEquals(3600, tracked.get(0).duration, 2);
        // The stored account total equals the act's 6 xp.
        assertEquals(6f, userData().xp, 0.1f);
        LoadPendingActionsContinuationKt.loadPendingActions(service, acts, 1);
        AppHost.idle();
        // Once the act is finished no pending act remains and the callback delivers null.
        assertNull(last());
    }

    @Test
    public void pastActCostsAGem() {
        long todayStart = TimeRange.TODAY.getRange(0)[0];
        service.logPastAct(1, 2, 1800, todayStart, 1, acts);
        AppHost.idle();
        // onPastActLogged appended xp and then gems: 1800 seconds of act 2 give 3 xp, and the gems
        // fall from 5 to 4, the same as the stored account.
        assertEquals(4, last());
        assertEquals(3f, (Float) results.get(results.size() - 2), 0.01f);
        assertEquals(4, userData().gemstones);
    }

    @Test
    public void dayNoteIsSavedAndRead() {
        Long[] today = TimeRange.TODAY.getRange(0);
        // The note is JSON whose "wrapup" array holds each item as its own JSON string, here one
        // undone item.
        SaveNoteCoroutineKt.saveTodoNote(service, 1, "{\"wrapup\":[\"{\\\"note\\\":\\\"Run\\\",\\\"done\\\":false}\"]}", today);
        AppHost.idle();
        service.getTodoNote(1, new TodoCallback.Stub() {
            @Override public void onTodoNoteLoaded(WrapUp note) { results.add(note); }
        });
        AppHost.idle();
        WrapUp note = (WrapUp) last();
        assertNotNull(note);
        assertEquals("Run", note.getItems(false).get(0).note);
    }
}
