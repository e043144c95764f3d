/*
 * Drives Google sign-in on the welcome screen through Robolectric, answering the sign-in screen
 * with a made-up account, then checks the outcome through both the screens and the service. Each
 * test begins signed out with a service from AppHost, which the tests also call directly to create
 * accounts, log acts and read data back. signIn taps the button, catches the for-result request
 * and replies to it, and localAccount reads the stored default account through the service's
 * callback. The last test closes and deletes the database and starts a new service, so what it
 * reads afterwards came back through the second sign-in.
 */
package com.beltevan.worklifebalance;

import android.accounts.Account;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.beltevan.worklifebalance.service.LBService;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import unnamed.ActCallback;
import unnamed.BalanceDatabase;
import unnamed.DefaultAccountCallback;
import unnamed.LoadDefaultAccountJobKt;
import unnamed.SleepInterval;
import unnamed.TimeRange;
import unnamed.UserAccount;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Signing in from the welcome screen, linking the local account, and the cloud save and restore. */
@RunWith(RobolectricTestRunner.class)
public class SignInTest {
    private LBService service;

    @Before
    public void signedOut() {
        // Signing out through the sign-in client first means no Google account is signed in when
        // the welcome screen starts, so each test goes through the sign-in screen itself.
        GoogleSignIn.getClient(RuntimeEnvironment.getApplication(), null).signOut();
        service = AppHost.startService();
    }

    /** Taps sign-in on the welcome screen and answers the sign-in screen with [email], or cancels it. */
    private static void signIn(Activity welcome, String email) {
        // The sign-in button is Google's, which forwards the clicks of the button inside it.
        ((ViewGroup) welcome.findViewById(R.id.btnSignIn)).getChildAt(0).performClick();
        // The click starts the sign-in screen for a result; the request is kept so the reply below
        // goes back with the same intent and request code.
        ShadowActivity.IntentForResult chooser = shadowOf(welcome).getNextStartedActivityForResult();
        // Robolectric also records a for-result start among the plain starts, so this pops that
        // entry; afterwards getNextStartedActivity gives only what the welcome screen opens after
        // the reply, or null.
        shadowOf(welcome).getNextStartedActivity();
        Intent result = new Intent();
        // With a null email the reply carries no account even though its code is RESULT_OK, which
        // cancelledSignInReturnsToTheIdleScreen uses as its cancelled sign-in.
        if (email != null) result.putExtra(GoogleSignIn.EXTRA_ACCOUNT, GoogleSignInAccount.fromAccount(new Account(email, "com.google")));
        shadowOf(welcome).receiveResult(chooser.intent, Activity.RESULT_OK, result);
        // AppHost.idle follows every step that hands work to the screen or the service, before
        // anything is read back.
        AppHost.idle();
    }

    private UserAccount localAccount() {
        // The anonymous callback adds to a list because it cannot assign a local; found.get(0)
        // throws if no account was delivered by the time idle returns.
        List<UserAccount> found = new ArrayList<>();
        LoadDefaultAccountJobKt.loadDefaultAccount(service, new DefaultAccountCallback.Stub() {
            @Override public void onAccountLoaded(UserAccount account) { found.add(account); }
        });
        AppHost.idle();
        return found.get(0);
    }

    @Test
    public void signInCreatesTheLinkedAccountAndOpensTheHub() throws Exception {
        Activity welcome = AppHost.launch().get();
        signIn(welcome, "ana@example.com");
        // The account that sign-in creates carries the Google email.
        assertEquals("ana@example.com", localAccount().getEmail());
        assertEquals(DashboardActivity.class.getName(), shadowOf(welcome).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void anotherEmailThanTheAccountsShowsTheLinkingError() throws Exception {
        // A local account named Ana with its own email exists before sign-in, so signing in with
        // another address has to be refused.
        service.createDefaultAccount(null, "Ana", "ana@example.com", new DefaultAccountCallback.Stub() {});
        AppHost.idle();
        Activity welcome = AppHost.launch().get();
        signIn(welcome, "bo@example.com");
        // The refusal names the existing account's owner, and the screen stays put: sign-in is
        // still offered and nothing else was started.
        assertTrue(((TextView) welcome.findViewById(R.id.tvMsg)).getText().toString().contains("Ana"));
        assertEquals(View.VISIBLE, welcome.findViewById(R.id.btnSignIn).getVisibility());
        assertEquals(null, shadowOf(welcome).getNextStartedActivity());
    }

    @Test
    public void cancelledSignInReturnsToTheIdleScreen() throws Exception {
        Activity welcome = AppHost.launch().get();
        signIn(welcome, null);
        assertEquals(View.VISIBLE, welcome.findViewById(R.id.btnSignIn).getVisibility());
        assertEquals(View.VISIBLE, welcome.findViewById(R.id.btnStart).getVisibility());
        assertEquals(null, shadowOf(welcome).getNextStartedActivity());
    }

    @Test
    public void anOfflineAccountSignsInLaterFromTheHub() {
        // An account with no name and no email.
        service.createDefaultAccount(null, null, null, new DefaultAccountCallback.Stub() {});
        AppHost.idle();
        Bundle bundle = new Bundle();
        bundle.putParcelable("Full_User_Account", localAccount());
        DashboardActivity hub = AppHost.start(DashboardActivity.class, new Intent().putExtra("bundle", bundle)).get();
        assertEquals("Welcome back", ((TextView) hub.findViewById(R.id.tvGreeting)).getText().toString());
        Toolbar toolbar = hub.findViewById(R.id.toolbar);
        // The sign-in item shows for this unlinked account; after linking it is checked again and
        // must be hidden.
        assertTrue(toolbar.getMenu().findItem(R.id.miSignIn).isVisible());
        shadowOf(hub).clickMenuItem(R.id.miSignIn);
        Intent link = shadowOf(hub).getNextStartedActivity();
        // The hub hands the welcome screen the id of the account to link; an absent extra would
        // read as the default 0, so 1 proves it was sent.
        assertEquals(1, link.getIntExtra("Linking_Account_UID", 0));

        // Started with the link intent, the welcome screen asks for sign-in on its own: the
        // for-result request is read without any tap.
        Activity welcome = AppHost.start(WelcomeActivity.class, link).get();
        ShadowActivity.IntentForResult chooser = shadowOf(welcome).getNextStartedActivityForResult();
        Intent result = new Intent().putExtra(GoogleSignIn.EXTRA_ACCOUNT, GoogleSignInAccount.fromAccount(new Account("ana@example.com", "com.google")));
        shadowOf(welcome).receiveResult(chooser.intent, Activity.RESULT_OK, result);
        AppHost.idle();
        UserAccount account = localAccount();
        // The id is still 1, so linking filled in the existing account rather than adding another.
        assertEquals(1, account.id);
        assertEquals("ana@example.com", account.getEmail());
        bundle.putParcelable("Full_User_Account", account);
        hub = AppHost.start(DashboardActivity.class, new Intent().putExtra("bundle", bundle)).get();
        toolbar = hub.findViewById(R.id.toolbar);
        assertFalse(toolbar.getMenu().findItem(R.id.miSignIn).isVisible());
    }

    @Test
    public void hubSavesToTheCloudAndANewInstallRestoresIt() throws Exception {
        Activity welcome = AppHost.launch().get();
        signIn(welcome, "ana@example.com");
        // 45 minutes of walking reach the health quest, claimed in the hub, which saves to the cloud.
        service.logPastAct(1, 2, 2700, new Date().getTime() / 1000, 1, new ActCallback.Stub() {});
        AppHost.idle();
        // The hub opens with the intent the welcome screen started after sign-in, so it receives
        // the account exactly as the app passes it.
        DashboardActivity hub = AppHost.start(DashboardActivity.class, shadowOf(welcome).getNextStartedActivity()).get();
        RecyclerView quests = hub.findViewById(R.id.rvQuests);
        // A RecyclerView makes no rows until it is measured and laid out; 1000 by 3000 pixels
        // leaves room for the first row's claim button.
        quests.measure(0, 0);
        quests.layout(0, 0, 1000, 3000);
        quests.getChildAt(0).findViewById(R.id.btnClaim).performClick();
        AppHost.idle();

        // A new install: the database is gone, the cloud save and the Google account are not.
        service.getStore$worklifebalance().database.close();
        // deleteDatabase returns true only when the file existed and was removed, so the assert
        // proves the local data is gone.
        assertTrue(RuntimeEnvironment.getApplication().deleteDatabase(BalanceDatabase.DB_NAME));
        service = AppHost.startService();
        // Signing out again makes the new welcome screen offer sign-in as on a fresh install.
        GoogleSignIn.getClient(RuntimeEnvironment.getApplication(), null).signOut();
        welcome = AppHost.launch().get();
        signIn(welcome, "ana@example.com");
        List<SleepInterval> tracked = new ArrayList<>();
        // today[0] and today[1] bound today's range, which holds the walk logged above.
        Long[] today = TimeRange.TODAY.getRange(0);
        service.loadTrackedActs(1, 0, 0, today[0], today[1], new ActCallback.Stub() {
            @Override public void onTrackedActsLoaded(List<SleepInterval> acts) { tracked.addAll(acts); }
        });
        AppHost.idle();
        // The walk is back after the second sign-in with an empty database, so it came from the
        // cloud save.
        assertEquals(1, tracked.size());
        UserAccount[] restored = new UserAccount[1];
        service.loadUAData(1, new unnamed.ReflectionCallback.Stub() {
            @Override public void onUADataLoaded(UserAccount account) { restored[0] = account; }
        });
        AppHost.idle();
        // The gem count and the first quest's claim match what the hub saved after the claim.
        assertEquals(5, restored[0].gemstones);
        assertEquals(1, restored[0].claims[0]);
    }
}
