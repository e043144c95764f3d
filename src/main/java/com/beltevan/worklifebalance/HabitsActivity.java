/*
 * Shows the user's habits in a list and opens the screens and dialogs that act on them, starting
 * from an account passed in the intent extras or loaded through the service. loadData either asks
 * lbService for the account, whose callback then calls reloadData, or calls reloadData directly.
 * reloadData requests habits, today's life wheels and the pending action. The answers arrive on
 * habitsListener and wheelsListener, which fill the adapter, wheelsById and the pending-action
 * fields. Logging a past activity goes to the service; its callback updates the gem count and
 * reloads today's wheels and the top habit, whose callback may post a leaderboard score.
 */
package com.beltevan.worklifebalance;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.RecyclerView;

import com.beltevan.worklifebalance.service.LBService;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.LeaderboardsClient;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.snackbar.Snackbar;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kotlin.Pair;
import kotlin.collections.CollectionsKt;
import kotlin.collections.MapsKt;
import kotlin.math.MathKt;
import kotlin.text.StringsKt;

import unnamed.ActCallback;
import unnamed.ActPickListener;
import unnamed.ActivityState;
import unnamed.Act;
import unnamed.BalancePeriod;
import unnamed.BaseActivity;
import unnamed.DailySleep;
import unnamed.ErrorLogger;
import unnamed.FabClickListener;
import unnamed.Habit;
import unnamed.HabitCallback;
import unnamed.HabitListItem;
import unnamed.HabitListener;
import unnamed.HabitRVAdapter;
import unnamed.LifeWheel;
import unnamed.LoadHabitsContinuationKt;
import unnamed.LoadPendingActionsContinuationKt;
import unnamed.NativeAdsLoader;
import unnamed.PastActLogDialog;
import unnamed.PendingAction;
import unnamed.ReflectionCallback;
import unnamed.SleepInterval;
import unnamed.SnackbarActionListener;
import unnamed.SubmitScoreContinuationKt;
import unnamed.SyncTarget;
import unnamed.UserAccount;
import unnamed.WorkLifeUtils;
import kotlin.jvm.internal.Intrinsics;

public final class HabitsActivity
    extends BaseActivity
    implements SyncTarget,
        HabitListener,
        ActPickListener {

  public static final int INITIAL_INDEX = 0;
  public final String logTag = "WLBalance.NewHabs";
  public final List<NativeAd> nativeAds = new ArrayList<>();
  public final List<NativeAd> extraNativeAds = new ArrayList<>();
  public TextView messageView;
  public PastActLogDialog pastActDialog;
  /**
   * Receives the account requested in loadData. Storing it before reloadData matters, because
   * reloadData reads userAccount.id.
   */
  public ReflectionCallback userListener = new ReflectionCallback.Stub() {
    @Override
    public void onUADataLoaded(UserAccount ua) {
      try {
        userAccount = ua;

        reloadData();
      } catch (Exception err) {
        ErrorLogger.logError(err, ": ", WorkLifeUtils.INSTANCE, logTag);
      }
    }
  };
  public UserAccount userAccount;
  /**
   * All listeners and callbacks
   */
  public HabitCallback habitsListener = new HabitCallback.Stub() {
    @Override
    public void onHabitsLoaded(List<Habit> habits) {
      try {
        // A mutable copy is kept in habits, while the adapter is given the list as it was passed
        // in.
        HabitsActivity.this.habits = CollectionsKt.toMutableList(habits);

        HabitRVAdapter rvAdapter = adapter;
        if (rvAdapter != null) {
          rvAdapter.submitHabits(habits);
        }

        // show the message only when there are no habits
        TextView view = messageView;
        if (view != null) {
          List<Habit> current = HabitsActivity.this.habits;
          view.setVisibility(current == null || current.isEmpty() ?
              View.VISIBLE : View.INVISIBLE);
        }

        HabitRVAdapter topAdapter = adapter;
        if (topAdapter != null) {
          Habit topHabit = topAdapter.getTopHabit();
          if (topHabit != null) {
            // Only the adapter's top habit is considered for the leaderboard; submitScore decides
            // whether it actually qualifies.
            submitScore(topHabit);
          }
        }

        showProgress(false);

        // isNewHabit comes from a new=Y query in the launch intent. Clearing it here makes the
        // new-habit screen open only after the first load, not after later reloads.
        if (isNewHabit) {
          openHabit(null);
          isNewHabit = false;
        }
      } catch (Exception err) {
        ErrorLogger.logError(err, ": ", WorkLifeUtils.INSTANCE, logTag);
      }
    }

    @Override
    public void onHabitLoaded(Habit habit) {
      try {
        HabitRVAdapter rvAdapter = adapter;
        // Nothing is replaced when the list has no top habit, so an empty list is never indexed.
        // The code relies on the top habit sitting at item 0. If items is null, the adapter's
        // items stay null and only the score and progress steps run.
        if (rvAdapter != null && rvAdapter.getTopHabit() != null) {
          // replace the first list item with the reloaded habit
          List<HabitListItem> items = rvAdapter.items == null ?
              null : CollectionsKt.toMutableList(rvAdapter.items);
          if (items != null) {
            items.set(0, new HabitListItem(String.valueOf(habit.id), habit));
          }
          rvAdapter.items = items;
          rvAdapter.refresh();
        }

        submitScore(habit);
        showProgress(false);
      } catch (Exception err) {
        ErrorLogger.logError(err, ": ", WorkLifeUtils.INSTANCE, logTag);
      }
    }
  };
  /**
   * Gets the results of logPastAct, loadDailyLifeWheels and the pending-action load. The same
   * listener is passed again on each new request.
   */
  public ActCallback wheelsListener = new ActCallback.Stub() {
    @Override
    public void onPastActLogged(float currScore, int gemCurr) {
      // Only a reload of the top habit hides the progress bar later, in onHabitLoaded.
      if (gemCurr < 0 || adapter == null || adapter.getTopHabit() == null) showProgress(false);
      // A negative gemCurr is treated as a failed log: the account, the dialog and the data are
      // left as they are. Otherwise the gems are copied into the account and the dialog is closed.
      // Today's wheels and the top habit are then reloaded, so the day-limit check and the list
      // reflect the new entry.
      if (gemCurr >= 0) {
        try {
          UserAccount account = userAccount;
          if (account != null) {
            account.gemstones = gemCurr;
          }

          PastActLogDialog dialog = pastActDialog;
          if (dialog != null) {
            dialog.dismiss();
          }

          final Long[] r = WorkLifeUtils.INSTANCE.getTodayRange();

          LBService lbService = HabitsActivity.this.lbService;
          if (lbService != null) {
            lbService.loadDailyLifeWheels(userAccount.id, r[0], r[1], wheelsListener);
          }

          HabitRVAdapter rvAdapter = adapter;
          if (rvAdapter != null) {
            Habit topHabit = rvAdapter.getTopHabit();
            if (topHabit != null) {
              LBService habitService = lbService;
              if (habitService != null) {
                habitService.getHabit(topHabit.uid, topHabit.id, habitsListener);
              }
            }
          }
        } catch (Exception err) {
          ErrorLogger.logError(err, ": ", WorkLifeUtils.INSTANCE, logTag);
        }
      }
    }

    @Override
    public void onDailyLifeWheelsLoaded(List<LifeWheel> wheels) {
      try {
        // index the wheels by their day
        List<Pair<Integer, LifeWheel>> list =
            new ArrayList<>(CollectionsKt.collectionSizeOrDefault(wheels, 10));
        for (LifeWheel wheel : wheels) {
          // Keys are taken from the wheel's level field, and onPastActEntered looks them up by a
          // rounded day offset. With duplicate keys, toMap keeps the last wheel.
          list.add(new Pair<>(wheel.level, wheel));
        }
        wheelsById = MapsKt.toMap(list);
      } catch (Exception err) {
        ErrorLogger.logError(err, ": ", WorkLifeUtils.INSTANCE, logTag);
      }
    }

    @Override
    public void onPendingActionLoaded(PendingAction pa) {
      // This is set even when pa is null, so onHabitTapped can tell a finished load with no
      // pending action from a load that has not answered yet.
      hasPendingAct = true;
      pendingAct = pa;
    }
  };
  public boolean isNewHabit;
  public LeaderboardsClient leaderboardClient;
  public Map<Integer, LifeWheel> wheelsById;
  public PendingAction pendingAct;
  public boolean hasPendingAct;
  /**
   * Layout elements
   */
  public ProgressBar progressBar;
  public int trialCount = 0;
  public RecyclerView recyclerView;
  public List<Habit> habits;
  public HabitRVAdapter adapter;
  public FloatingActionButton addButton;

  @Override
  public void onDestroy() {
    // Listeners and views are dropped here. super.onDestroy is outside the try, so it still runs
    // when clearing the fields or destroying an ad throws.
    try {
      currentActivity = null;
      userListener = null;
      wheelsListener = null;
      habitsListener = null;
      progressBar = null;
      messageView = null;
      recyclerView = null;
      habits = null;
      adapter = null;
      userAccount = null;
      pastActDialog = null;
      leaderboardClient = null;
      wheelsById = null;
      pendingAct = null;
      addButton = null;
      // The native ads are released before super.onDestroy runs.
      for (NativeAd ad : nativeAds) {
        ad.destroy();
      }
      for (NativeAd ad : extraNativeAds) {
        ad.destroy();
      }
    } catch (Exception err) {
      ErrorLogger.logError(err, "onDestroy: ", WorkLifeUtils.INSTANCE, logTag);
    }
    super.onDestroy();
  }

  @Override
  public void onCreate(Bundle bundle) {
    try {
      // Any exception in setup, including one from super.onCreate, is only logged, so a failure
      // part way leaves the screen partly built.
      super.onCreate(bundle);
      setContentView(R.layout.activity_habits);
      setSupportActionBar(findViewById(R.id.toolbar));

      final ActionBar ab = getSupportActionBar();
      if (ab != null) {
        ab.setDisplayHomeAsUpEnabled(true);
      }

      messageView = findViewById(R.id.tvMsg);
      recyclerView = findViewById(R.id.rvHabits);
      progressBar = findViewById(R.id.pbLoading);
      addButton = findViewById(R.id.fabAdd);

      adapter = new HabitRVAdapter(this, this,
          WorkLifeUtils.INSTANCE.buildDefaultStyle(this, 0));
      if (recyclerView != null) {
        recyclerView.setAdapter(adapter);
      }

      Intrinsics.stringPlus("loadNativeAds: trial #", trialCount);
      WorkLifeUtils.INSTANCE.loadNativeAds(this, 1,
          new NativeAdsLoader(this));

      try {
        // When the remote flag is false, the list background is removed. A failure reading the
        // flag is logged and the default background stays.
        if (!remoteConfig.getBoolean("wlb_rcf_bg_img")) {
          recyclerView.setBackground(null);
        }
      } catch (Exception e) {
        WorkLifeUtils.INSTANCE.log(logTag, ": " + e.getMessage());
      }

      try {
        final Uri newHab = getIntent().getData();

        if (newHab != null) {
          String newVal = newHab.getQueryParameter("new");
          // The comparison ignores case, so new=y counts too. A missing parameter or missing data
          // leaves isNewHabit false.
          isNewHabit = newVal != null && StringsKt.compareTo(newVal, "Y", true) == 0;
        }
      } catch (Exception err) {
        WorkLifeUtils.INSTANCE.log(logTag, ": " + err.getMessage());
      }

      // hide text view
      if (messageView != null) {
        // The message stays GONE until the first list arrives; after that, onHabitsLoaded switches
        // it between VISIBLE and INVISIBLE.
        messageView.setVisibility(View.GONE);
      }

      // The bar is hidden again by onHabitsLoaded, onHabitLoaded or onPastActLogged.
      showProgress(true);

      Bundle extras = getIntent().getBundleExtra("bundle");
      // The account may be missing from the extras. In that case loadData loads it through
      // the service, and the callback then calls reloadData.
      userAccount = extras != null ?
          extras.getParcelable("Full_User_Account") : null;

      // handle clicks on the add button
      if (addButton != null) {
        addButton.setOnClickListener(new FabClickListener(this));
      }

      currentActivity = this;

      // access the leaderboards client
      try {
        GoogleSignInAccount googleAccount = GoogleSignIn.getLastSignedInAccount(this);

        if (googleAccount != null) {
          // Without a signed-in Google account the client stays null, and submitScore then posts
          // nothing.
          leaderboardClient = Games.getLeaderboardsClient(this, googleAccount);
        }
      } catch (Exception err) {
        WorkLifeUtils.INSTANCE.log(logTag, ": " + err.getMessage());
      }
    } catch (Exception err) {
      ErrorLogger.logError(err, "onCreate: ", WorkLifeUtils.INSTANCE, logTag);
    }
  }

  public final void readGemsResult(Intent data) {
    if (data != null) {
      try {
        // -1 is the default when CURR_GEMS is absent. Only a value of 0 or more replaces the
        // stored gem count.
        int gems = data.getIntExtra("CURR_GEMS", -1);

        if (gems >= 0) {
          userAccount.gemstones = gems;
        }
      } catch (Exception err) {
        ErrorLogger.logError(err, ": ", WorkLifeUtils.INSTANCE, logTag);
      }
    }
  }

  public final void openHabit(Habit habit) {
    try {
      // The queue cap grows with level above the habits priority. If the level equals the priority
      // the cap is 1, and two levels above it the cap is 3. Below the priority the cap is 0, so a
      // new habit is refused whenever the inactive count is 0 or more.
      int premMaxQ = userAccount.userLevel >= BalancePeriod.HABITS.priority ?
          userAccount.userLevel - BalancePeriod.HABITS.priority + 1 : 0;

      // allow processing only when the adapter is valid
      if (adapter != null) {
        // A null habit means creating a new one, and only that case is capped. For example, a cap
        // of 3 with 3 inactive habits shows the snackbar instead of opening the screen.
        if (habit == null &&
            adapter.countInactiveHabits() >= premMaxQ) {
          WorkLifeUtils.INSTANCE
              .makeSnackbar(recyclerView,
                  getString(R.string.max_habit_queue,
                      userAccount.userLevel),
                  null)
              .show();
        } else {
          // Intent -> selected habit (if any)
          final Intent intent = new Intent(HabitsActivity.this,
              HabitActivity.class);

          final Bundle b = new Bundle();

          // add user account
          b.putParcelable("Full_User_Account",
              userAccount);

          // also add the active queue size
          b.putInt("Habit_Ative_Q_Size",
              adapter != null ? adapter.countVisibleHabits() : 0);

          // provide the habit ID
          if (habit != null) {
            b.putInt("Habit_ID", habit.id);
          }

          intent.putExtra("bundle", b);

          // Request code 5001 makes onActivityResult read back the gem count.
          startActivityForResult(intent, 5001);
        }
      }
    } catch (Exception err) {
      ErrorLogger.logError(err, ": ", WorkLifeUtils.INSTANCE, logTag);
    }
  }

  /**
   * This needs a non-null userAccount. It is only reached after the account is known, either from
   * the extras or from onUADataLoaded.
   */
  public final void reloadData() {
    // The three requests are independent: none waits for another, and each result comes back on
    // habitsListener or wheelsListener.
    final Long[] r = WorkLifeUtils.INSTANCE.getTodayRange();

    if (lbService != null) {
      LoadHabitsContinuationKt.launchLoadHabits(lbService, habitsListener,
              userAccount.id);
    }

    if (lbService != null) {
      lbService.loadDailyLifeWheels(userAccount.id, r[0], r[1], wheelsListener);
    }

    if (lbService != null) {
      LoadPendingActionsContinuationKt.loadPendingActions(lbService,
              wheelsListener,
              userAccount.id);
    }
  }

  public final void openActivities(Habit habit) {
    try {
      // open activities
      final Intent intent = new Intent(getApplicationContext(), ActsActivity.class);

      final Bundle b = new Bundle();

      // show activities using the current user account
      b.putInt("User_Account_ID", userAccount.id);

      // if an activity ID was provided, then pass it
      if (habit != null) {
        b.putInt("Act_ID", habit.actId);
      }

      intent.putExtra("bundle", b);

      startActivity(intent);

      // Finishing right after the start removes this list from the back stack.
      finish();
    } catch (Exception err) {
      ErrorLogger.logError(err, ": ", WorkLifeUtils.INSTANCE, logTag);
    }
  }

  public final void showProgress(boolean status) {
    if (progressBar != null) {
      // INVISIBLE rather than GONE keeps the bar's space in the layout.
      progressBar.setVisibility(status ? View.VISIBLE : View.INVISIBLE);
    }
  }

  public final void submitScore(Habit habit) {
    try {
      // submit on the cloud
      if (GoogleSignIn.getLastSignedInAccount(this) != null) {
        // use the client to submit the score
        // Scores changed since they were last submitted (scoreDttm) are submitted.
        if (leaderboardClient != null && habit.isCompleted() &&
            habit.scoreDttm <= habit.updDttm && habit.score > 0) {
          leaderboardClient.submitScore(
                  getString(R.string.leaderboard_habit_building_pioneers),
                  habit.score);

          Intrinsics.stringPlus("submitScore: ", habit.score);

          final LBService _service = lbService;
          // If lbService is null, checkNotNull throws after the leaderboard submission, and the
          // catch logs it, so no confirmation reaches the service.
          Intrinsics.checkNotNull(_service);
          SubmitScoreContinuationKt.confirmHabitScore(_service,
                  habit.uid,
                  habit.id);
        }
      }
    } catch (Exception err) {
      ErrorLogger.logError(err, ": ", WorkLifeUtils.INSTANCE, logTag);
    }
  }

  public final void editHabit(Habit habit) {
    try {
      // Intent -> selected habit
      Intent intent = new Intent(HabitsActivity.this,
          HabitBuilderActivity.class);

      Bundle b = new Bundle();

      // add user account
      b.putParcelable("Full_User_Account",
          userAccount);

      // also add the active queue size
      b.putInt("Habit_Ative_Q_Size",
          adapter == null ? 0 : adapter.countVisibleHabits());

      // provide the habit ID
      b.putInt("Habit_ID", habit.id);

      intent.putExtra("bundle", b);

      // Request code 5004 also makes onActivityResult read back the gem count.
      startActivityForResult(intent, 5004);
    } catch (Exception err) {
      ErrorLogger.logError(err, ": ", WorkLifeUtils.INSTANCE, logTag);
    }
  }

  @Override
  public void loadData() {
    // When the account is missing, the data requests wait for onUADataLoaded, which stores the
    // account and then calls reloadData.
    try {
      // check if we need to reload the account
      if (userAccount == null) {
        // initiate a load account command
        lbService.loadUAData(1, userListener);
      } else {
        reloadData();
      }
    } catch (Exception err) {
      ErrorLogger.logError(err, ": ", WorkLifeUtils.INSTANCE, logTag);
    }
  }

  @Override
  public void onActivityResult(int reqCode, int resultCode, Intent data) {
    // 5001 comes from openHabit and 5004 from editHabit. Any other request code skips the gem
    // update.
    if ((reqCode == 5001) ||
        (reqCode == 5004)) {
      readGemsResult(data);
    }

    super.onActivityResult(reqCode, resultCode, data);
  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    try {
      final MenuInflater menuInflater = getMenuInflater();
      menuInflater.inflate(R.menu.menu_habits, menu);
    } catch (Exception err) {
      ErrorLogger.logError(err, "onCreateOptionsMenu: ", WorkLifeUtils.INSTANCE, logTag);
    }

    return true;
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    switch (item.getItemId()) {
    case R.id.miHelp:
      launchQA(R.string.qa_habits);
      break;
    case R.id.miTracker:
      try {
        // Restarts this same screen with only the account and finishes the current one. After the
        // break, this case falls through to super.onOptionsItemSelected, as miHelp does.
        Intent intent = new Intent(HabitsActivity.this, HabitsActivity.class);

        // just add the user account
        Bundle b = new Bundle();
        b.putParcelable("Full_User_Account", userAccount);

        intent.putExtra("bundle", b);
        startActivity(intent);
        finish();
      } catch (Exception err) {
        ErrorLogger.logError(err, ": ", WorkLifeUtils.INSTANCE, logTag);
      }
      break;
    case android.R.id.home:
      // Home returns true at once, so super is not called for it.
      onBackPressed();
      return true;
    }

    return super.onOptionsItemSelected(item);
  }

  @Override
  public void viewHabit(Habit habit) {
    try {
      // A state at or above the active code goes to the builder screen; lower states open the
      // habit screen, where openHabit's queue cap does not apply because a habit is given.
      if (habit.state >= ActivityState.ACTIVE.code) {
        editHabit(habit);
      } else {
        openHabit(habit);
      }
    } catch (Exception err) {
      ErrorLogger.logError(err, "viewHabit: ", WorkLifeUtils.INSTANCE, logTag);
    }
  }

  @Override
  public void onHabitTapped(View view, Habit habit) {
    try {
      // A tap does nothing until onPendingActionLoaded has set hasPendingAct. After that, a stored
      // pending action blocks starting a new one with a snackbar, and a null one opens the
      // activities screen.
      if (hasPendingAct) {
        if (pendingAct != null) {
          Snackbar snackbar = Snackbar.make(view, view.getResources().getText(R.string.act_pend_dup_err), Snackbar.LENGTH_LONG);

          snackbar.setAnchorView(view);

          snackbar.setAction(R.string.ac_verify_pend_act, new SnackbarActionListener(this));
          snackbar.show();
        } else {
          openActivities(habit);
        }
      }
    } catch (Exception err) {
      ErrorLogger.logError(err, "startHabitAct: ", WorkLifeUtils.INSTANCE, logTag);
    }
  }

  @Override
  public void onPastActEntered(int actId, int areaId, int activeSeconds, long logTime, int price) {
    try {
      // check if the new date will exceed the max
      // find the life wheel value of the day
      final Long[] r = WorkLifeUtils.INSTANCE.getTodayRange();
      // The offset is rounded to whole days from the start of today's range. For example, logTime
      // = r[0] - 100000 gives -1.157, which rounds to -1, while r[0] - 30000 gives -0.347, which
      // rounds to 0. The wheel found for that key, if any, supplies the day's logged seconds.
      float daySeconds = 60 * 60 * 24, offsetSeconds = (float) (logTime - r[0]);
      int offsetDays = MathKt.roundToInt(offsetSeconds / daySeconds);

      // get the wheel of the requested day
      LifeWheel wForDay =
          wheelsById.containsKey(offsetDays) ?
              wheelsById.get(offsetDays) : null;

      // compute current score
      final int currScore = wForDay != null ? wForDay.getTotalTime() : 0;

      // The day may hold at most 86400 seconds. For example, 80000 already logged plus 7200 new
      // makes 87200, so the dialog shows the error and nothing is sent.
      if (currScore + activeSeconds > daySeconds) {
        pastActDialog.showError(getString(R.string.msg_above_lim_time_per_day));
      } else {
        // put the UI on hold
        showProgress(true);

        // request the service
        lbService.logPastAct(userAccount.id, actId, activeSeconds, logTime, price, wheelsListener);

        // Analytics and area time are recorded as soon as the request is sent, before the service
        // reports whether the log succeeded.
        logActivityAnalytics(actId, areaId);

        trackAreaTime(areaId, activeSeconds);
      }
    } catch (Exception err) {
      ErrorLogger.logError(err, "logPastAct: ", WorkLifeUtils.INSTANCE, logTag);
    }
  }

  @Override
  public void showPastLogDialog(Habit habit) {
    try {
      // build the activity from the habit
      Act act = new Act(habit.actId, habit.actName, habit.aid);

      // create the dialog with the user's current gems
      pastActDialog = PastActLogDialog.newInstance(act, userAccount.gemstones);

      // pastActDialog is kept so onPastActEntered can show errors in it and onPastActLogged can
      // dismiss it.
      FragmentManager fm = getSupportFragmentManager();

      FragmentTransaction f = fm.beginTransaction();
      // The same tag is handed to removeExistingFragment before the new dialog is added under it.
      removeExistingFragment(fm, "vdialog_pastact");

      f.add(pastActDialog, "vdialog_pastact");
      f.commit();
    } catch (Exception err) {
      ErrorLogger.logError(err, "launchPastLog: ", WorkLifeUtils.INSTANCE, logTag);
    }
  }
}
