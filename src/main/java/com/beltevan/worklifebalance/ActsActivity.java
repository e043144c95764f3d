package com.beltevan.worklifebalance;

import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.RecyclerView;
import com.beltevan.worklifebalance.service.LBService;
import com.beltevan.worklifebalance.service.PendActTrackService;
import com.google.android.material.card.MaterialCardView;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.material.snackbar.Snackbar;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import kotlin.Pair;
import kotlin.collections.CollectionsKt;
import kotlin.collections.IntIterator;
import kotlin.collections.MapsKt;
import kotlin.jvm.internal.Intrinsics;
import kotlin.math.MathKt;
import kotlin.ranges.IntRange;
import kotlin.ranges.RangesKt;
import kotlin.text.StringsKt;

import unnamed.PastActLogDialog;
import unnamed.PendingAction;
import unnamed.WorkLifeUtils;
import unnamed.BaseActivity;
import unnamed.LoadPendingActionsContinuationKt;
import unnamed.PendActListener;
import unnamed.ActEndDialog;
import unnamed.ActsDialogFragment;
import unnamed.Act;
import unnamed.SyncTarget;
import unnamed.IDesignedActsCallback;
import unnamed.ActPickListener;
import unnamed.TimeRange;
import unnamed.SleepInterval;
import unnamed.ActivityKind;
import unnamed.UserAccount;
import unnamed.ReflectionCallback;
import unnamed.TrackedActsAdapter;
import unnamed.ActCallback;
import unnamed.CompleteClickListener;
import unnamed.PendActTimerInit;
import unnamed.PauseClickListener;
import unnamed.ResumeClickListener;
import unnamed.AddActClickListener;
import unnamed.EndClickListener;
import unnamed.LifeWheel;
import unnamed.ErrorLogger;
import unnamed.AdsLoadedListener;
import unnamed.NoticeBar;

/**
 * Represent the tracked activities screen of WLBalance app.
 */
public final class ActsActivity extends BaseActivity implements SyncTarget, ActPickListener, PendActListener
{
    /**
     * Whether the screen is started
     */
    public static boolean isStarted;

    /**
     * The page wide progress bar
     */
    public ProgressBar progressBar;

    /**
     * The recycler view holding list of tracked activities
     */
    public RecyclerView trackedActsList;

    /**
     * Tracked activity name in pending activity card
     */
    public TextView taskText;

    /**
     * Tracked activity duration in pending activity card
     */
    public TextView durationText;

    /**
     * Tracked activity start time in pending activity card
     */
    public TextView startTimeText;

    /**
     * Tracked activity duration limit in pending activity card
     */
    public TextView limitDurationText;

    /**
     * Tracked activity target duration in pending activity card
     */
    public TextView targetDurationText;

    /**
     * Button to pause tracked activity in pending activity card
     */
    public Button pauseButton;

    /**
     * Button to resume paused tracked activity in pending activity card
     */
    public Button resumeButton;

    /**
     * Button to end tracked activity in pending activity card
     */
    public Button endButton;

    /**
     * Button to complete tracked activity in pending activity card
     */
    public Button completeButton;

    /**
     * CardView of pending activity
     */
    public MaterialCardView pendingActCard;

    /**
     * Text to inform there is no tracked activity found for chosen time range and life area
     */
    public TextView messageText;

    /**
     * Footer text
     */
    public TextView footerText;

    /**
     * Total tracked duration
     */
    public TextView totalText;

    /**
     * Label of the duration limit
     */
    public TextView limitLabel;

    /**
     * Label of the target duration
     */
    public TextView targetLabel;

    /**
     * FAB to search and add an activity
     */
    public FloatingActionButton addButton;

    /**
     * Dialog listing the activities to pick from
     */
    public ActsDialogFragment dailyActsDialog;

    /**
     * Dialog to log a past activity
     */
    public PastActLogDialog pastActDialog;

    /**
     * Time range to load tracked activities within
     */
    public TimeRange timeRange;

    /**
     * Life area of target tracked activity
     */
    public ActivityKind lifeArea;

    /**
     * Logged-in user's ID
     */
    public int userAccountId;

    /**
     * Logged-in user's account and access level
     */
    public UserAccount mUAccount;

    /**
     * Activity that is pending in tracking
     */
    public PendingAction pendingAct;

    /**
     * Adapter for displaying tracked activities
     */
    public TrackedActsAdapter adapter;

    /**
     * Timer refreshing the pending activity card
     */
    public ActsActivity.PendActTimer pendingActTimer;

    /**
     * Daily balance wheels by day
     */
    public Map<Integer, LifeWheel> wheelsByDay;

    /**
     * Targeted activity ID
     */
    public int actId;

    /**
     * Indicates the acts dialog should be opened once tracked acts are loaded
     */
    public boolean showPopup;

    /**
     * Targeted activity name
     */
    public String actName;

    /**
     * List of tracked acts received for the current user and filters
     */
    public List<? extends SleepInterval> trackedActs;

    /**
     * Number of trial to load ads
     */
    public int trialCount;

    /**
     * Activities screen's logTag.
     */
    public final String logTag;
    /**
     * Ads of the first trial
     */
    public final List<NativeAd> nativeAds;
    /**
     * Ads of the second trial
     */
    public final List<NativeAd> extraNativeAds;

    /**
     * Receives the activities to pick from
     */
    public IDesignedActsCallback actsListener;

    /**
     * Receives tracked and pending activities
     */
    public ActCallback trackedActsListener;

    /**
     * Receives the user account
     */
    public ReflectionCallback userAccountListener;

    /**
     * Light constructor
     */
    public ActsActivity()
    {
        super();
        this.logTag = "WLBalance.Acts";
        this.nativeAds = new ArrayList<>();
        this.extraNativeAds = new ArrayList<>();
        actsListener = new IDesignedActsCallback.Stub()
        {
            // Acts are ready for user to pick
            @Override
            public void onActsUpdated(List<Act> acts)
            {
                Intrinsics.checkNotNullParameter(acts, "acts");
                ActsActivity activity = ActsActivity.this;

                try
                {
                    activity.showLoading(false);
                    UserAccount account = activity.mUAccount;
                    Intrinsics.checkNotNull(account);
                    // A missing actName becomes "" for the dialog.
                    dailyActsDialog = ActsDialogFragment.newInstance(account, acts, (activity.actName == null ? "" : activity.actName));
                    FragmentManager fm = activity.getSupportFragmentManager();
                    Intrinsics.checkNotNullExpressionValue(fm, "supportFragmentManager");
                    FragmentTransaction ft = fm.beginTransaction();
                    Intrinsics.checkNotNullExpressionValue(ft, "fm.beginTransaction()");

                    // Any fragment still shown under "vdialog_da" is removed in the same
                    // transaction. This keeps only one acts dialog on screen.
                    Fragment prev = fm.findFragmentByTag("vdialog_da");
                    if (prev != null) ft.remove(prev);
                    ft.addToBackStack(null);
                    DialogFragment dialog = activity.dailyActsDialog;
                    Intrinsics.checkNotNull(dialog);
                    dialog.show(ft, "vdialog_da");
                } catch (Exception e) {
                    ErrorLogger.log(e, WorkLifeUtils.INSTANCE, activity.logTag);

                }
            }

            @Override
            public void onActScheduled(long coins, long actId, String name)
            {
                Intrinsics.checkNotNullParameter(name, "name");
            }
        };

        trackedActsListener = new ActCallback.Stub()
        {
            @Override
            public void onTrackedActsLoaded(List<SleepInterval> acts)
            {
                Intrinsics.checkNotNullParameter(acts, "acts");
                ActsActivity activity = ActsActivity.this;

                try {
                    // Kept for later use. The adapter receives the same list.
                    activity.trackedActs = acts;
                    int total = 0;
                    if (!acts.isEmpty())
                    {
                        // The total adds every interval's duration and stays 0 for an empty list.
                        for (SleepInterval sleepInterval : acts)
                        {
                            total += sleepInterval.duration;
                        }
                    }

                    Intrinsics.stringPlus("showTrackedActs: ", total);
                    if (activity.adapter != null) activity.adapter.submitActs(acts);

                    // Show message if no tracked activity found
                    TextView tvMsg = activity.messageText;
                    // The "no tracked activities" message shows only when the list is empty and no
                    // activity is pending.
                    if (tvMsg != null) tvMsg.setVisibility(acts.isEmpty() && activity.pendingAct == null ? View.VISIBLE : View.INVISIBLE);

                    // Update total tracked duration
                    TextView tvTotal = activity.totalText;
                    if (tvTotal != null)
                        tvTotal.setText(WorkLifeUtils.INSTANCE.formatTotal(activity, total));

                    activity.showLoading(false);
                    // Open the acts dialog once if requested
                    if (activity.showPopup)
                    {
                        // Cleared before fetching, so a later reload of tracked activities does
                        // not open the dialog again.
                        activity.showPopup = false;
                        activity.fetchActs();
                    }
                } catch (Exception e) {
                    ErrorLogger.log(e, WorkLifeUtils.INSTANCE, activity.logTag);
                }
            }

            /**
             * Show the loaded pending activity and keep it tracked
             * @param pa Pending activity
             */
            @Override
            public void onPendingActionLoaded(PendingAction pa)
            {
                ActsActivity activity = ActsActivity.this;

                try {
                    activity.showPendingAct(pa);
                    // Start service that keeps the pending activity in a tracking loop
                    activity.startTrackingService();
                    activity.showLoading(false);
                } catch (Exception e) {
                    ErrorLogger.log(e, WorkLifeUtils.INSTANCE, activity.logTag);
                }
            }

            /**
             * Pause or resume of the pending activity, update pending activity card
             * @param pausedAt Pause time of the pending activity, 0 or less when running
             */
            @Override
            public void onPauseSaved(long pausedAt)
            {
                ActsActivity activity = ActsActivity.this;

                try {
                    PendingAction pact = activity.pendingAct;
                    Intrinsics.checkNotNull(pact);
                    pact.pauseDttm = pausedAt;

                    // A positive pausedAt means paused, so the tracking service stops and the card
                    // shows the resume button with its timer stopped. Zero or less means running,
                    // which shows the pause button and restarts the card timer.
                    if (pausedAt > 0L)
                    {
                        activity.stopTrackingService();
                        activity.updatePauseControls(true);
                    }
                    else
                    {
                        activity.updatePauseControls(false);
                    }
                    activity.showLoading(false);
                } catch (Exception e) {
                    ErrorLogger.log(e, WorkLifeUtils.INSTANCE, activity.logTag);
                }
            }

            /**
             * Copy the refreshed pause state into the pending activity
             * @param pa Refreshed pending activity
             */
            @Override
            public void onResult(PendingAction pa)
            {
                Intrinsics.checkNotNullParameter(pa, "pa");
                ActsActivity activity = ActsActivity.this;

                try {
                    // Only the pause fields are copied. The rest of the pending activity stays as
                    // loaded.
                    if (activity.pendingAct != null)
                    {
                        activity.pendingAct.pauseDttm = pa.pauseDttm;
                        activity.pendingAct.pausedSecs = pa.pausedSecs;
                    }
                    // Start service that keeps the pending activity in a tracking loop
                    activity.startTrackingService();
                    activity.showLoading(false);
                } catch (Exception e) {
                    ErrorLogger.log(e, WorkLifeUtils.INSTANCE, activity.logTag);
                }
            }

            /**
             * Close the dialogs and reload tracked activities after a past activity was saved
             * @param xp XP gain
             * @param gems Gem count stored into the user account
             */
            @Override
            public void onPastActLogged(float xp, int gems)
            {
                ActsActivity activity = ActsActivity.this;

                try {
                    // A save with no XP gain or negative gems only hides the progress bar. The
                    // dialogs stay open and nothing is reloaded.
                    if (xp <= 0 || gems < 0)
                    {
                        activity.showLoading(false);
                        return;
                    }

                    // Update user account locally
                    UserAccount account = activity.mUAccount;
                    Intrinsics.checkNotNull(account);
                    // The stored value is kept locally so the next PastActLogDialog opens with it.
                    account.gemstones = gems;

                    // Close dialogs and load tracked activities
                    DialogFragment dailyDB = activity.dailyActsDialog;
                    if (dailyDB != null)
                    {
                        dailyDB.dismiss();
                    }
                    DialogFragment pastDB = activity.pastActDialog;
                    Intrinsics.checkNotNull(pastDB);
                    pastDB.dismiss();
                    activity.loadActsForRange();

                    // If there has been a reward, show it
                    activity.showXpReward(xp);
                } catch (Exception e) {
                    ErrorLogger.log(e, WorkLifeUtils.INSTANCE, activity.logTag);
                }
            }

            /**
             * Update pending activity controls after an activity was finished
             * @param aName Name of the finished activity
             * @param xp XP gain
             * @param userId The user's id
             */
            @Override
            public void onActFinished(String aName, float xp, int userId)
            {
                Intrinsics.checkNotNullParameter(aName, "aName");
                ActsActivity activity = ActsActivity.this;
                try {
                    PendingAction pact = activity.pendingAct;
                    Intrinsics.checkNotNull(pact);
                    String pendName = pact.getName();
                    Intrinsics.checkNotNull(pendName);
                    // The finished name must match the pending activity. On a mismatch the card
                    // stays, and the timer that endPendAct stopped is started again so the
                    // duration keeps updating.
                    if (aName.compareTo(pendName) != 0)
                    {
                        activity.showLoading(false);
                        WorkLifeUtils.INSTANCE.logWarn(activity.logTag, "finishAct failed");
                        ActsActivity.PendActTimer timer = activity.pendingActTimer;
                        if (timer != null) timer.start();
                    }
                    else
                    {
                        // After a match the tracking service stops and the pending activity is
                        // cleared before reloading. This lets the list and message reflect no
                        // pending activity.
                        activity.stopTrackingService();

                        // The pending activity is finished, no need for controls
                        if (activity.pendingActCard != null) activity.pendingActCard.setVisibility(View.GONE);
                        activity.pendingAct = null;
                        activity.loadActsForRange();

                        activity.showXpReward(xp);
                    }
                } catch (Exception e) {
                    ErrorLogger.log(e, WorkLifeUtils.INSTANCE, activity.logTag);
                }
            }

            @Override
            public void onDailyLifeWheelsLoaded(List<LifeWheel> wheels)
            {
                Intrinsics.checkNotNullParameter(wheels, "wheels");
                ActsActivity activity = ActsActivity.this;

                try {
                    // Index daily balance wheels by day
                    ArrayList list = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(wheels, 10));
                    for (LifeWheel wheel : wheels)
                    {
                        Integer day = wheel.level;
                        list.add(new Pair<>(day, wheel));
                    }
                    activity.wheelsByDay = MapsKt.toMap(list);
                } catch (Exception e) {
                    ErrorLogger.log(e, WorkLifeUtils.INSTANCE, activity.logTag);
                }
            }

            /**
             * Init controls to start tracking pending activity
             * @param pa Pending activity to be tracked
             */
            @Override
            public void onActStarted(PendingAction pa)
            {
                ActsActivity activity = ActsActivity.this;
                try {
                    // Show it first
                    activity.showPendingAct(pa);
                    // The service starts only for a running activity that is not already tracked.
                    // startTrackingService, used on load and refresh, starts it without that
                    // check.
                    if (activity.pendingAct != null && !activity.pendingAct.isPaused())
                    {
                        if (!PendActTrackService.Companion.isRunning(activity))
                            PendActTrackService.Companion.start(activity, activity.pendingAct, 0);
                    }

                    // Load latest set of tracked activities
                    activity.loadActsForRange();
                } catch (Exception e) {
                    ErrorLogger.log(e, WorkLifeUtils.INSTANCE, activity.logTag);
                }
            }
        };

        userAccountListener = new ReflectionCallback.Stub()
        {
            @Override
            public void onUADataLoaded(UserAccount ua)
            {
                Intrinsics.checkNotNullParameter(ua, "ua");
                ActsActivity activity = ActsActivity.this;
                activity.mUAccount = ua;
                // The list loads once the account is known, which the acts dialog it may open needs.
                activity.loadActsForRange();
            }
        };
    }

    /**
     * Handles Needed Initialization on App Creation
     * @param savedInstanceState State flags
     */
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        try
        {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.activity_acts);

            // Associate support toolbar with this activity used for options (back arrow and specific menu items of this activity
            Toolbar toolbar = findViewById(R.id.toolbar);            setSupportActionBar(toolbar);

            ActionBar ab = getSupportActionBar();
            if (ab != null)
            {
                ab.setDisplayHomeAsUpEnabled(true);
            }

            // Set up inputs and internal params
            Bundle extras = getIntent().getBundleExtra("bundle");

            // Missing extras default to user 1, all life areas, no activity to start and no popup.
            this.userAccountId = extras == null ? 1 : extras.getInt("User_Account_ID", 1);
            this.lifeArea = ActivityKind.Companion.fromId(extras == null ? ActivityKind.ALL.id : extras.getInt("Life_Area", ActivityKind.ALL.id));
            this.actId = extras == null ? 0 : extras.getInt("Act_ID", 0);
            this.showPopup = extras == null ? false : extras.getBoolean("Popup_Flag", false);
            // The list always opens on today's range. The menu changes it later.
            this.timeRange = TimeRange.TODAY;

            // Set up views
            this.progressBar = findViewById(R.id.pbLoading);
            this.trackedActsList = findViewById(R.id.rvTrackedActs);
            this.pendingActCard = findViewById(R.id.llPendAct);
            this.taskText = findViewById(R.id.tvTask);
            this.durationText = findViewById(R.id.tvDur);
            this.startTimeText = findViewById(R.id.tvStartDttm);
            this.limitDurationText = findViewById(R.id.tvLimitDur);
            this.targetDurationText = findViewById(R.id.tvTargetDur);
            this.messageText = findViewById(R.id.tvMsg);
            this.footerText = findViewById(R.id.tvFooter);
            this.totalText = findViewById(R.id.tvTotal);
            this.limitLabel = findViewById(R.id.lbLimitDur);
            this.targetLabel = findViewById(R.id.lbTargetDur);
            this.pauseButton = findViewById(R.id.btnPause);
            this.resumeButton = findViewById(R.id.btnResume);
            this.endButton = findViewById(R.id.btnEnd);
            this.completeButton = findViewById(R.id.btnComplete);
            this.addButton = findViewById(R.id.fabSearchAdd);
            // Set up tracked activities list, actually adding items will come late.
            this.adapter = new TrackedActsAdapter(this,
                    this,
                    WorkLifeUtils.INSTANCE.buildDefaultStyle(this, 0));
            if (this.trackedActsList != null) this.trackedActsList.setAdapter(this.adapter);

            // Load native ads
            Intrinsics.stringPlus("loadNativeAds: trial #", this.trialCount);
            WorkLifeUtils.INSTANCE.loadNativeAds(this, 1, new AdsLoadedListener(this));

            // Runs after the bundle is read, so a Life_Area in the Intent data overrides the
            // bundle value. It also runs before the title and message use lifeArea.
            parseIntentData();

            ActionBar ab2 = getSupportActionBar();
            if (ab2 != null)
            {
                ActivityKind lArea = this.lifeArea;
                Intrinsics.checkNotNull(lArea);
                ab2.setTitle(lArea.getName(this));
            }

            if (this.messageText != null)
            {
                this.messageText.setText(getString(
                        R.string.msg_no_tr_acts
                        , this.lifeArea.getName(this)
                        , this.timeRange.getLabel(this)));
            }
            // The secondary labels use 80% of the base text size. A base of 20 gives 16.
            float textSize = 0.8f * WorkLifeUtils.INSTANCE.getTextSize(this);

            if (this.limitLabel != null) this.limitLabel.setTextSize(textSize);
            if (this.targetLabel != null) this.targetLabel.setTextSize(textSize);
            if (this.footerText != null) this.footerText.setTextSize(textSize);
            if (this.totalText != null) this.totalText.setTextSize(textSize);

            if (this.addButton != null)
            {
                this.addButton.setOnClickListener(new AddActClickListener(this));
            }

            // Set only when creation finished without an exception. onDestroy clears it.
            currentActivity = this;
        } catch (Exception e) {
            ErrorLogger.log(e, WorkLifeUtils.INSTANCE, this.logTag);
        }
    }

    /**
     * Add menu items to the app bar
     * @param menu Menu instance for options selection.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        Intrinsics.checkNotNullParameter(menu, "menu");
        MenuInflater inflater = getMenuInflater();
        Intrinsics.checkNotNullExpressionValue(inflater, "menuInflater");
        inflater.inflate(R.menu.menu_acts, menu);
        return true;
    }

    /**
     * Handle user actions on specific menu item
     * @param item The menu item that was selected.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        Intrinsics.checkNotNullParameter(item, "item");
        // Handle item selection
        TimeRange newRange = this.timeRange;
        ActivityKind newArea = this.lifeArea;

        switch (item.getItemId()) {
            case R.id.drAll:
                newRange = TimeRange.ALL;
                break;
            case R.id.drThisWeek:
                newRange = TimeRange.THIS_WEEK;
                break;
            case R.id.drThisMonth:
                newRange = TimeRange.THIS_MONTH;
                break;
            case R.id.drThisYear:
                newRange = TimeRange.THIS_YEAR;
                break;
            case R.id.drToday:
                newRange = TimeRange.TODAY;
                break;
            case R.id.laAll:
                newArea = ActivityKind.ALL;
                break;
            case R.id.laCareer:
                newArea = ActivityKind.CAREER;
                break;
            case R.id.laHealth:
                newArea = ActivityKind.HEALTH;
                break;
            case R.id.laContribution:
                newArea = ActivityKind.CONTRIBUTION_TO_SOCIETY;
                break;
            case R.id.laFamily:
                newArea = ActivityKind.FAMILY_RELATIONSHIPS;
                break;
            case R.id.laHobby:
                newArea = ActivityKind.FUN_HOBBIES;
                break;
            case R.id.laGrowth:
                newArea = ActivityKind.PERSONAL_GROWTH;
                break;
            case R.id.laSocial:
                newArea = ActivityKind.FRIENDS_SOCIAL_LIFE;
                break;
            case R.id.laSleep:
                newArea = ActivityKind.REST_SLEEP;
                break;
            case R.id.miArea:
                break;
            // The to-do screen opens only once the user account has loaded. It is handed over
            // inside a "bundle" extra like the one this screen reads.
            case R.id.miTodo:
                try {
                    if (this.mUAccount != null)
                    {
                        Intent i = new Intent(getApplicationContext(), TodoActivity.class);
                        Bundle b = new Bundle();
                        b.putParcelable("Full_User_Account", this.mUAccount);
                        i.putExtra("bundle", b);
                        startActivity(i);
                    }
                } catch (Exception e) {
                    ErrorLogger.log(e, WorkLifeUtils.INSTANCE, this.logTag);
                }
                break;
            // Returns at once, so the filter check and super are skipped.
            case android.R.id.home:
                onBackPressed();
                return true;
            case R.id.miHelp:
                launchQA(R.string.qa_tracked_acts);
                break;
        }
        // Act on only if filter is changed
        if (newRange != this.timeRange || newArea != this.lifeArea)
        {
            try {
                showLoading(true);
                // The new filters are stored before loadActsForRange reads them.
                this.timeRange = newRange;
                this.lifeArea = newArea;

                if (this.messageText != null)
                {
                    this.messageText.setText(getString(
                            R.string.msg_no_tr_acts
                            , this.lifeArea.getName(this)
                            , this.timeRange.getLabel(this)));
                }
                ActionBar ab = getSupportActionBar();
                Intrinsics.checkNotNull(ab);
                ActivityKind actArea = this.lifeArea;
                Intrinsics.checkNotNull(actArea);

                ab.setTitle(actArea.getName(this));
                loadActsForRange();
            } catch (Exception e) {
                ErrorLogger.log(e, WorkLifeUtils.INSTANCE, this.logTag);
            }
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Handles app on configuration change like screen orientation.
     * @param newConfig Configuration instance related to new state of app.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig)
    {
        Intrinsics.checkNotNullParameter(newConfig, "newConfig");
        super.onConfigurationChanged(newConfig);
        // The acts dialog is not kept across a configuration change.
        DialogFragment dialogFragment = this.dailyActsDialog;
        if (dialogFragment != null) {
            // Dismiss it properly
            dialogFragment.dismiss();
        }
    }

    @Override
    public void onProgress(PendingAction pendAct)
    {
        Intrinsics.checkNotNullParameter(pendAct, "pendAct");
    }

    @Override
    public void onTimingOut(PendingAction pendAct)
    {
        Intrinsics.checkNotNullParameter(pendAct, "pendAct");
    }

    @Override
    public void onTimeout(PendingAction pendAct)
    {
        Intrinsics.checkNotNullParameter(pendAct, "pendAct");
    }

    /**
     * Leave only the complete button once the pending activity reached its target
     * @param pendAct Pending activity that reached its target
     */
    @Override
    public void onTargetReached(PendingAction pendAct)
    {
        Intrinsics.checkNotNullParameter(pendAct, "pendAct");
        // updateEndControls(true) already hides the end button. Pause is hidden too, so a reached
        // target is finished through the complete button.
        updateEndControls(true);
        if (this.endButton != null)
        {
            this.endButton.setVisibility(View.GONE);
        }
        if (this.pauseButton != null)
        {
            this.pauseButton.setVisibility(View.GONE);
        }
    }

    /**
     * Tell the user why a locked or restricted activity can't be picked
     * @param v The clicked view.
     * @param act The clicked activity.
     */
    @Override
    public void onLockedActSelected(View v, Act act)
    {
        Intrinsics.checkNotNullParameter(v, "v");
        Intrinsics.checkNotNullParameter(act, "act");
        try {
            // The locked message, with the required level, is shown when the act unlocks above the
            // user's level. Otherwise the act is reported as restricted.
            String msg = act.unlockedLevel > this.mUAccount.userLevel
                    ? getString(R.string.msg_locked_act, act.unlockedLevel)
                    : getString(R.string.msg_restricted_act);
            WorkLifeUtils.INSTANCE.makeSnackbar(
                    v,
                    msg,
                    v).show();
        } catch (Exception e) {
            ErrorLogger.log(e, WorkLifeUtils.INSTANCE, this.logTag);
        }
    }

    /**
     * Start tracking the picked activity unless another one is pending
     * @param v The clicked view.
     * @param act The picked activity.
     */
    @Override
    public void onActSelected(View v, Act act)
    {
        Intrinsics.checkNotNullParameter(v, "v");
        Intrinsics.checkNotNullParameter(act, "act");
        try {
            // Only one activity can be pending at a time. Picking another while one runs only
            // shows an error snackbar.
            if (this.pendingAct != null)
            {
                Snackbar snackbar = Snackbar.make(v, v.getResources().getText(R.string.act_pend_dup_err), Snackbar.LENGTH_LONG);
                snackbar.setAnchorView(v);
                snackbar.show();
            }
            else
            {
                // Show loading
                showLoading(true);

                LBService service = lbService;
                if (service != null) {
                    service.startAct(this.userAccountId, act.id, this.trackedActsListener);
                }
                // Dismiss dialog if shown
                if (this.dailyActsDialog != null)
                {
                    this.dailyActsDialog.dismiss();
                }
            }
        } catch (Exception e) {
            ErrorLogger.log(e, WorkLifeUtils.INSTANCE, this.logTag);
        }
    }

    /**
     * Show the dialog to log a past occurrence of the activity
     * @param act The chosen activity.
     */
    @Override
    public void onPastActRequested(Act act)
    {
        Intrinsics.checkNotNullParameter(act, "act");
        try {
            // The past-activity dialog opens only after onDailyLifeWheelsLoaded has filled wheelsByDay.
            // onPastActEntered needs that map to enforce the per-day limit.
            if (this.wheelsByDay != null)
            {
                this.pastActDialog = PastActLogDialog.newInstance(act, this.mUAccount.gemstones);

                FragmentManager fm = getSupportFragmentManager();
                Intrinsics.checkNotNullExpressionValue(fm, "supportFragmentManager");

                FragmentTransaction ft = fm.beginTransaction();
                Intrinsics.checkNotNullExpressionValue(ft, "fm.beginTransaction()");
                // Any earlier past-activity dialog under the same tag is replaced rather than
                // stacked.
                Fragment prev = fm.findFragmentByTag("vdialog_pastact");
                if (prev != null)
                {
                    ft.remove(prev);
                }
                ft.addToBackStack(null);
                DialogFragment dlg = this.pastActDialog;
                Intrinsics.checkNotNull(dlg);
                dlg.show(ft, "vdialog_pastact");
            }
        } catch (Exception e) {
            ErrorLogger.log(e, WorkLifeUtils.INSTANCE, this.logTag);
        }
    }

    /**
     * Log a past activity unless the day would exceed 24 hours
     * @param actId     Activity ID
     * @param areaId    Life area of the activity
     * @param duration  Duration in seconds
     * @param startTime Start time of the activity
     * @param price     Gems charged for the log, passed on to the service
     */
    @Override
    public void onPastActEntered(int actId, int areaId, int duration, long startTime, int price)
    {
        try {
            Long[] rDateRange = WorkLifeUtils.INSTANCE.getTodayRange();
            // The offset of startTime from the first bound of getTodayRange is divided by 60 * 60
            // * 24 = 86400 before roundToInt turns it into the wheelsByDay key. For example, an offset
            // of -129600 gives -1.5 and an offset of 43200 gives 0.5. The same day keys are loaded
            // in onServiceBound from the same getTodayRange bounds.
            int sRef = MathKt.roundToInt((float) (startTime - rDateRange[0]) / (60 * 60 * 24));
            Map<Integer, LifeWheel> wheels = this.wheelsByDay;
            Intrinsics.checkNotNull(wheels);
            // A day with no wheel counts as zero logged time, so the new entry alone is checked
            // against the limit.
            LifeWheel wheel = wheels.containsKey(sRef) ? wheels.get(sRef) : null ;
            int totalDur = 0;
            if (wheel != null)
            {
                totalDur += wheel.getTotalTime();
            }
            // The limit is 86400, one full day, and only a total above it is rejected. If the
            // wheel already holds 82800 (23 h), a 3600 entry reaches exactly 86400 and is
            // accepted, while a 7200 entry reaches 90000 and is refused. A refused entry keeps the
            // dialog open with the error text.
            if (totalDur + duration > (60 * 60 * 24))
            {
                PastActLogDialog dialog = this.pastActDialog;
                Intrinsics.checkNotNull(dialog);
                dialog.showError(getString(R.string.msg_above_lim_time_per_day));
            }
            else
            {
                showLoading(true);
                LBService service = lbService;
                if (service != null) {
                    service.logPastAct(this.userAccountId, actId, duration, startTime, price, this.trackedActsListener);
                }

                // These local updates run right after the request is sent. They do not wait for
                // onPastActLogged.
                logActivityAnalytics(actId, areaId);
                trackAreaTime(areaId, duration);
            }
        } catch (Exception e) {
            ErrorLogger.log(e, WorkLifeUtils.INSTANCE, this.logTag);
        }
    }


    @Override
    public void onSyncMessage(String message)
    {
        showMessage(message);
    }

    /**
     * Load user account, daily balance wheels and pending activities from the service
     */
    @Override
    public void onServiceBound()
    {
        try {
            showLoading(true);

            // Three independent loads run here: the user account, today's balance wheels and the
            // pending activities. Each is skipped when lbService is null.
            LBService service = lbService;
            if (service != null) {
                service.loadUAData(this.userAccountId, this.userAccountListener);
            }

            Long[] rDateRange = WorkLifeUtils.INSTANCE.getTodayRange();
            // Load the daily balance wheels
            service = lbService;
            if (service != null) {
                service.loadDailyLifeWheels(this.userAccountId, rDateRange[0], rDateRange[1], this.trackedActsListener);
            }

            // Load the account's pending activities.
            service = lbService;
            if (service != null) {
                int i = this.userAccountId;
                ActCallback callback = this.trackedActsListener;
                // The pending activities are loaded through LoadPendingActionsContinuation. It
                // carries the service, callback and user id.
                LoadPendingActionsContinuationKt.loadPendingActions(service, callback, i);
            }
        } catch (Exception e) {
            ErrorLogger.log(e, WorkLifeUtils.INSTANCE, this.logTag);
        }
    }

    /**
     * Called when the activity has become visible.
     */
    @Override public void onStart()
    {
        super.onStart();
        // Static, so it reflects whether any instance of this screen is visible.
        ActsActivity.isStarted = true;
    }

    /**
     * Called when the activity is no longer visible.
     */
    @Override public void onStop()
    {
        super.onStop();
        ActsActivity.isStarted = false;
    }

    /**
     * Cleans up resources before activity destruction.
     */
    @Override public void onDestroy()
    {
        try {
            // Release views
            this.progressBar = null;
            this.trackedActsList = null;

            this.taskText = null;
            this.durationText = null;
            this.startTimeText = null;
            this.limitDurationText = null;
            this.targetDurationText = null;
            this.pauseButton = null;
            this.resumeButton = null;
            this.endButton = null;
            this.completeButton = null;
            this.pendingActCard = null;

            this.messageText = null;
            this.footerText = null;
            this.totalText = null;
            this.limitLabel = null;
            this.targetLabel = null;

            this.addButton = null;

            // The card timer runs a non-daemon thread, so it is stopped before the reference is
            // dropped.
            if (this.pendingActTimer != null)
            {
                this.pendingActTimer.stop();
            }
            this.pendingActTimer = null;

            // Release listeners
            this.actsListener = null;
            this.userAccountListener = null;
            this.trackedActsListener = null;

            // Release values
            this.dailyActsDialog = null;
            this.pastActDialog = null;
            this.timeRange = null;
            this.lifeArea = null;
            this.mUAccount = null;
            this.pendingAct = null;
            this.adapter = null;
            wheelsByDay = null;

            // Close the dialog if still open
            FragmentManager fm = getSupportFragmentManager();
            Intrinsics.checkNotNullExpressionValue(fm, "supportFragmentManager");
            // The acts dialog is dismissed by its tag, since dailyActsDialog was already cleared
            // above.
            removeExistingFragment(fm, "vdialog_da");
            currentActivity = null;

            // Release ads
            for(NativeAd nativeAd: this.nativeAds) nativeAd.destroy();
            for(NativeAd nativeAd: this.extraNativeAds) nativeAd.destroy();

        } catch (Exception e) {
            ErrorLogger.log(e, WorkLifeUtils.INSTANCE, this.logTag);
        }

        // Outside the try, so the platform teardown runs even when the cleanup above throws.
        super.onDestroy();
    }

    /**
     * End the pending activity with the chosen outcome
     * @param outcome Outcome chosen for the pending activity
     */
    public final void endPendAct(ActEndDialog.Outcome outcome)
    {
        try {
            showLoading(true);
            LBService service = lbService;
            if (service != null) {
                service.finishAct(this.userAccountId, outcome.note, this.pendingAct, this.trackedActsListener);
            }
            // The card timer stops as soon as the end is requested. onActFinished restarts it if
            // the service reports a different name.
            if (this.pendingActTimer != null)
            {
                this.pendingActTimer.stop();
            }
            PendingAction pact = this.pendingAct;
            Intrinsics.checkNotNull(pact);
            // The id and area are read from pendingAct after the request is sent, while it is
            // still set. onActFinished is what clears it.
            trackActivityAnalytics(pact.getActUid(), pact.act.aid);
            trackAreaTime(pact.act.aid, pact.elapsedSecs());
        } catch (Exception e) {
            ErrorLogger.log(e, WorkLifeUtils.INSTANCE, this.logTag);
        }
    }

    /**
     * Load the activities to pick from for the chosen life area
     */
    public void fetchActs()
    {
        try {
            showLoading(false);
            LBService service = lbService;
            if (service != null) {
                ActivityKind area = this.lifeArea;
                Intrinsics.checkNotNull(area);
                UserAccount account = this.mUAccount;
                Intrinsics.checkNotNull(account);
                // Needs both the life area and the loaded account. The user's level is passed
                // along with the area id.
                service.loadDesignedActs(this.userAccountId, area.id, account.userLevel, this.actsListener);
            }
        } catch (Exception e) {
            ErrorLogger.log(e, WorkLifeUtils.INSTANCE, this.logTag);
        }
    }

    /**
     * Load tracked activities within the chosen time range and life area
     */
    public final void loadActsForRange()
    {
        try {
            TimeRange range = this.timeRange;
            Intrinsics.checkNotNull(range);
            // Start and end bounds come from the chosen TimeRange, and lifeArea.id filters by
            // area.
            Long[] rDateRange = TimeRange.getRangeWithDefault(range, 0, 1, null);
            LBService service = lbService;
            if (service != null) {
                service.loadTrackedActs(this.userAccountId, this.lifeArea.id, 0, rDateRange[0], rDateRange[1], this.trackedActsListener);
            }
        } catch (Exception e) {
            ErrorLogger.log(e, WorkLifeUtils.INSTANCE, this.logTag);
        }
    }

    /**
     * Read life area and activity name from the Intent data
     */
    public final void parseIntentData()
    {
        try {
            Intent i = getIntent();
            if (i != null)
            {
                Uri data = i.getData();
                if (data != null)
                {
                    // A Life_Area query value is read through toIntOrDefault with
                    // ActivityKind.ALL.id as the default.
                    int laTypeId =
                            WorkLifeUtils.INSTANCE.toIntOrDefault(data.getQueryParameter("Life_Area")
                            , ActivityKind.ALL.id);
                    this.lifeArea = ActivityKind.Companion.fromId(laTypeId);
                    this.actName = data.getQueryParameter("Act_Name");
                    // Open the acts dialog when an activity name is given
                    if (this.actName != null && !StringsKt.isBlank(this.actName)) showPopup = true;
                    if (this.lifeArea != null) this.lifeArea.getName(this);
                }
            }
        } catch (Exception e) {
            ErrorLogger.log(e, WorkLifeUtils.INSTANCE, this.logTag);
        }
    }

    // Show pending action, or hide its card when there is none
    public final void showPendingAct(PendingAction pendAct)
    {
        try {
            this.pendingAct = pendAct;
            if (pendAct == null) {
                // Clear top controls
                Intrinsics.checkNotNull(this.pendingActCard);
                this.pendingActCard.setVisibility(View.GONE);
                // With no pending activity, an Act_ID passed in the bundle is started once. actId
                // is reset to 0 so later loads that also find nothing do not start it again.
                if (this.actId > 0)
                {
                    LBService service = lbService;
                    if (service != null) {
                        service.startAct(this.userAccountId, this.actId, this.trackedActsListener);
                    }
                    this.actId = 0;
                }
            }
            else {
                // The card opens with the complete button if the target was already reached,
                // otherwise with the end button.
                updateEndControls(pendAct.isExpired());
                Intrinsics.checkNotNull(this.pendingActCard);
                this.pendingActCard.setVisibility(View.VISIBLE);
                // The card takes the color of the activity's life area.
                this.pendingActCard.setCardBackgroundColor(ActivityKind.Companion.fromId(pendAct.act.aid).getColor(this));
                Intrinsics.checkNotNull(this.taskText);
                this.taskText.setText(pendAct.getName());
                Intrinsics.checkNotNull(this.startTimeText);
                this.startTimeText.setText(WorkLifeUtils.INSTANCE.formatDateTime(pendAct.startDttm, DateFormat.is24HourFormat(this)));
                Intrinsics.checkNotNull(this.limitDurationText);
                this.limitDurationText.setText(WorkLifeUtils.INSTANCE.formatDuration(pendAct.getTimeoutSecs()));
                Intrinsics.checkNotNull(this.targetDurationText);
                this.targetDurationText.setText(WorkLifeUtils.INSTANCE.formatDuration(pendAct.getExpDurSecs()));
                // Only one card timer may tick. The previous one is stopped before a new
                // PendActTimer replaces it.
                if (this.pendingActTimer != null)
                {
                    this.pendingActTimer.stop();
                }
                PendingAction pact = this.pendingAct;
                Intrinsics.checkNotNull(pact);
                this.pendingActTimer = new ActsActivity.PendActTimer(pact, this.durationText, this);
                // A running activity starts the new timer here. A paused one leaves it stopped and
                // shows the resume button.
                updatePauseControls(this.pendingAct.isPaused());
                Intrinsics.checkNotNull(this.pauseButton);
                this.pauseButton.setOnClickListener(new PauseClickListener(this));
                Intrinsics.checkNotNull(this.resumeButton);
                this.resumeButton.setOnClickListener(new ResumeClickListener(this));
                Intrinsics.checkNotNull(this.endButton);
                this.endButton.setOnClickListener(new EndClickListener(this));
                Intrinsics.checkNotNull(this.completeButton);
                this.completeButton.setOnClickListener(new CompleteClickListener(this));
                TextView tvMsg = this.messageText;
                Intrinsics.checkNotNull(tvMsg);
                // Count list items of type 1
                int typeCount = 0;
                TrackedActsAdapter listAdapter = this.adapter;
                if (listAdapter != null)
                {
                    IntRange range = RangesKt.until(0, listAdapter.getItemCount());
                    if (!range.isEmpty())
                    {
                        Iterator iterator = range.iterator();
                        while (iterator.hasNext())
                        {
                            boolean matches = listAdapter.getItemViewType(((IntIterator) iterator).nextInt()) == 1;
                            if (matches && ++typeCount < 0)
                            {
                                CollectionsKt.throwCountOverflow();
                                throw null;
                            }
                        }
                    }
                }
                tvMsg.setVisibility(typeCount != 0 || this.pendingAct != null ? View.INVISIBLE : View.VISIBLE);
            }
        } catch (Exception e) {
            ErrorLogger.log(e, WorkLifeUtils.INSTANCE, this.logTag);
        }
    }

    /**
     * Show the pause or resume button and stop or start the card timer.
     * @param paused True when the pending activity is paused.
     */
    public final void updatePauseControls(boolean paused)
    {
        // Pause and resume are never visible together. The card timer follows the same state.
        if (this.pauseButton != null)
        {
            this.pauseButton.setVisibility(paused ? View.GONE : View.VISIBLE);
        }
        if (this.resumeButton != null)
        {
            this.resumeButton.setVisibility(paused ? View.VISIBLE : View.GONE);
        }
        if (paused)
        {
            if (this.pendingActTimer != null) this.pendingActTimer.stop();
        }
        else
        {
            if (this.pendingActTimer != null) this.pendingActTimer.start();
        }
    }

    /**
     * Show either the complete or the end button.
     * @param tState True to show completeButton and hide endButton, else the other way.
     */
    public final void updateEndControls(boolean tState)
    {
        // Complete and end are never visible together.
        if (this.completeButton != null)
        {
            this.completeButton.setVisibility(tState ? View.VISIBLE : View.GONE);
        }
        if (this.endButton != null)
        {
            this.endButton.setVisibility(tState ? View.GONE : View.VISIBLE);
        }
    }

    /**
     * Show or hide the progress bar.
     * @param state True to show progressBar, else hide it.
     */
    public final void showLoading(boolean state)
    {
        if (this.progressBar != null)
        {
            // INVISIBLE keeps the bar's layout space, so the page does not shift when loading
            // toggles.
            this.progressBar.setVisibility(state ? View.VISIBLE : View.INVISIBLE);
        }
    }

    // Start service that keeps the pending activity in a tracking loop
    public final void startTrackingService()
    {
        try {
            if (this.pendingAct != null)
            {
                // Does nothing without a pending activity. Otherwise it starts the service without
                // checking whether it already runs.
                PendActTrackService.Companion.start(this, this.pendingAct, 0);
            }
        } catch (Exception e) {
            ErrorLogger.log(e, WorkLifeUtils.INSTANCE, this.logTag);
        }
    }

    // Stop the tracking service
    public final void stopTrackingService()
    {
        try {
            PendActTrackService.Companion.stop(this);
        } catch (Exception e) {
            ErrorLogger.log(e, WorkLifeUtils.INSTANCE, this.logTag);
        }
    }

    /**
     * Show reward notice
     * @param extraXP the reward
     */
    public final void showXpReward(float extraXP)
    {
        // Rewards under 0.1 XP show no notice and play no sound, so 0.05 stays silent.
        if (extraXP >= 0.1)
        {
            try {
                String msg = getString(R.string.msg_earned_xp, extraXP);
                Intrinsics.checkNotNullExpressionValue(msg, "getString(R.string.msg_earned_xp, extraXP)");
                Intrinsics.checkNotNullParameter(msg, "msg");
                showNotice(msg, NoticeBar.Kind.REWARD, 0, null);
                playEventSound(R.raw.fairy_sparkle);
            } catch (Exception e) {
                ErrorLogger.log(e, WorkLifeUtils.INSTANCE, this.logTag);
            }
        }
    }

    /**
     * Refreshes the duration on the pending activity card every intervalMs. It reports to listener
     * once when the activity reaches its target.
     */
    public final class PendActTimer
    {
        public final PendingAction pendingAct;

        public final TextView timeView;

        public final long intervalMs;

        public Timer timer;

        public final String logTag;

        /**
         * Set on the first tick that sees the target reached. onTargetReached then fires
         * once per PendActTimer instance. Calling start() again does not reset it.
         */
        public boolean notified;

        public final PendActListener listener;

        /**
         * Builds a fresh Timer each call. stop() must run first, or the old timer keeps ticking.
         */
        public final void start()
        {
            String tName = this.pendingAct.getName();
            long timerInterval = this.intervalMs;
            ActsActivity activity = ActsActivity.this;
            Timer newTimer;
            if (tName == null)
            {
                // A Timer created with false runs a non-daemon thread. It keeps running until
                // cancel() is called, which is why onDestroy, endPendAct and showPendingAct stop
                // it.
                newTimer = new Timer(false);
            }
            else
            {
                // The thread is named after the activity when a name exists.
                newTimer = new Timer(tName, false);
            }
            this.timer = newTimer;

            // Refresh the duration on the UI thread on each tick
            TimerTask task = new TimerTask()
            {
                // TimerTask runs on the Timer's own thread. Views may only be changed on the UI
                // thread, so the work is posted there.
                public void run()
                {
                    try {
                        activity.runOnUiThread(new Runnable()
                        {
                            @Override
                            public final void run()
                            {
                                // The card view may be null, in which case only the target check
                                // runs.
                                if (PendActTimer.this.timeView != null)
                                {
                                    String dur =
                                            WorkLifeUtils.INSTANCE.formatDuration(PendActTimer.this.pendingAct.elapsedSecs());
                                    PendActTimer.this.timeView.setText(dur);
                                }
                                // The target callback fires on the first tick after
                                // isExpired becomes true. This holds even if the activity
                                // had already reached it when the timer started.
                                if (!PendActTimer.this.notified && PendActTimer.this.pendingAct.isExpired())
                                {
                                    PendActTimer.this.notified = true;
                                    PendActListener listener = PendActTimer.this.listener;
                                    if (listener != null)
                                    {
                                        // The callback gets the screen's current pendingAct, not
                                        // the instance this timer was built with.
                                        PendingAction current = activity.pendingAct;
                                        Intrinsics.checkNotNull(current);
                                        listener.onTargetReached(current);
                                    }
                                }
                            }
                        });
                    } catch (Exception e) {
                        ErrorLogger.log(e, WorkLifeUtils.INSTANCE, PendActTimer.this.logTag);
                    }
                }
            };

            // A zero delay shows the duration at once. With intervalMs at 500 the card then
            // refreshes twice a second.
            this.timer.schedule(task, 0L, timerInterval);
        }

        public PendActTimer(PendingAction mPAct, TextView timeView, PendActListener listener)
        {
            super();
            Intrinsics.checkNotNullParameter(ActsActivity.this, "this$0");
            Intrinsics.checkNotNullParameter(mPAct, "mPAct");
            this.pendingAct = mPAct;
            this.timeView = timeView;
            // The screen passes itself, so a reached target lands in onTargetReached.
            this.listener = listener;
            this.logTag = "WLBalance.ATimer";
            // 500 ms means two refreshes per second.
            this.intervalMs = 500L;
            try {
                ActsActivity.this.runOnUiThread(new PendActTimerInit(this));
            } catch (Exception e) {
                ErrorLogger.log(e, WorkLifeUtils.INSTANCE, this.logTag);
            }
        }

        /**
         * Cancels the thread, purges cancelled tasks and drops the reference. A second call finds
         * timer null and does nothing. start() builds a new Timer afterwards.
         */
        public final void stop()
        {
            Timer current = this.timer;
            if (current != null)
            {
                current.cancel();
            }
            current = this.timer;
            if (current != null)
            {
                current.purge();
            }
            this.timer = null;
        }
    }
}
