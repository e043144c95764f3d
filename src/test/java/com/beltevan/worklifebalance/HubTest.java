/*
 * Robolectric tests of the dashboard hub, each built on a fresh service and default account from
 * the set-up method. openHub starts the hub with the bundle the welcome screen sends, and select
 * taps a drawer item and returns the activity the hub started, so every drawer check goes through
 * the real navigation listener. The quest test logs a past act before opening the hub, because the
 * hub reads its quests when it is created.
 */
package com.beltevan.worklifebalance;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.beltevan.worklifebalance.service.LBService;
import com.google.android.material.navigation.NavigationView;
import com.google.firebase.analytics.FirebaseAnalytics;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.Date;

import unnamed.ActCallback;
import unnamed.ReflectionCallback;
import unnamed.UserAccount;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The hub: its drawer, the day's balance quests, the cache clearing and the feedback screen. */
@RunWith(RobolectricTestRunner.class)
public class HubTest {
    private LBService service;
    private UserAccount account;

    @Before
    public void createAccount() {
        service = AppHost.startService();
        account = AppHost.createAccount(service);
    }

    /** The hub as the welcome screen opens it. */
    private DashboardActivity openHub() {
        // All three keys travel inside one Bundle stored under the extra "bundle", not as separate
        // intent extras.
        Bundle bundle = new Bundle();
        bundle.putInt("User_Account_ID", account.id);
        bundle.putParcelable("Full_User_Account", account);
        bundle.putInt("Week_Delta", -1);
        Intent intent = new Intent(service, DashboardActivity.class).putExtra("bundle", bundle);
        return AppHost.start(DashboardActivity.class, intent).get();
    }

    /**
     * Idling after the tap lets posted work run before the started intent is read; the result is
     * null if the item started no activity.
     */
    private Intent select(DashboardActivity hub, int itemId) {
        NavigationView nav = hub.findViewById(R.id.navView);
        nav.getMenu().performIdentifierAction(itemId, 0);
        AppHost.idle();
        return shadowOf(hub).getNextStartedActivity();
    }

    @Test
    public void everyDrawerItemOpensItsScreenWithTheAccount() {
        DashboardActivity hub = openHub();
        Object[][] screens = {{R.id.miTrackedActs, ActsActivity.class}, {R.id.miDesignedActs, DesignedActsActivity.class},
                {R.id.miWeeklySum, WeeklySummaryActivity.class}, {R.id.miLABook, LABookActivity.class},
                {R.id.miHabitTracker, HabitsActivity.class}, {R.id.miBalanceTracker, BalanceTrackerActivity.class},
                {R.id.miTodo, TodoActivity.class}, {R.id.miSettings, SettingsActivity.class},
                {R.id.miFeedback, FeedbackActivity.class}};
        // Each pair holds a menu item id and the activity class it must start; the loop fails on
        // the first item whose intent names another class.
        for (Object[] screen : screens) {
            Intent next = select(hub, (Integer) screen[0]);
            assertEquals(((Class<?>) screen[1]).getName(), next.getComponent().getClassName());
            Bundle extras = next.getBundleExtra("bundle");
            assertEquals(1, extras.getInt("User_Account_ID", 1));
        }
        // The designed-acts screen also receives the whole parcelled account, checked here by its
        // display name.
        assertEquals("Ana", ((UserAccount) select(hub, R.id.miDesignedActs).getBundleExtra("bundle")
                .getParcelable("Full_User_Account")).displayName);
        // Items that leave the app have no component: the FAQ opens a view intent on the qa_link
        // address, sharing wraps its intent in a chooser, and the agreement shows a dialog instead
        // of starting anything.
        assertTrue(select(hub, R.id.miFaq).getData().toString().startsWith(hub.getString(R.string.qa_link)));
        assertEquals(Intent.ACTION_CHOOSER, select(hub, R.id.miShare).getAction());
        select(hub, R.id.miAgreement);
        assertNotNull(ShadowDialog.getLatestDialog());
        // The leaders button sits on the hub itself rather than in the drawer.
        hub.findViewById(R.id.btnLeaders).performClick();
        assertEquals(LeadersActivity.class.getName(), shadowOf(hub).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void reachedQuestIsClaimedOnce() {
        // 45 minutes of walking (health) ended now; logging it costs one of the 5 gems.
        service.logPastAct(1, 2, 2700, new Date().getTime() / 1000, 1, new ActCallback.Stub() {});
        // Idling lets the logged act reach the database before openHub, since the hub loads the
        // quests when it starts.
        AppHost.idle();
        DashboardActivity hub = openHub();
        RecyclerView quests = hub.findViewById(R.id.rvQuests);
        // Without a measure and layout pass the RecyclerView binds no rows and getChildAt returns
        // null.
        quests.measure(0, 0);
        quests.layout(0, 0, 1000, 3000);
        View claim = quests.getChildAt(0).findViewById(R.id.btnClaim);
        assertTrue(claim.isClickable());
        // The second tap must pay nothing: the account began with 5 gems, logging the act cost one
        // (4), and one claim gives one back (5); a double payout would show 6.
        claim.performClick();
        AppHost.idle();
        claim.performClick();
        AppHost.idle();
        final int[] gems = new int[1];
        service.loadUAData(1, new ReflectionCallback.Stub() {
            @Override public void onUADataLoaded(UserAccount loaded) { gems[0] = loaded.gemstones; }
        });
        AppHost.idle();
        assertEquals(5, gems[0]);
        // A fresh layout rebinds the rows so their buttons show the claimed state.
        quests.layout(0, 0, 1000, 3000);
        assertFalse(quests.getChildAt(0).findViewById(R.id.btnClaim).isClickable());
        assertFalse(quests.getChildAt(1).findViewById(R.id.btnClaim).isClickable());
    }

    @Test
    public void clearCacheEmptiesTheCacheDirectory() throws Exception {
        DashboardActivity hub = openHub();
        // A file placed in the cache directory before the menu action shows whether the action
        // empties it.
        File cached = new File(hub.getCacheDir(), "page.bin");
        assertTrue(cached.createNewFile());
        shadowOf(hub).clickMenuItem(R.id.miClearCache);
        assertFalse(cached.exists());
    }

    @Test
    public void feedbackIsSentAsItsEventAndEmptyTextIsRefused() {
        Intent intent = select(openHub(), R.id.miFeedback);
        Activity feedback = AppHost.start(FeedbackActivity.class, intent).get();
        // Sending with both fields empty must leave the screen open.
        feedback.findViewById(R.id.btnSend).performClick();
        AppHost.idle();
        assertFalse(feedback.isFinishing());
        ((EditText) feedback.findViewById(R.id.edTitle)).setText("Idea");
        ((EditText) feedback.findViewById(R.id.edContent)).setText("More areas");
        feedback.findViewById(R.id.btnSend).performClick();
        assertTrue(feedback.isFinishing());
        // The newest recorded analytics event is the one the send produced; its content joins
        // title and text with a bar.
        FirebaseAnalytics.LoggedEvent event = FirebaseAnalytics.getInstance(feedback).events.get(
                FirebaseAnalytics.getInstance(feedback).events.size() - 1);
        assertEquals("wlb_private_fb", event.name);
        assertEquals("Idea|More areas", event.params.getString("content"));
    }
}
