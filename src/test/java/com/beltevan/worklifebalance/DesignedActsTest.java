/*
 * Robolectric tests drive the catalogue of designed acts and the act designer against a service
 * started through AppHost, checking what each screen shows and what the designer writes to the
 * store. Before each test an account is created and its data loaded through a service callback
 * into a shared field. That field goes into the bundle of every intent the tests build. The
 * designer is never launched by the catalogue itself under Robolectric: a test takes the intent
 * the catalogue asked to start for result and starts it with AppHost. For the save test, the
 * designer's result intent is then fed back into the catalogue with receiveResult.
 */
package com.beltevan.worklifebalance;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.beltevan.worklifebalance.service.LBService;
import com.google.android.material.textfield.TextInputLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import unnamed.Act;
import unnamed.ReflectionCallback;
import unnamed.UserAccount;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The designed-acts catalogue and the act designer, opened as the hub's drawer opens them. */
@RunWith(RobolectricTestRunner.class)
public class DesignedActsTest {
    /**
     * Started anew before each test; its store is read directly to check what the designer saved.
     */
    private LBService service;
    /**
     * Null until the load callback has run; filled during setup before any test builds an intent.
     */
    private UserAccount account;

    @Before
    public void createAccount() {
        service = AppHost.startService();
        AppHost.createAccount(service);
        service.loadUAData(1, new ReflectionCallback.Stub() {
            @Override public void onUADataLoaded(UserAccount ua) { account = ua; }
        });
        // Running the queued work lets the load deliver its callback, so account is set before any
        // test needs it.
        AppHost.idle();
    }

    /** The drawer's intent for the catalogue. */
    private Intent catalogue(Uri data) {
        // The catalogue expects the account parcel and its id inside a nested bundle under the
        // "bundle" extra, not as top-level extras.
        Bundle bundle = new Bundle();
        bundle.putParcelable("Full_User_Account", account);
        bundle.putInt("User_Account_ID", 1);
        // A null data Uri opens the full catalogue; the first test passes a query that narrows it
        // to one area and opens the designer at once.
        return new Intent(RuntimeEnvironment.getApplication(), DesignedActsActivity.class).putExtra("bundle", bundle).setData(data);
    }

    /**
     * Depth-first search for the first TextView whose text matches; contentEquals compares
     * characters, so a styled CharSequence still matches a plain String. Returns null when nothing
     * under view matches.
     */
    private static View withText(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = withText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** Searches the catalogue for the act and clicks the button of its card. */
    private static void clickOnCard(DesignedActsActivity screen, String act, int button) {
        // The query is applied without submitting, which filters the list as typing would; the
        // idle lets the filtered list lay out its cards.
        screen.getSearchView().setQuery(act, false);
        AppHost.idle();
        // Only laid-out cards are searched. The card's buttons are looked up in the name label's
        // parent, so an act that is not found leaves task null and the click fails with a
        // NullPointerException.
        View task = withText(screen.findViewById(R.id.rvActs), act);
        ((View) task.getParent()).findViewById(button).performClick();
        AppHost.idle();
    }

    /**
     * The id is that of the TextInputLayout, so the text goes to the EditText it wraps.
     */
    private static void type(Activity screen, int field, String text) {
        ((TextInputLayout) screen.findViewById(field)).getEditText().setText(text);
    }

    private static void confirm(Activity screen) {
        screen.findViewById(R.id.btnConfirm).performClick();
        AppHost.idle();
    }

    /**
     * The error is read from the layout; it is null while the field passes validation.
     */
    private static CharSequence error(Activity screen, int field) {
        return ((TextInputLayout) screen.findViewById(field)).getError();
    }

    /**
     * Counts the adapter's items after filtering, not the views on screen.
     */
    private static int shown(DesignedActsActivity screen) {
        return ((RecyclerView) screen.findViewById(R.id.rvActs)).getAdapter().getItemCount();
    }

    @Test
    public void catalogueFiltersByAreaAndSearchShowsLocksAndOpensTheDesignerFromItsLink() {
        // Life_Area=1 makes the title "Health" and keeps its 3 acts; new=Y makes the catalogue
        // start the designer for result straight away.
        DesignedActsActivity screen = AppHost.start(DesignedActsActivity.class, catalogue(Uri.parse("wlb://acts?Life_Area=1&new=Y"))).get();
        assertEquals("Health", screen.getSupportActionBar().getTitle());
        assertEquals(3, shown(screen));
        Intent designer = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertEquals(ActDesignActivity.class.getName(), designer.getComponent().getClassName());

        // The "all areas" menu item drops the area filter, bringing back all 21 acts.
        shadowOf(screen).clickMenuItem(R.id.laAll);
        AppHost.idle();
        assertEquals(21, shown(screen));
        screen.getSearchView().setQuery("hobbies", false);
        assertEquals(3, shown(screen)); // the acts of Fun & Hobbies
        clickOnCard(screen, "Yoga", R.id.btnHelp);
        // The message is searched in the whole window, since it is not part of the list.
        assertNotNull(withText(screen.getWindow().getDecorView(), screen.getString(R.string.msg_locked_act, 2)));
    }

    @Test
    public void designedActIsCheckedSavedChargedAndShownInTheCatalogue() {
        // The controller is kept so the catalogue can be stopped and restarted around the
        // designer, as when a covering screen opens and closes.
        ActivityController<DesignedActsActivity> list = AppHost.start(DesignedActsActivity.class, catalogue(null));
        DesignedActsActivity screen = list.get();
        shadowOf(screen).clickMenuItem(R.id.miAdd);
        ShadowActivity.IntentForResult open = shadowOf(screen).getNextStartedActivityForResult();
        list.pause().stop();
        ActDesignActivity designer = AppHost.start(ActDesignActivity.class, open.intent).get();

        // Validation reports one problem per confirm, in order: empty name, duplicate name
        // (lower-case "walk" counts as taken), area, expected duration, maximum duration.
        confirm(designer);
        assertEquals(designer.getString(R.string.msg_valid_act), error(designer, R.id.edAct));
        type(designer, R.id.edAct, "walk");
        confirm(designer);
        assertEquals(designer.getString(R.string.msg_dup_act), error(designer, R.id.edAct));
        type(designer, R.id.edAct, "Piano");
        confirm(designer);
        assertEquals(designer.getString(R.string.msg_valid_area), error(designer, R.id.spArea));
        AutoCompleteTextView area = (AutoCompleteTextView) ((TextInputLayout) designer.findViewById(R.id.spArea)).getEditText();
        area.showDropDown();
        AppHost.idle();
        // Index 2 of the area list is "Fun & Hobbies", which is why the saved act has aid 2.
        area.setListSelection(2);
        area.performCompletion();
        assertEquals("Fun & Hobbies", area.getText().toString());
        type(designer, R.id.edDur, "3");
        type(designer, R.id.edMaxDur, "35");
        confirm(designer);
        // Expected duration 3 is outside the range shown as 5 to 120.
        assertEquals(designer.getString(R.string.msg_valid_exp_dur, 5, 120), error(designer, R.id.edDur));
        type(designer, R.id.edDur, "30");
        confirm(designer);
        // With 30 expected, a maximum of 35 still fails the rule shown with 10; 45 passes.
        assertEquals(designer.getString(R.string.msg_valid_max_dur_min, 10), error(designer, R.id.edMaxDur));
        type(designer, R.id.edMaxDur, "45");
        confirm(designer);

        assertTrue(designer.isFinishing());
        Intent result = shadowOf(designer).getResultIntent();
        // Accounts start with 5 gems, as the habit tests show, so a balance of 3 means designing
        // charged 2.
        assertEquals(3, result.getIntExtra("CURR_GEMS", -1));
        assertEquals("Piano", result.getStringExtra("Act_Name"));
        Act saved = service.getStore$worklifebalance().getAct(result.getIntExtra("Act_ID", 0));
        assertEquals(2, saved.aid);
        // Minutes are stored as seconds: 45 × 60 = 2700.
        assertEquals(2700, saved.maxDur);

        // Hands the designer's result to the catalogue as its activity result; restarting and
        // resuming then reloads the list.
        shadowOf(screen).receiveResult(open.intent, Activity.RESULT_OK, result);
        list.restart().resume();
        AppHost.idle();
        // One more than the 21 acts listed before: the new Piano act.
        assertEquals(22, shown(screen));
        screen.getSearchView().setQuery("piano", false);
        assertEquals(1, shown(screen));
        // The catalogue's account takes the gem balance carried in the result.
        assertEquals(3, screen.getUserAccount().gemstones);
    }

    @Test
    public void redesignOpensFilledAndUpdatesTheAct() {
        // Stored in seconds: 1800 shows as "30" minutes in the form and 2700 as 45; aid 2 shows as
        // "Fun & Hobbies".
        service.getStore$worklifebalance().addNewAct(new Act(1001, "Piano", 2, 1, 0, 1800, 2700, 0, 0L), 1, 1001, 0);
        DesignedActsActivity screen = AppHost.start(DesignedActsActivity.class, catalogue(null)).get();
        clickOnCard(screen, "Piano", R.id.btnEditAct);
        ActDesignActivity designer = AppHost.start(ActDesignActivity.class, shadowOf(screen).getNextStartedActivityForResult().intent).get();
        assertEquals("Redesign Act", designer.getSupportActionBar().getTitle());
        assertEquals("Fun & Hobbies", ((TextInputLayout) designer.findViewById(R.id.spArea)).getEditText().getText().toString());
        assertEquals("30", ((TextInputLayout) designer.findViewById(R.id.edDur)).getEditText().getText().toString());
        // On redesign the name is fixed, so the act keeps its identity.
        assertFalse(designer.findViewById(R.id.edAct).isEnabled());

        type(designer, R.id.edMaxDur, "60");
        confirm(designer);
        // The result keeps id 1001, so the existing act was updated rather than a new one added.
        assertEquals(1001, shadowOf(designer).getResultIntent().getIntExtra("Act_ID", 0));
        // 60 minutes × 60 = 3600 seconds.
        assertEquals(3600, service.getStore$worklifebalance().getAct(1001).maxDur);
    }

    @Test
    public void helpOpensTheDesignTopicAndCancelCloses() {
        Bundle bundle = new Bundle();
        bundle.putParcelable("Full_User_Account", account);
        // Opened straight, without an act id, so the designer is in its create mode.
        ActDesignActivity designer = AppHost.start(ActDesignActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ActDesignActivity.class).putExtra("bundle", bundle)).get();
        shadowOf(designer).clickMenuItem(R.id.miQA);
        Intent help = shadowOf(designer).getNextStartedActivity();
        // The help link is the Q&A page with the designed-acts anchor appended.
        assertEquals(designer.getString(R.string.qa_link) + "#designed-acts", help.getDataString());
        designer.findViewById(R.id.btnCancel).performClick();
        assertTrue(designer.isFinishing());
    }
}
