/*
 * Lists the leaderboard modes for the user account passed in the starting intent and opens a
 * chosen board in LeaderboardActivity. onCreate reads the account from the "bundle" extra and
 * shows the progress bar. loadData then builds an adapter over the two modes, with this activity
 * as its board listener, and hides the bar. Picking a board calls viewBoard, which sends the
 * account and the mode code with request 5003; onActivityResult copies only the returned ranks
 * back into the same account and redraws the list. onDestroy drops every view, account and adapter
 * reference.
 */
package com.beltevan.worklifebalance;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import androidx.appcompat.app.ActionBar;
import unnamed.BaseActivity;
import unnamed.BoardListener;
import unnamed.ErrorLogger;
import unnamed.LeaderboardAdapter;
import unnamed.LeaderboardMode;
import unnamed.SyncTarget;
import unnamed.UserAccount;
import unnamed.WorkLifeUtils;

public final class LeadersActivity extends BaseActivity implements SyncTarget, BoardListener {

    public final String logTag = "WLBalance.Pionrs";

    public ProgressBar progressBar;
    public RecyclerView recyclerView;
    public UserAccount userAccount;

    /**
     * Set by loadData and notified by onActivityResult after the ranks change.
     */
    public LeaderboardAdapter adapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        try {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.activity_leaders);

            Toolbar toolbar = findViewById(R.id.toolbar);
            setSupportActionBar(toolbar);
            ActionBar actionBar = getSupportActionBar();
            if(actionBar != null) { actionBar.setDisplayHomeAsUpEnabled(true); }

            // Get the Intent that started this activity and extract the bundle
            Intent intent = getIntent();
            // The account travels inside a nested Bundle under "bundle", the same layout viewBoard
            // uses to start the board screen; without it userAccount stays null.
            Bundle extras = intent.getBundleExtra("bundle");

            if(extras != null) {
                userAccount = extras.getParcelable("Full_User_Account");
            }

            progressBar = findViewById(R.id.pbLoading);
            recyclerView = findViewById(R.id.rvLBoards);

            TextView tvHint = findViewById(R.id.tvGuide);
            // Hint text is drawn at 80% of the shared small text size; e.g. a 15sp small size
            // gives 12sp.
            float textSizeSp = WorkLifeUtils.INSTANCE.getSmallTextSizeSp(this);
            tvHint.setTextSize(textSizeSp*0.8f);

            // The bar stays visible until loadData has built the list.
            if(progressBar != null) { progressBar.setVisibility(View.VISIBLE); }
            currentActivity = this;
        } catch (Exception e) {
            ErrorLogger.logWithPrefix(e, "onCreate: ", WorkLifeUtils.INSTANCE, logTag);
        }
    }

    @Override
    public void loadData() {
        try {

            // Exactly two modes are passed to the adapter, balance first, then habit.
            ArrayList<LeaderboardMode> rankings = new ArrayList<>();

            rankings.add(LeaderboardMode.BALANCE);
            rankings.add(LeaderboardMode.HABIT);

            // This inner catch keeps an adapter failure from skipping the step below that hides
            // the progress bar.
            try {
                adapter = new LeaderboardAdapter(rankings, userAccount, this, this);
                if(recyclerView != null) { recyclerView.setAdapter(adapter); }
            } catch (Exception e) {
                WorkLifeUtils.INSTANCE.logError(logTag, String.valueOf(e.getMessage()));
            }

            if(progressBar != null) { progressBar.setVisibility(View.INVISIBLE); }

        } catch (Exception e) {
            ErrorLogger.logException(e, WorkLifeUtils.INSTANCE, logTag);
        }
    }

    @Override
    public void onActivityResult(int reqCode, int resCode, Intent data) {
        // 5003 must match the request code viewBoard starts the board with; other codes go
        // straight to the superclass.
        switch (reqCode) {
            case 5003:
                try {
                    // Extract user account from the result data
                    UserAccount account = data == null ? null : data.getParcelableExtra("Full_User_Account");

                    if (account != null && account.modeRanks != null) {
                        // Only the ranks are taken from the returned account. The rest of the
                        // local account is kept, and the list is redrawn with them.
                        userAccount.modeRanks = account.modeRanks;
                        adapter.notifyDataSetChanged();
                    }
                } catch (Exception e) {
                    ErrorLogger.logWithPrefix(e, ": ", WorkLifeUtils.INSTANCE, logTag);
                }
                break;
        }

        // The superclass sees every result, handled or not.
        super.onActivityResult(reqCode, resCode, data);
    }

    @Override
    public void onDestroy() {
        try {
            // Releases the views, account and adapter held by this instance, and clears the
            // currentActivity set in onCreate.
            currentActivity   = null;
            progressBar       = null;
            recyclerView      = null;
            userAccount       = null;
            adapter           = null;
        } catch (Exception e) {
            ErrorLogger.logWithPrefix(e, ": ", WorkLifeUtils.INSTANCE, logTag);
        }

        super.onDestroy();
    }

    @Override
    public boolean onCreateOptionsMenu(@NonNull Menu menu) {
        getMenuInflater().inflate(R.menu.menu_help, menu);
        // Returning true makes the inflated help menu visible.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        int i = item.getItemId();
        // The help item opens the leaderboard Q&A; every item, this one included, is also passed
        // on to the superclass.
        if (i == R.id.miQA) {
            launchQA(R.string.qa_leaderboards);
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void viewBoard(LeaderboardMode ranking) {

        try {
            Intent intent = new Intent(LeadersActivity.this, LeaderboardActivity.class);

            Bundle bundle = new Bundle();
            bundle.putParcelable("Full_User_Account", userAccount);
            // Only the mode's numeric code is sent to the board screen, under "Ranking_EID".
            bundle.putInt("Ranking_EID", ranking.code);

            // Pass the bundle to the board view
            intent.putExtra("bundle", bundle);

            // Started for a result so that rank changes made on the board come back through
            // onActivityResult.
            startActivityForResult(intent, 5003);
        } catch (Exception e) {
            ErrorLogger.logWithPrefix(e, "viewBoard: ", WorkLifeUtils.INSTANCE, logTag);
        }
    }



}
