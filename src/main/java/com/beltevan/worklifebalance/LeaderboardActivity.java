package com.beltevan.worklifebalance;

import android.content.Intent;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;

import androidx.appcompat.app.ActionBar;
import com.google.android.ads.nativetemplates.NativeTemplateStyle;
import unnamed.NoticeBar;
import unnamed.BaseActivity;
import unnamed.ClaimCallback;
import unnamed.ClapClickListener;
import unnamed.CurrentRankFailureListener;
import unnamed.CurrentRankSuccessListener;
import unnamed.ErrorLogger;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.games.LeaderboardsClient;
import com.google.android.gms.games.Games;
import unnamed.HabitListItem;
import unnamed.LeaderAdapter;
import unnamed.LeaderboardEntry;
import unnamed.LeaderboardMode;
import com.google.android.gms.games.leaderboard.LeaderboardScoreBuffer;
import unnamed.LoadLeadersFailureListener;
import unnamed.LoadLeadersSuccessListener;
import unnamed.LoadMoreFailureListener;
import unnamed.LoadMoreSuccessListener;
import com.google.android.gms.tasks.TaskExecutors;
import com.google.android.gms.ads.nativead.NativeAd;
import unnamed.LeaderAdsListener;
import com.google.android.gms.games.PlayersClient;
import unnamed.SyncTarget;
import com.google.android.gms.tasks.Task;
import unnamed.UserAccount;
import unnamed.WorkLifeUtils;
import kotlin.jvm.internal.Intrinsics;

/**
 * Handles general UI logic of leaderboard section of the app.
 *
 * Displays current leaderboard and the player's own position on the board.
 */
public final class LeaderboardActivity extends BaseActivity implements SyncTarget {

    public final String logTag = "WLBalance.LBoard";
    /**
     * Ads held in both lists are destroyed in onDestroy.
     */
    public final List<NativeAd> nativeAds = new ArrayList<>();
    public final List<NativeAd> extraNativeAds = new ArrayList<>();
    public UserAccount userAccount;
    public LeaderboardEntry playInfo;
    public ProgressBar progressBar;
    public RecyclerView leadersList;
    public LeaderAdapter leaderAdapter;
    public TextView playerNameView;
    public TextView playerScoreView;
    public TextView rankView;
    public TextView detailView;
    public TextView messageView;
    public ImageButton clapButton;

    public LeaderboardsClient leaderboardsClient;
    public PlayersClient playersClient;

    /**
     * The scoreboard we are showing at this moment.
     */
    public LeaderboardMode boardConfig;

    /**
     * Number of the native ad load trial.
     */
    public int trialCount;

    /**
     * True if we have claimed a reward, false otherwise.
     */
    public boolean rewardClaimed;

    /**
     * True if user is claiming their reward, false otherwise.
     */
    public boolean claiming;

    /**
     * 100 * 1d forces floating division: ceil(100.0 / 10) = 10.
     */
    public int pageSize = (int)Math.ceil(100 * 1d / 10);

    /**
     * Creates activity UI
     *
     * @param savedInstanceState remembered state
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        try {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.activity_leaderboard);

            // init app bar
            Toolbar tb = findViewById(R.id.toolbar);
            setSupportActionBar(tb);
            ActionBar ab = getSupportActionBar();
            if (ab != null) {
                ab.setDisplayHomeAsUpEnabled(true);
            }

            Intent in = getIntent();
            Bundle args = in.getBundleExtra("bundle");
            userAccount = args == null
                    ? null
                    : args.getParcelable("Full_User_Account");
            // Falls back to id 0 without a bundle.
            final int boardId = args == null
                    ? 0
                    : args.getInt("Ranking_EID");
            // search the leaderboards from the last one down for the requested identifier
            LeaderboardMode c = LeaderboardMode.BALANCE;
            // Scans from the last mode down and stops at the first matching eid or at index 0. An
            // unknown id therefore selects VALUES[0], and BALANCE remains only when VALUES is
            // empty.
            int index = LeaderboardMode.modes.length - 1;
            if (index >= 0) {
                while (true) {
                    int next = index - 1;
                    c = LeaderboardMode.modes[index];
                    if (c.code == boardId || next < 0) {
                        break;
                    }
                    index = next;
                }
            }
            // Must be set before initUI, which reads it for the titles and the adapter.
            boardConfig = c;

            progressBar = findViewById(R.id.pbLoading);
            leadersList = findViewById(R.id.rvLeaders);
            detailView = findViewById(R.id.tvDetail);
            playerNameView = findViewById(R.id.tvCurPlayer);
            playerScoreView = findViewById(R.id.tvCurScore);
            rankView = findViewById(R.id.tvCurRank);
            messageView = findViewById(R.id.tvMsg);
            clapButton = findViewById(R.id.btnClap);

            initUI();

            Intrinsics.stringPlus("loadNativeAds: trial #", trialCount);
            WorkLifeUtils.INSTANCE.loadNativeAds(this, 1, new LeaderAdsListener(this));

            // init data
            currentActivity = this;
            try {
                // Game clients exist only for a signed-in account. Without one no rank is loaded
                // and the progress bar set in initUI stays visible.
                final GoogleSignInAccount account = GoogleSignIn.getLastSignedInAccount(this);
                if (account != null) {
                    leaderboardsClient = Games.getLeaderboardsClient(this, account);
                    playersClient = Games.getPlayersClient(this, account);
                    // Starts the chain: current rank, then renderPlayInfo, then loadLeaders.
                    loadCurrentRank();
                }
            } catch (Exception e) {
                WorkLifeUtils.INSTANCE.logWarn(logTag, "initGameData: " + e.getMessage());
            }

        } catch (Exception e) {
            ErrorLogger.logError(e, "onCreate: ", WorkLifeUtils.INSTANCE, logTag);
        }
    }

    /**
     * Initializes main activity UI.
     *
     */
    public final void initUI() {
        try {
            // prepare gui
            setLoading(true);

            ActionBar ab = getSupportActionBar();
            if (ab != null) {
                final LeaderboardMode c = boardConfig;
                assert c != null;
                ab.setTitle(getString(c.mResName));
            }
            ab = getSupportActionBar();
            if (ab != null) {
                final LeaderboardMode c = boardConfig;
                assert c != null;
                ab.setSubtitle(getString(c.mResRanking));
            }

            final TextView pNameView = playerNameView;
            if (pNameView != null) {
                // Cleared until the player's entry has been loaded.
                pNameView.setText("");
            }
            final TextView pScoreView = playerScoreView;
            if (pScoreView != null) {
                pScoreView.setText("");
            }

            final ImageButton cb = clapButton;
            if (cb != null) {
                // Set here because clapButton must already be found in onCreate.
                final View.OnClickListener listener = new ClapClickListener(this);
                cb.setOnClickListener(listener);
            }

            // setup data holder
            final LeaderboardMode c = boardConfig;
            assert c != null;
            final NativeTemplateStyle adStyle = WorkLifeUtils.INSTANCE.buildDefaultStyle(this, 0);
            final LeaderAdapter al = new LeaderAdapter(c, this, adStyle);
            leaderAdapter = al;
            final RecyclerView list = leadersList;
            if (list != null) {
                list.setAdapter(al);
            }

        } catch (Exception e) {
            ErrorLogger.logError(e, "initUI: ", WorkLifeUtils.INSTANCE, logTag);
        }
    }

    /**
     * Loads player's current score in the current leaderboard, if available, and int case of success
     * renders it on the screen.
     *
     */
    public final void loadCurrentRank() {
        try {
            final LeaderboardsClient sc = leaderboardsClient;
            assert sc != null;
            final LeaderboardMode c = boardConfig;
            assert c != null;
            final String id = getString(c.mResLBoardID);
            final int timeSpan = c.timeSpan;
            // Results are delivered on TaskExecutors.MAIN_THREAD, so the listeners can update views.
            final Task taskImpl = sc.loadCurrentPlayerLeaderboardScore(id, timeSpan, 0);
            final Executor executor = TaskExecutors.MAIN_THREAD;
            taskImpl.addOnSuccessListener(executor, new CurrentRankSuccessListener(this));
            taskImpl.addOnFailureListener(executor, new CurrentRankFailureListener(this));

        } catch (Exception e) {
            ErrorLogger.logError(e, "loadCurrRank: ", WorkLifeUtils.INSTANCE, logTag);
        }
    }

    /**
     * Downloads data for the first page of the leader list.
     *
     * @param requestLoad flag passed on with the leaders request
     */
    public final void loadLeaders(boolean requestLoad) {

        try {
            setLoading(true);
            final LeaderboardsClient sc = leaderboardsClient;
            assert sc != null;
            // Both the first page and each following page ask for 25 entries.
            final int pageLen = 25;
            final LeaderboardMode c = boardConfig;
            assert c != null;
            final String id = getString(c.mResLBoardID);
            final int timeSpan = c.timeSpan;
            // Only called with false from renderPlayInfo.
            final Task taskImpl = sc.loadTopScores(id, timeSpan, 0, pageLen, requestLoad);
            final Executor executor = TaskExecutors.MAIN_THREAD;
            taskImpl.addOnSuccessListener(executor, new LoadLeadersSuccessListener(this));
            taskImpl.addOnFailureListener(executor, new LoadLeadersFailureListener(this));

        } catch (Exception e) {
            ErrorLogger.logError(e, "loadLeaders: ", WorkLifeUtils.INSTANCE, logTag);
        }
    }

    /**
     * Loads the leaderboard page following the one specified.
     *
     * @param leaders leader page to load next page after
     */
    public final void loadMoreLeaders(LeaderboardScoreBuffer leaders) {
        try {
            final LeaderboardsClient sc = leaderboardsClient;
            if (sc != null) {
                final int pageLen = 25;
                Task task = sc.loadMoreScores(leaders, pageLen, 0);
                // With no task there are no listeners, and nothing more happens for this page.
                if (task != null) {
                    final Executor executor = TaskExecutors.MAIN_THREAD;
                    task.addOnSuccessListener(executor, new LoadMoreSuccessListener(this));
                    task.addOnFailureListener(executor, new LoadMoreFailureListener(this));
                }
            }

        } catch (Exception e) {
            ErrorLogger.logError(e, "loadMoreLeaders: ", WorkLifeUtils.INSTANCE, logTag);
        }
    }

    /**
     * Callback for an event when score of the current user was downloaded.
     *
     * @param leaders current player's leaderboard entry
     * @param hasError true if there was an error while loading current score, false otherwise
     */
    public final void renderPlayInfo(LeaderboardEntry leaders, boolean hasError) {
        try {
            setLoading(false);
            playInfo = leaders;
            // On error the message is shown and the leader list is never requested.
            if (hasError) {
                showMessage(true, R.string.msg_unexpected_err);
            } else {
                // display current player data
                if (leaders == null) {
                    // no score available for this leaderboard? display leaderboard description
                    final TextView dView = detailView;
                    assert dView != null;
                    final LeaderboardMode c = boardConfig;
                    assert c != null;
                    final String guide = getString(c.mResGuide);
                    dView.setText(guide);
                    final TextView vNameView = playerNameView;
                    assert vNameView != null;
                    final UserAccount u = userAccount;
                    assert u != null;
                    vNameView.setText(u.displayName);
                    TextView vScoreView = playerScoreView;
                    assert vScoreView != null;
                    vScoreView.setText(R.string.score_na);
                    // clear all custom formatting
                    vScoreView = rankView;
                    assert vScoreView != null;
                    // Removes any rank formatting left from an earlier render.
                    vScoreView.setForeground(null);
                } else {
                    // verbose misc info
                    Intrinsics.stringPlus("score dttm: ", WorkLifeUtils.INSTANCE.formatDttmShortMs(leaders.timestamp, false));
                    final TextView vNameView = playerNameView;
                    assert vNameView != null;
                    LeaderboardEntry pi = playInfo;
                    assert pi != null;
                    vNameView.setText(pi.playerName);
                    TextView vScoreView = playerScoreView;
                    assert vScoreView != null;
                    pi = playInfo;
                    vScoreView.setText(pi.getScoreText(this));
                    vScoreView = rankView;
                    assert vScoreView != null;
                    pi = playInfo;
                    vScoreView.setText(pi.getRankText(this));
                    // show standard message
                    vScoreView = detailView;
                    assert vScoreView != null;
                    vScoreView.setText(R.string.msg_leadboard_visible);
                    // apply score formatting? dear player, you deserve it!!!
                    pi = playInfo;
                    // The rank gets a tint only when the entry supplies a color; otherwise custom
                    // formatting is cleared.
                    ColorStateList clr = pi.getRankColor(this);
                    if (clr != null) {
                        vScoreView = rankView;
                        assert vScoreView != null;
                        vScoreView.setForegroundTintList(clr);
                    } else {
                        // clear all custom formatting
                        vScoreView = rankView;
                        assert vScoreView != null;
                        vScoreView.setForeground(null);
                    }
                }

                // load leaders
                loadLeaders(false);
            }
        } catch (Exception e) {
            ErrorLogger.logError(e, "renderPlayInfo: ", WorkLifeUtils.INSTANCE, logTag);
        }
    }

    /**
     * Callback notified of players data downloaded or permanently unavailable.
     *
     * @param leaders a leaderboard page requested
     * @param hasError true if there was an error while loading leaderboard, false otherwise
     */
    public final void renderPlayers(List<LeaderboardEntry> leaders, boolean hasError) {
        try {
            setLoading(false);
            if (hasError) {
                showMessage(true, R.string.msg_unexpected_err);
            } else {
                // apply leaderboard to the adapter
                LeaderAdapter al = leaderAdapter;
                if (al != null) {
                    // The item count is read from the adapter after the update, so a null or empty
                    // board shows the no-score message.
                    al.setLeaderboard(leaders);
                }

                int leaderCount = 0;
                al = leaderAdapter;
                if (al != null) {
                    List<HabitListItem> items = al.items;
                    if (items != null) {
                        leaderCount = items.size();
                    }
                }

                // Hides the message once the adapter holds at least one item.
                showMessage(leaderCount == 0, R.string.msg_lb_no_score);
            }
        } catch (Exception e) {
            ErrorLogger.logError(e, "renderPlayers: ", WorkLifeUtils.INSTANCE, logTag);
        }
    }

    /**
     * Toggles progress bar as in-progress indicator.
     *
     * @param value true if load is still in progress, false otherwise
     */
    public final void setLoading(boolean value) {
        final ProgressBar wait = progressBar;
        if (wait != null) {
            wait.setVisibility(value ? View.VISIBLE : View.INVISIBLE);
        }
    }

    /**
     * Shows and hides error message.
     *
     * @param show true to show the message, false to hide it
     * @param msgId  a valid string resource or 0 if no message text set up is required
     */
    public final void showMessage(boolean show, int msgId) {
        final TextView msgView = messageView;
        if (msgView != null) {
            // With msgId 0 the current text is kept and only the visibility changes.
            if (msgId > 0) {
                msgView.setText(msgId);
            }
            msgView.setVisibility(show ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public void loadData() {}

    /**
     * Called when activity navigates back.
     * <ul>
     *     <li> returns the updated user account if a reward has been claimed.</li>
     * </ul>
     */
    @Override
    public void onBackPressed() {
        try {
            // return updated account if a reward has been claimed
            if (rewardClaimed) {
                Intent in = new Intent();
                in.putExtra("Full_User_Account", userAccount);
                setResult(RESULT_OK, in);
            }
            finishAfterTransition();
        } catch (Exception e) {
            ErrorLogger.logError(e, "onBackPressed: ", WorkLifeUtils.INSTANCE, logTag);
        }
    }

    /**
     * Notified when a reward for this leaderboard ranking has been claimed.
     *
     */
    public ClaimCallback claimListener = new ClaimCallback.Stub() {
        @Override
        public void onClaimed(int claims, int newBalance) {
            try {
                // A balance of 0 or less leaves the account, the banner and the sound untouched.
                if (newBalance > 0) {
                    final UserAccount u = userAccount;
                    if (u != null) {
                        final LeaderboardMode c = boardConfig;
                        assert c != null;
                        final int eid = c.code;
                        // store the claims of this leaderboard in the user account
                        try {
                            final int[] claimList = u.modeRanks;
                            // A null claims array counts as size 0, so no index is written.
                            final int size = claimList == null ? 0 : claimList.length;
                            // Stores the claimed rank at the board's eid only when that index
                            // exists in the array.
                            if (eid >= 0 && eid < size) {
                                claimList[eid] = claims;
                            }
                        } catch (Exception e) {
                            Intrinsics.stringPlus(": ", e.getMessage());
                        }
                    }
                    rewardClaimed = true;
                    // Singular unit only for a balance of exactly 1.
                    String msg = getString(newBalance == 1 ? R.string.unit_gem : R.string.unit_gems);
                    msg = getString(R.string.msg_ranking_claim_confirm, newBalance, msg);
                    // notify the player
                    showNotice(msg, NoticeBar.Kind.INFO, 0, null);
                    // celebrate our excitement
                    playEventSound(R.raw.fairy_sparkle);
                }
                // Cleared after every callback, whether or not a reward arrived.
                claiming = false;

            } catch (Exception e) {
                ErrorLogger.logError(e, "claimedReward: ", WorkLifeUtils.INSTANCE, logTag);
            }
        }
    };

    /**
     * Releases resources used by the leaderboard.
     */
    @Override
    public void onDestroy() {
        try {
            // References are dropped so that nothing holds the views or clients after destruction.
            currentActivity = null;
            progressBar = null;
            messageView = null;
            leadersList = null;
            leaderAdapter = null;
            rankView = null;
            clapButton = null;
            playerNameView = null;
            playerScoreView = null;
            detailView = null;
            playInfo = null;
            leaderboardsClient = null;
            playersClient = null;
            claimListener = null;
            userAccount = null;
            boardConfig = null;
            // free up native ads
            List<NativeAd> lAds = nativeAds;
            // Each ad is destroyed here, but the lists keep their entries.
            for (NativeAd i : lAds) {
                i.destroy();
            }
            lAds = extraNativeAds;
            for (NativeAd i : lAds) {
                i.destroy();
            }
        } catch (Exception e) {
            ErrorLogger.logError(e, ": ", WorkLifeUtils.INSTANCE, logTag);
        }
        super.onDestroy();
    }
}
