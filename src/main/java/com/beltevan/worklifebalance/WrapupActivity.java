package com.beltevan.worklifebalance;

import android.content.Intent;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.beltevan.worklifebalance.service.LBService;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Timer;

import unnamed.ActivityKind;
import unnamed.AddNoteClickListener;
import unnamed.BalancePeriod;
import unnamed.BaseActivity;
import unnamed.TimeRange;
import unnamed.ErrorLogger;
import unnamed.LifeWheel;
import unnamed.Note;
import unnamed.NoteListListener;
import unnamed.NotCompletedPredicate;
import unnamed.NotesAdapter;
import unnamed.SaveWrapupContinuationKt;
import unnamed.SyncTarget;
import unnamed.UserAccount;
import unnamed.WorkLifeUtils;
import unnamed.WrapUp;
import unnamed.TodoCallback;
import unnamed.WrapupTimerTask;
import kotlin.collections.CollectionsKt;

public final class WrapupActivity extends BaseActivity implements SyncTarget, NoteListListener {
    public static final int NO_VALUE;
    public NotesAdapter adapter;
    public RecyclerView notesList;
    public TextView messageView;
    public TextView guideText;
    public TextView updatedTimeText;
    /**
     * True from the point where setupNotes decides a previous note must be fetched until loadData
     * sends the request. It also decides whether setupNotes leaves the progress bar showing.
     */
    public boolean pendingFetch;
    public FloatingActionButton addButton;
    public ProgressBar loadingBar;
    /**
     * Counts back presses that could not save because no service was bound. After maxErrors such
     * presses, the next one finishes the screen without saving.
     */
    public int errorCount;
    public AdView adView;
    public LifeWheel lifeWheel;
    /**
     * Seconds since the epoch at the moment setupNotes ran. It is sent with the saved wrap-up.
     */
    public long startTime;
    /**
     * Upper bound on list size that validateNotes enforces. It is computed from the user level in
     * setupNotes.
     */
    public int maxItems;
    public final String logTag = "WLBalance.Wrapup";
    public TodoCallback serviceHandler;
    public UserAccount userAccount;
    public WrapUp wrapupNote;
    /**
     * Text-only copies of the unfinished items from the fetched note. onBackPressed uses them as
     * the comparison baseline when no stored wrap-up is kept.
     */
    public List<Note> origWrapupItems;
    /**
     * The list handed to NotesAdapter. The load callback inserts into it and then notifies the
     * adapter, and onBackPressed serialises it for saving.
     */
    public List<Note> todoItems;
    public final int maxErrors = 3;
    public final int baseItemCount = 5;

    static {
        NO_VALUE = 0;
    }

    public WrapupActivity() {
        // Service callbacks. onWrapupSaved logs analytics only when gems were awarded. It always
        // sets RESULT_OK with the xp and gem extras and finishes, so the caller receives zero gems
        // when none were earned.
        serviceHandler = new TodoCallback.Stub() {
            @Override
            public void onWrapupSaved(float gain, int gems, WrapUp wrNote) {
                WrapupActivity wrapupActivity = WrapupActivity.this;
                try {
                    if (gems > 0) {
                        wrapupActivity.logActivityAnalytics(12, ActivityKind.CAREER.id);
                        wrapupActivity.logWrapup();
                    }
                    Intent intent = new Intent();
                    intent.putExtra("rewarded_xp", gain);
                    intent.putExtra("rewarded_gems", gems);
                    wrapupActivity.setResult(RESULT_OK, intent);
                    wrapupActivity.finish();
                } catch (Exception e) {
                    ErrorLogger.log(e, WorkLifeUtils.INSTANCE, wrapupActivity.logTag);
                }
            }

            @Override
            public void onTodoNoteLoaded(WrapUp nWrapup) {
                WrapupActivity wrapupActivity = WrapupActivity.this;
                try {
                    if (nWrapup != null) {
                        List<Note> items = nWrapup.getItems(true);
                        ArrayList<Note> openItems = new ArrayList<>();
                        for (Note item : items) {
                            if (!item.done) {
                                openItems.add(item);
                            }
                        }
                        // Each open item is rebuilt from its note text alone, so the done flag and
                        // any other fields are not carried over. Sizing from openItems avoids
                        // regrowing the list.
                        ArrayList<Note> copiedItems = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(openItems, 10));
                        for (Note item : openItems) {
                            copiedItems.add(new Note(item.note));
                        }
                        wrapupActivity.origWrapupItems = CollectionsKt.toMutableList(copiedItems);
                        List<Note> list = wrapupActivity.origWrapupItems;
                        int size = list.size();
                        // carry over the unfinished items at the top of the current list
                        if (size > 0) {
                            // Inserting at index i2 keeps the original order ahead of the existing
                            // entries. For example, carried items [A, B] and current list [X]
                            // become [A, B, X]. Each inserted Note is a fresh copy, so the
                            // baseline list and the displayed list never share objects.
                            int i2 = 0;
                            while (true) {
                                int i3 = i2 + 1;
                                List<Note> list2 = wrapupActivity.todoItems;
                                if (list2 != null) {
                                    List<Note> list3 = wrapupActivity.origWrapupItems;
                                    list2.add(i2, new Note(list3.get(i2).note));
                                }
                                if (i3 >= size) {
                                    break;
                                }
                                i2 = i3;
                            }
                        }
                        // The message and the refresh happen only when something was carried over.
                        // The refresh covers the whole adapter count, because the inserted rows
                        // shift every later position.
                        if (size > 0) {
                            wrapupActivity.showMessage(wrapupActivity.getString(R.string.msg_unfinished_todo));
                            NotesAdapter notesAdapter = wrapupActivity.adapter;
                            if (notesAdapter != null) {
                                int count = notesAdapter.getItemCount();
                                notesAdapter.notifyItemRangeChanged(0, count);
                            }
                        }
                    }
                    // Runs even when nWrapup is null, so the progress bar started by setupNotes is
                    // hidden whether or not a note came back.
                    wrapupActivity.setLoading(false);
                } catch (Exception e) {
                    ErrorLogger.log(e, WorkLifeUtils.INSTANCE, wrapupActivity.logTag);
                }
            }
        };
    }

    public final void loadAd() {
        try {
            // Builds the banner in code and places it in the avHolder container. The unit id comes
            // from resources and the size from getAdSize. A failure here is logged and the rest of
            // the screen still loads.
            AdView banner = new AdView(this);
            adView = banner;
            if (banner != null) {
                banner.setAdUnitId(getString(R.string.ad_banner_id));
                banner.setAdSize(getAdSize());
                ((LinearLayout) findViewById(R.id.avHolder)).addView(banner);
                AdRequest.Builder builder = new AdRequest.Builder();
                banner.loadAd(builder.build());
            }
        } catch (Exception e) {
            ErrorLogger.logWithPrefix(e, "loadAd: ", WorkLifeUtils.INSTANCE, logTag);
        }
    }

    public final void setupNotes() {
        try {
            BalancePeriod period = BalancePeriod.WRAPUP;
            // Limit equals the user level minus the period priority plus baseItemCount. For
            // example, level 4 with priority 2 gives 4 - 2 + 5 = 7 items.
            int limit = userAccount.userLevel - period.priority + baseItemCount;
            maxItems = limit;
            startTime = new Date().getTime() / 1000;
            boolean isActiveNow = period.isActiveNow();
            // Starts from a mutable copy of the stored items, or null when no wrap-up was passed
            // in.
            todoItems = wrapupNote == null ? null : CollectionsKt.toMutableList(wrapupNote.getItems(false));
            if (wrapupNote != null) {
                TextView textView = updatedTimeText;
                if (textView != null) {
                    WrapUp wrapUp = wrapupNote;
                    textView.setText(getString(R.string.label_wrapup_dttm, new Object[]{WorkLifeUtils.INSTANCE.formatDateTime(wrapUp.timestamp, DateFormat.is24HourFormat(this))}));
                }
                TextView textView2 = updatedTimeText;
                if (textView2 != null) {
                    textView2.setVisibility(View.VISIBLE);
                }
            }
            // Inside the open window, a wrap-up logged today is kept and shown with its items. Any
            // other stored note is discarded, the list starts empty, the timestamp is hidden and a
            // fetch is flagged.
            if (isActiveNow) {
                WrapUp wrapUp2 = wrapupNote;
                if (wrapUp2 != null && wrapUp2.isToday()) {
                    showMessage(getString(R.string.msg_wrapup_logged));
                } else {
                    wrapupNote = null;
                    TextView textView3 = updatedTimeText;
                    if (textView3 != null) {
                        textView3.setVisibility(View.INVISIBLE);
                    }
                    todoItems = new ArrayList<>();
                    // Keeps the progress bar visible (see setLoading below) until loadData
                    // consumes this flag. loadData clears it first, so only one fetch is sent.
                    pendingFetch = true;
                    TextView textView4 = guideText;
                    LifeWheel lifeWheel = this.lifeWheel;
                    // The guide text is picked in priority order: overload first, then career over
                    // target, then more than one active area, and otherwise the general text.
                    textView4.setText(getString(lifeWheel.isOverloaded() ? R.string.msg_wrapup_overwork : lifeWheel.isCareerOverTarget() ? R.string.msg_wrapup_career_reached : lifeWheel.countActiveAreas() > 1 ? R.string.msg_wrapup_mixed_acts : R.string.msg_wrapup_gen));
                    // Schedules WrapupTimerTask once, one second later, on a separate Timer
                    // thread.
                    new Timer().schedule(new WrapupTimerTask(this), 1000L);
                }
                // The add button becomes visible only in the open window. onCreate hides it
                // beforehand.
                FloatingActionButton floatingActionButton = addButton;
                if (floatingActionButton != null) {
                    floatingActionButton.setVisibility(View.VISIBLE);
                }
            } else {
                // Outside the window, the message shows the wrap-up name with the opening and
                // closing times of the period.
                String[] openTimes = period.formatWindow(DateFormat.is24HourFormat(this));
                showMessage(getString(R.string.msg_open_time, new Object[]{getString(R.string.nb_wrapup), openTimes[0], openTimes[1]}));
            }
            // Reached when the window is closed and no wrap-up was passed in, so the adapter
            // always gets a non-null list.
            if (todoItems == null) {
                todoItems = new ArrayList<>();
            }
            NotesAdapter notesAdapter = new NotesAdapter(todoItems, isActiveNow, this, this);
            adapter = notesAdapter;
            RecyclerView recyclerView = notesList;
            if (recyclerView != null) {
                recyclerView.setAdapter(notesAdapter);
            }
            NotesAdapter notesAdapter2 = adapter;
            boolean z = false;
            // An empty list gets one blank note so there is always a row to type into.
            if (notesAdapter2 != null && notesAdapter2.getItemCount() == 0) {
                z = true;
            }
            if (z && (notesAdapter = adapter) != null) {
                notesAdapter.addNote();
            }
            // The bar stays visible only while a fetch is pending. Otherwise the bar shown by
            // onCreate is hidden here.
            setLoading(pendingFetch);
        } catch (Exception e) {
            ErrorLogger.logWithPrefix(e, ": ", WorkLifeUtils.INSTANCE, logTag);
        }
    }

    // Returns false when a note is blank or the list already holds the allowed number of items.
    public final boolean validateNotes() {
        // The loop stops at the first blank note: it focuses that note and shows the error. The
        // size limit is checked only when every note is filled. For example, with maxItems 7, a
        // list of 7 filled notes fails with the limit message, which is formatted with the user
        // level.
        boolean z = true;
        String string = "";
        try {
            List<Note> list = todoItems;
            // size holds the last index, so an empty list skips the loop.
            int size = list.size() - 1;
            if (size >= 0) {
                int i = 0;
                while (true) {
                    int i2 = i + 1;
                    List<Note> list2 = todoItems;
                    if (!list2.get(i).isNotBlank()) {
                        focusOnItem(i);
                        z = false;
                        string = getString(R.string.err_valid_todo);
                        break;
                    } else if (i2 > size) {
                        break;
                    } else {
                        i = i2;
                    }
                }
            }
            if (z) {
                List<Note> list3 = todoItems;
                if (list3.size() >= maxItems) {
                    string = getString(R.string.msg_list_limit, new Object[]{userAccount.userLevel});
                    z = false;
                }
            }
            // When the notes are valid, string is still empty and showMessage hides the message
            // view.
            showMessage(string);
        } catch (Exception e) {
            ErrorLogger.log(e, WorkLifeUtils.INSTANCE, logTag);
        }
        return z;
    }

    public final void setLoading(boolean z) {
        ProgressBar progressBar = loadingBar;
        if (progressBar != null) {
            progressBar.setVisibility(z ? View.VISIBLE : View.INVISIBLE);
        }
    }

    public final void focusOnItem(int i) {
        try {
            RecyclerView recyclerView = notesList;
            recyclerView.scrollToPosition(i);
            RecyclerView recyclerView2 = notesList;
            // getChildAt counts the child views currently attached, not adapter positions. Right
            // after scrolling it can return null, in which case no focus is requested.
            View childAt = recyclerView2.getChildAt(i);
            if (childAt != null) {
                View findViewById = childAt.findViewById(R.id.edNote);
                if (findViewById != null) {
                    // Focus is requested only on an enabled editor.
                    if (findViewById.isEnabled()) {
                        findViewById.requestFocus();
                    }
                }
            }
        } catch (Exception e) {
            ErrorLogger.logWithPrefix(e, ": ", WorkLifeUtils.INSTANCE, logTag);
        }
    }

    /**
     * Passing null both empties and hides the message view.
     */
    @Override
    public void clearMessage() {
        showMessage(null);
    }

    @Override
    public void onItemAdded(int i) {
        RecyclerView recyclerView = notesList;
        if (recyclerView != null) {
            recyclerView.scrollToPosition(i);
        }
    }

    @Override
    public void loadData() {
        if (pendingFetch) {
            try {
                pendingFetch = false;
                LBService lBService = lbService;
                // If no service is bound, the flag is still cleared and no request is sent. The
                // progress bar then stays visible, since only the load callback hides it.
                if (lBService != null) {
                    UserAccount uAccount = userAccount;
                    lBService.getTodoNote(uAccount.id, serviceHandler);
                }
            } catch (Exception e) {
                ErrorLogger.logWithPrefix(e, "getTodos: ", WorkLifeUtils.INSTANCE, logTag);
            }
        }
    }

    @Override
    public void onBackPressed() {
        try {
            List<Note> list = todoItems;
            if (list != null) {
                // Notes matched by NotCompletedPredicate are dropped before the list is
                // serialised, so they are neither saved nor counted.
                list.removeIf(NotCompletedPredicate.INSTANCE);
            }
            String asText = WrapUp.toJson(todoItems);
            WrapUp wrapUp = wrapupNote;
            List<Note> savedItems;
            // Baseline for change detection: the stored wrap-up's items when one is kept,
            // otherwise the carried-over copies from the fetch.
            if (wrapUp == null) {
                savedItems = origWrapupItems;
            } else {
                savedItems = wrapUp.getItems(false);
            }
            String savedText = WrapUp.toJson(savedItems);
            List<Note> list2 = todoItems;
            // save only when the list is not empty and differs from the stored one
            if ((list2 == null ? 0 : list2.size()) > 0 && asText != null && (savedText == null || savedText.compareTo(asText) != 0)) {
                LBService lBService = lbService;
                if (lBService != null) {
                    UserAccount uAccount = userAccount;
                    int userId = uAccount.id;
                    UserAccount uAccount2 = userAccount;
                    int userLevel = uAccount2.userLevel;
                    long j = startTime;
                    TodoCallback callback = serviceHandler;
                    // The save result arrives in onWrapupSaved, which finishes the screen. That is
                    // why this path returns instead of falling through to finish.
                    Long[] range = TimeRange.getRangeWithDefault(TimeRange.TODAY, 0, 1, null);
                    SaveWrapupContinuationKt.saveWrapup(lBService, callback, userId, userLevel, asText, j, range);
                    return;
                }
                // With maxErrors 3, the first three failed presses show the error and keep the
                // screen open. The fourth falls through to finish.
                if (errorCount++ < maxErrors) {
                    showMessage(getString(R.string.msg_unexpected_err));
                    return;
                }
            }
            // Reached when the list is empty, unchanged, or the retry budget is used up.
            finish();
        } catch (Exception e) {
            ErrorLogger.log(e, WorkLifeUtils.INSTANCE, logTag);
        }
    }

    @Override
    public void onCreate(Bundle bundle) {
        try {
            super.onCreate(bundle);
            setContentView(R.layout.activity_wrapup);
            setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
            ActionBar actionBar = getSupportActionBar();
            if (actionBar != null) {
                actionBar.setDisplayHomeAsUpEnabled(true);
            }
            loadAd();
            // All three values come from the nested "bundle" extra. When it is missing, each field
            // stays null.
            Bundle extras = getIntent().getBundleExtra("bundle");
            userAccount = extras == null ? null : (UserAccount) extras.getParcelable("Full_User_Account");
            wrapupNote = extras == null ? null : (WrapUp) extras.getParcelable("wrapup_notes");
            lifeWheel = extras == null ? null : (LifeWheel) extras.getParcelable("lifewheel");
            notesList = (RecyclerView) findViewById(R.id.rvNotes);
            messageView = (TextView) findViewById(R.id.tvMsg);
            guideText = (TextView) findViewById(R.id.tvGuide);
            updatedTimeText = (TextView) findViewById(R.id.tvUpdDttm);
            addButton = (FloatingActionButton) findViewById(R.id.fabAdd);
            loadingBar = (ProgressBar) findViewById(R.id.pbLoading);
            errorCount = 0;
            // Guide, timestamp and message text are all drawn at 80 percent of the app's small
            // text size.
            float smallTextSizeSp = WorkLifeUtils.INSTANCE.getSmallTextSizeSp(this) * 0.8f;
            TextView textView = guideText;
            if (textView != null) {
                textView.setTextSize(smallTextSizeSp);
            }
            TextView textView2 = updatedTimeText;
            if (textView2 != null) {
                textView2.setTextSize(smallTextSizeSp);
            }
            TextView textView3 = messageView;
            if (textView3 != null) {
                textView3.setTextSize(smallTextSizeSp);
            }
            TextView textView4 = updatedTimeText;
            if (textView4 != null) {
                // Kept invisible until setupNotes finds a stored wrap-up to date.
                textView4.setVisibility(View.INVISIBLE);
            }
            RecyclerView recyclerView = notesList;
            if (recyclerView != null) {
                recyclerView.setHasFixedSize(true);
            }
            FloatingActionButton floatingActionButton = addButton;
            if (floatingActionButton != null) {
                floatingActionButton.setVisibility(View.INVISIBLE);
            }
            ImageButton imageButton = addButton;
            if (imageButton != null) {
                imageButton.setOnClickListener(new AddNoteClickListener(this));
            }
            showMessage(null);
            // Starts the screen in the loading state. setupNotes turns the bar off unless a fetch
            // is pending.
            setLoading(true);
            setupNotes();
            // Registers this screen as the base class's current activity. This happens only after
            // setup has finished.
            currentActivity = this;
        } catch (Exception e) {
            ErrorLogger.log(e, WorkLifeUtils.INSTANCE, logTag);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        try {
            getMenuInflater().inflate(R.menu.menu_help, menu);
        } catch (Exception e) {
            ErrorLogger.log(e, WorkLifeUtils.INSTANCE, logTag);
        }
        return true;
    }

    @Override
    public void onDestroy() {
        try {
            RecyclerView recyclerView = notesList;
            // Detaches the adapter and drops the references to views, data and the service
            // callback, then destroys the banner. super.onDestroy runs even if this clean-up
            // throws.
            recyclerView.setAdapter(null);
            notesList = null;
            messageView = null;
            guideText = null;
            updatedTimeText = null;
            loadingBar = null;
            userAccount = null;
            todoItems = null;
            lifeWheel = null;
            wrapupNote = null;
            adapter = null;
            serviceHandler = null;
            origWrapupItems = null;
            AdView banner = adView;
            if (banner != null) {
                banner.destroy();
            }
        } catch (Exception e) {
            ErrorLogger.log(e, WorkLifeUtils.INSTANCE, logTag);
        }
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        int itemId = menuItem.getItemId();
        // The toolbar's up arrow goes through the same save check as the back button.
        if (itemId == android.R.id.home) {
            onBackPressed();
            return true;
        } else if (itemId == R.id.miQA) {
            // After the help screen is launched, the item still falls through to the superclass
            // handler.
            launchQA(R.string.qa_wrap_up);
        }
        return super.onOptionsItemSelected(menuItem);
    }

    /**
     * A null or empty message hides the view but keeps its layout space, because it uses INVISIBLE
     * rather than GONE.
     */
    public final void showMessage(String str) {
        TextView textView = messageView;
        if (textView != null) {
            textView.setText(str);
        }
        TextView textView2 = messageView;
        if (textView2 == null) {
            return;
        }
        boolean z = true;
        if (str == null || str.length() == 0) {
            z = false;
        }
        textView2.setVisibility(z ? View.VISIBLE : View.INVISIBLE);
    }
}
