/*
 * Tests the leaderboard list and board screens against the Games leaderboard client, whose
 * submitted scores the board screen reads back; as one test notes, those boards keep their scores
 * for the whole run. Set-up signs out after loading account 1, so a test stays signed out until
 * submitScores or its own sign-in. leaders opens the list with the account, and openBoard taps a
 * row and starts the board screen from the intent that row sent, so rank, score and reward can be
 * compared against the submitted numbers.
 */
package com.beltevan.worklifebalance;

import android.accounts.Account;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.beltevan.worklifebalance.service.LBService;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.games.Games;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;
import java.util.Date;

import unnamed.ActCallback;
import unnamed.ReflectionCallback;
import unnamed.UserAccount;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The leaderboards, from the list of boards the hub opens with the account. */
@RunWith(RobolectricTestRunner.class)
public class LeaderboardsTest {
    private LBService service;
    private UserAccount account;

    @Before
    public void loadAccount() {
        service = AppHost.startService();
        AppHost.createAccount(service);
        account = loadAccountData();
        // Signing out here keeps one test's sign-in from carrying into the next.
        GoogleSignIn.getClient(RuntimeEnvironment.getApplication(), GoogleSignInOptions.DEFAULT_SIGN_IN).signOut();
    }

    private UserAccount loadAccountData() {
        UserAccount[] loaded = new UserAccount[1];
        service.loadUAData(1, new ReflectionCallback.Stub() {
            @Override public void onUADataLoaded(UserAccount a) { loaded[0] = a; }
        });
        AppHost.idle();
        return loaded[0];
    }

    /**
     * A sign-in account built from a plain Android account of type com.google with the given
     * email.
     */
    private static GoogleSignInAccount player(String email) {
        return GoogleSignInAccount.fromAccount(new Account(email, "com.google"));
    }

    /** Signs Ana in and submits her score and those of [others] players (scores 5, 15, 25 ...). */
    private static void submitScores(int board, long own, int others) {
        // Delivering the account through the sign-in result intent makes it the signed-in player.
        GoogleSignIn.getSignedInAccountFromIntent(new Intent().putExtra(GoogleSignIn.EXTRA_ACCOUNT, player("ana@example.com")));
        // Board ids are string resources, so the resource id is turned into its text first.
        String id = RuntimeEnvironment.getApplication().getString(board);
        Games.getLeaderboardsClient(RuntimeEnvironment.getApplication(), player("ana@example.com")).submitScore(id, own);
        for (int i = 0; i < others; i++) {
            // Player i scores 10 * i + 5, so with 30 others the scores run 5, 15, ..., 295.
            Games.getLeaderboardsClient(RuntimeEnvironment.getApplication(), player("p" + i + "@example.com")).submitScore(id, 10 * i + 5);
        }
    }

    private LeadersActivity leaders() {
        Bundle bundle = new Bundle();
        bundle.putParcelable("Full_User_Account", account);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LeadersActivity.class).putExtra("bundle", bundle);
        return AppHost.start(LeadersActivity.class, intent).get();
    }

    /** Taps the board's row and starts the board screen with the intent sent. */
    private static LeaderboardActivity openBoard(LeadersActivity leaders, int row) {
        RecyclerView boards = leaders.findViewById(R.id.rvLBoards);
        boards.getChildAt(row).performClick();
        // Robolectric only records the started intent, so the board screen is built from it here.
        return AppHost.start(LeaderboardActivity.class, shadowOf(leaders).getNextStartedActivity()).get();
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    @Test
    public void listsTheBoardsAndOpensTheFaq() {
        LeadersActivity screen = leaders();
        RecyclerView boards = screen.findViewById(R.id.rvLBoards);
        // Row 0 is the balance board and row 1 the habit board, the order openBoard's row numbers
        // rely on in the other tests.
        assertEquals(2, boards.getAdapter().getItemCount());
        assertEquals("Balance Keepers", text(boards.getChildAt(0), R.id.tvName));
        assertEquals("Habit-Building Pioneers", text(boards.getChildAt(1), R.id.tvName));
        shadowOf(screen).clickMenuItem(R.id.miQA);
        assertEquals("https://example.com/worklifebalance/faq#leaderboards", shadowOf(screen).getNextStartedActivity().getDataString());
    }

    @Test
    public void showsTheRankAndPagesThroughTheTopScores() {
        // With an own score of 150, the players above it are p15 (155) to p29 (295), 15 of them,
        // and the 1400 submitted next adds one more: 16 ahead gives rank 17.
        submitScores(R.string.leaderboard_balance_keepers, 150, 30);
        Games.getLeaderboardsClient(RuntimeEnvironment.getApplication(), player("cy@example.com"))
                .submitScore(RuntimeEnvironment.getApplication().getString(R.string.leaderboard_balance_keepers), 1400);
        LeaderboardActivity board = openBoard(leaders(), 0);
        assertEquals("ana 150 17", text(board.getWindow().getDecorView(), R.id.tvCurPlayer) + " "
                + text(board.getWindow().getDecorView(), R.id.tvCurScore) + " " + text(board.getWindow().getDecorView(), R.id.tvCurRank));
        // The adapter holds every score: 30 others, the signed-in player and the 1400, 32 rows.
        assertEquals(32, board.leaderAdapter.items.size());
        // Idling lets the RecyclerView lay out its rows before they are read.
        AppHost.idle();
        RecyclerView rows = board.findViewById(R.id.rvLeaders);
        View top = rows.getChildAt(0);
        assertEquals("cy 1400 1 Level 10", text(top, R.id.tvPlayer) + " " + text(top, R.id.tvScore) + " "
                + text(top, R.id.tvRank) + " " + text(top, R.id.tvTitle));
        View second = rows.getChildAt(1);
        // p29's 295 is the best generated score, hence rank 2 behind 1400.
        assertEquals("p29 295 2 Level 4", text(second, R.id.tvPlayer) + " " + text(second, R.id.tvScore) + " "
                + text(second, R.id.tvRank) + " " + text(second, R.id.tvTitle));
        assertEquals(true, text(top, R.id.tvDetail).length() > 0);
        assertEquals(Collections.emptyList(), AppHost.errors());
    }

    @Test
    public void theHubPutsTheSignedInPlayersXpOnTheBalanceBoard() {
        // 2700 seconds logged now give the account xp to submit.
        service.logPastAct(1, 2, 2700, new Date().getTime() / 1000, 1, new ActCallback.Stub() {});
        AppHost.idle();
        account = loadAccountData();
        assertTrue(account.xp >= 1);
        // Another player than the other tests' Ana: the boards are kept for the whole run.
        GoogleSignIn.getSignedInAccountFromIntent(new Intent().putExtra(GoogleSignIn.EXTRA_ACCOUNT, player("bo@example.com")));
        Bundle bundle = new Bundle();
        bundle.putParcelable("Full_User_Account", account);
        // Starting the hub with this account submits its xp, cut to a whole number, to the balance
        // board for the signed-in player.
        AppHost.start(DashboardActivity.class, new Intent().putExtra("bundle", bundle));
        LeaderboardActivity board = openBoard(leaders(), 0);
        assertEquals(String.valueOf((long) account.xp), text(board.getWindow().getDecorView(), R.id.tvCurScore));
    }

    @Test
    public void claimsTheRankingRewardOnce() {
        // Own 80 against others from 5 to 85: only p8's 85 is higher, so the rank is 2.
        submitScores(R.string.leaderboard_habit_building_pioneers, 80, 9);
        LeadersActivity leaders = leaders();
        LeaderboardActivity board = openBoard(leaders, 1);
        // The second clap must pay nothing: the stored gems rise from 5 to 8 once, and the rank is
        // kept at index 1, this board's row.
        board.findViewById(R.id.btnClap).performClick();
        AppHost.idle();
        board.findViewById(R.id.btnClap).performClick();
        AppHost.idle();
        UserAccount stored = loadAccountData();
        assertEquals("8 gems, rank 2", stored.gemstones + " gems, rank " + stored.modeRanks[1]);
        board.onBackPressed();
        // The list screen gets the board's result as Android would deliver it after back, then
        // marks the row as claimed with the rank.
        shadowOf(leaders).receiveResult(board.getIntent(), Activity.RESULT_OK, shadowOf(board).getResultIntent());
        AppHost.idle();
        RecyclerView boards = leaders.findViewById(R.id.rvLBoards);
        assertEquals(leaders.getString(R.string.msg_lb_claimed, 2), text(boards.getChildAt(1), R.id.tvStatus));
        assertEquals(Collections.emptyList(), AppHost.errors());
    }

    @Test
    public void withoutSignInTheScreensSaySoAndClapDoesNothing() {
        LeadersActivity leaders = leaders();
        RecyclerView boards = leaders.findViewById(R.id.rvLBoards);
        // Signed out, a row shows the sign-in prompt instead of a rank.
        assertEquals(leaders.getString(R.string.a_sign_in), text(boards.getChildAt(0), R.id.tvStatus));
        LeaderboardActivity board = openBoard(leaders, 0);
        board.findViewById(R.id.btnClap).performClick();
        AppHost.idle();
        // With no player the board never finishes loading: the bar stays, the name stays empty,
        // and the clap leaves the 5 gems untouched.
        assertEquals(View.VISIBLE, board.findViewById(R.id.pbLoading).getVisibility());
        assertEquals("", text(board.getWindow().getDecorView(), R.id.tvCurPlayer));
        assertEquals(5, loadAccountData().gemstones);
        assertEquals(Collections.emptyList(), AppHost.errors());
    }
}
