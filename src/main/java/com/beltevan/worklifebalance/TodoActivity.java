/*
 * Edits today's short to-do list, saves it when the user leaves, and shows a banner ad and a
 * random quote. onCreate sets up the views and the ad, takes the account from the starting intent
 * and shows the progress bar. loadData asks lbService for the stored note; the answer arrives in
 * listener.onTodoNoteLoaded, which builds the editable notes list, the adapter and the item limit.
 * validateItems checks for blank notes and for the limit, focusing the first blank row and showing
 * errors through showMessage. onBackPressed, reached also from the up arrow, drops blank notes and
 * saves the list in the background only when its JSON differs from what was loaded.
 */
package com.beltevan.worklifebalance;

import android.content.Intent;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.beltevan.worklifebalance.service.LBService;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.util.ArrayList;
import java.util.List;

import androidx.appcompat.app.ActionBar;
import unnamed.BaseActivity;
import unnamed.TimeRange;
import unnamed.ExtItem;
import unnamed.Note;
import unnamed.SaveNoteCoroutineKt;
import unnamed.SyncTarget;
import unnamed.TodoClickListener;
import unnamed.UserAccount;
import unnamed.WorkLifeUtils;
import unnamed.WrapUp;
import unnamed.TodoCallback;
import unnamed.ErrorLogger;
import unnamed.NotesAdapter;
import unnamed.NoteListListener;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

public final class TodoActivity extends BaseActivity implements SyncTarget, NoteListListener {

    public final String logTag = "WLBalance.Todo";

    public UserAccount userAccount;

    public TextView messageView;
    public TextView greetingsView;
    public TextView noWrapupView;

    public RecyclerView    notesList;
    public ProgressBar     progressBar;
    public FloatingActionButton addButton;

    public NotesAdapter adapter;

    /**
     * Working copy edited through the adapter; it stays null until the first load result, which is
     * what loadData checks before fetching.
     */
    public List<Note> notes;
    /**
     * The note as loaded; onBackPressed compares the edited list against its items.
     */
    public WrapUp wrapupNote;

    /**
     * Only onTodoNoteLoaded acts; onWrapupSaved is ignored.
     */
    public TodoCallback listener = new TodoCallback.Stub() {

        @Override
        public void onTodoNoteLoaded(WrapUp todoNote) {

            try {

                wrapupNote = todoNote;

                // Reset before counting, so a second callback does not add to the old limit.
                itemCount = maxTodoItems;

                // A missing note gives an empty list; otherwise toMutableList builds a new mutable
                // list of its items, so rows can be added and removed.
                notes = wrapupNote==null ? new ArrayList<Note>() :
                        CollectionsKt.toMutableList(wrapupNote.getItems(true));

                // The subtitle and the empty-list text are set only for a note dated today; an
                // older note still fills the list.
                if (wrapupNote != null && wrapupNote.isToday()) {
                    ActionBar supportActionBar = getSupportActionBar();
                    if (supportActionBar != null) {
                        supportActionBar.setSubtitle(
                                WorkLifeUtils.INSTANCE.formatTimeShort(wrapupNote.timestamp, DateFormat.is24HourFormat(TodoActivity.this)));
                    }

                    if (noWrapupView != null) {
                        noWrapupView.setText(R.string.msg_no_todo);
                    }
                }

                adapter = new NotesAdapter(notes, false, TodoActivity.this, TodoActivity.this);
                if (notesList != null) {
                    notesList.setAdapter(adapter);
                }
                if (noWrapupView != null) {
                    // The empty-state text shows only when the adapter has no rows.
                    noWrapupView.setVisibility(adapter != null && adapter.getItemCount()==0 ? View.VISIBLE : View.GONE);
                }

                // Count the items that are not extension items
                int ownItems = 0;
                if (notes != null) {
                    for (Note note : notes) {
                        if (!(note instanceof ExtItem)) {
                            ownItems++;
                        }
                    }
                }
                // Only own items raise the limit: e.g. a note loaded with 2 own items and 1
                // ExtItem gives itemCount 5 + 2 = 7, and validateItems reports the limit once the
                // list holds 7 notes.
                itemCount += ownItems;

                if (progressBar != null) {
                    progressBar.setVisibility(View.INVISIBLE);
                }
            } catch (Exception e) {
                ErrorLogger.logWithPrefix(e, "bindData: ", WorkLifeUtils.INSTANCE, logTag);
            }
        }
    }; // End of WRAPUP callback

    public AdView adView;

    /**
     * Builds the banner in code, sized by getAdSize, adds it to the avHolder layout and requests
     * an ad; a failure is logged and leaves the screen without a banner.
     */
    public final void loadAd() {
        try {
            adView = new AdView(this);
            if(adView != null) {
                adView.setAdUnitId(getString(R.string.ad_banner_id));
                adView.setAdSize(getAdSize());

                LinearLayout adContainer = findViewById(R.id.avHolder);
                adContainer.addView(adView);

                AdRequest.Builder adBuilder = new AdRequest.Builder();
                AdRequest adRequest = adBuilder.build();
                adView.loadAd(adRequest);
            }
        } catch (Exception e) {
            ErrorLogger.logWithPrefix(e, "loadAd: ", WorkLifeUtils.INSTANCE, logTag);
        }
    }

    /**
     * With no lbService, the first back press that needs a save shows an error and keeps the
     * screen open; once errorCount reaches maxErrors, back closes the screen without saving.
     */
    public final int maxErrors = 1;
    public int errorCount;

    /**
     * Base limit for the list; the load callback adds the number of own items to get itemCount.
     */
    public final int maxTodoItems = 5;
    public int itemCount;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        try {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.activity_todo);

            Toolbar toolbar = findViewById(R.id.toolbar);
            setSupportActionBar(toolbar);
            ActionBar actionBar = getSupportActionBar();
            if(actionBar != null) { actionBar.setDisplayHomeAsUpEnabled(true); }
            // loadAd catches its own failures, so a banner problem cannot cut short the setup
            // below.
            loadAd();

            // Get the Intent that started this activity and extract the bundle
            Intent intent = getIntent();
            Bundle extras = intent.getBundleExtra("bundle");

            if(extras != null) {
                userAccount = extras.getParcelable("Full_User_Account");
            }

            notesList       = findViewById(R.id.rvNotes);
            messageView     = findViewById(R.id.tvMsg);
            greetingsView   = findViewById(R.id.tvGreets);
            noWrapupView    = findViewById(R.id.tvNoWrapup);
            addButton       = findViewById(R.id.fabAdd);
            progressBar     = findViewById(R.id.pbLoading);
            // Each new screen starts with no failed save.
            errorCount      = 0;

            float textSizeSp = WorkLifeUtils.INSTANCE.getSmallTextSizeSp(this);

            // Message and quote text use 80% of the small text size.
            if(messageView  != null) { messageView.setTextSize(textSizeSp*0.8f); }
            if(greetingsView  != null) { greetingsView.setTextSize(textSizeSp*0.8f); }
            if(notesList != null) { notesList.setHasFixedSize(true); }

            String randomQuote = WorkLifeUtils.INSTANCE.getRandomQuote(this, R.array.inspiration_quotes);
            if(greetingsView != null) {
                greetingsView.setText(randomQuote);
            }

            if(addButton != null) {
                addButton.setOnClickListener(new TodoClickListener(this));
            }

            // Clear and hide the message
            showMessage(null);
            // The bar stays visible until onTodoNoteLoaded hides it.
            if(progressBar  != null) { progressBar.setVisibility(View.VISIBLE); }

            currentActivity = this;

        } catch (Exception e) {
            ErrorLogger.logWithPrefix(e, ": ", WorkLifeUtils.INSTANCE, logTag);
        }
    }

    @Override
    public void loadData() {
        try {
            // Fetches only while no list is loaded, so a repeated call does not overwrite edits.
            // The result arrives in listener.onTodoNoteLoaded.
            if (notes == null) {
                lbService.getTodoNote(userAccount.id, listener);
            }
        } catch (Exception e) {
            ErrorLogger.logWithPrefix(e, "loadData: ", WorkLifeUtils.INSTANCE, logTag);
        }
    }

    @Override
    public void onBackPressed() {

        try {
            // Only keep the non-blank notes
            List<Note> keptNotes = null;
            // If nothing was loaded, keptNotes stays null, and toJson receives null.
            if (notes != null) {
                List<Note> nonBlank = new ArrayList<>();
                for (Note note : notes) {
                    if (note.isNotBlank()) {
                        nonBlank.add(note);
                    }
                }
                keptNotes = CollectionsKt.toMutableList(nonBlank);
            }
            // Blank rows are removed from the working list itself, not just from what is saved.
            notes = keptNotes;

            String newJson = WrapUp.toJson(notes);

            String oldJson = "";
            // A missing note or one from yesterday counts as nothing stored, so the edited list is
            // compared against an empty string instead of against stored items.
            if(wrapupNote != null && !wrapupNote.isYesterday()) {
                oldJson = WrapUp.toJson(wrapupNote.getItems(true));
            }

            // Identical JSON means no edits, so nothing is written and the screen just closes.
            if(newJson.compareTo(oldJson)!=0) {
                if(lbService != null) {
                    LBService service = lbService;
                    int accountId = userAccount.id;
                    Long[] range = TimeRange.getRangeWithDefault(TimeRange.TODAY, 0, 1, null);
                    // Save the notes in the background
                    SaveNoteCoroutineKt.saveTodoNote(service, accountId, newJson, range);
                } else if(errorCount++ < maxErrors) {
                    showMessage(getString(R.string.msg_unexpected_err));
                    return;
                }
            }

            // Closes with finish rather than the superclass handler.
            finish();
        } catch (Exception e) {
            ErrorLogger.logWithPrefix(e, "wrapNotes: ", WorkLifeUtils.INSTANCE, logTag);
        }
    }

    @Override
    public void onDestroy() {
        try {
            if(notesList != null) { notesList.setAdapter(null); }
            notesList       = null;
            messageView     = null;
            greetingsView   = null;
            progressBar     = null;
            userAccount     = null;
            notes           = null;
            listener        = null;
            wrapupNote      = null;

            // Destroying the banner releases the ad view's resources with the screen.
            if(adView != null) {
                adView.destroy();
            }
        } catch (Exception e) {
            ErrorLogger.logWithPrefix(e, ": ", WorkLifeUtils.INSTANCE, logTag);
        }

        super.onDestroy();
    }

    @Override
    public boolean onCreateOptionsMenu(@NonNull Menu menu) {
        getMenuInflater().inflate(R.menu.menu_help, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        int i = item.getItemId();
        // The up arrow goes through onBackPressed, so it saves the same way as the back key.
        if (i == android.R.id.home) {
            onBackPressed();
            return true;
        } else if (i == R.id.miQA) {
            launchQA(R.string.qa_to_do);
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Scrolls the row into view and focuses its edNote field if that field is enabled; if the row
     * is not laid out yet, findViewByPosition returns null and focus is left unchanged.
     */
    public final void focusOnItem(int index) {

        try {
            notesList.scrollToPosition(index);

            View view = notesList.getLayoutManager().findViewByPosition(index);

            if(view != null) {
                View edNote = view.findViewById(R.id.edNote);
                if(edNote != null && edNote.isEnabled()) {
                    edNote.requestFocus();
                }
            }
        } catch (Exception e) {
            ErrorLogger.logException(e, WorkLifeUtils.INSTANCE, logTag);
        }
    }

    public final void showMessage(String msg) {

        if(messageView != null) {
            messageView.setText(msg);
        }

        if(messageView != null) {
            // Null or blank text hides the view; any other text shows it.
            messageView.setVisibility(msg != null && !StringsKt.isBlank(msg) ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Returns false at the first blank note, after focusing it, or when the list has reached
     * itemCount; a valid list passes an empty string to showMessage, which hides any earlier
     * error.
     */
    public final boolean validateItems() {

        boolean isValid = true;
        String errorMessage = "";
        int size = 0;

        try {
            size = notes == null ? 0 : notes.size();

            // Check for blank notes
            if(size > 0) {
                for (int i = 0; i < size; i++) {
                    if (!(notes.get(i).isNotBlank())) {
                        // Focus on the current note being edited
                        focusOnItem(i);

                        isValid = false;
                        errorMessage = getString(R.string.err_valid_todo_ex);
                        break;
                    }
                }
            }

            // The limit is checked only when no blank note was found, so a blank row's message is
            // not overwritten.
            if(isValid && size >= itemCount) {
                errorMessage = getString(R.string.msg_todo_limit, maxTodoItems);
                isValid = false;
            }

            showMessage(errorMessage);

        } catch (Exception e) {
            ErrorLogger.logWithPrefix(e, "validateItems: ", WorkLifeUtils.INSTANCE, logTag);
        }

        return isValid;
    }

    @Override
    public void clearMessage() {
        // Hides any message shown by validateItems or onBackPressed.
        showMessage(null);
    }

    @Override
    public void onItemAdded(int index) {

        // Keeps a newly added row in view.
        if (notesList != null) {
            notesList.scrollToPosition(index);
        }
    }


}
