/*
 * Covers starting without sign-in: the start button shows an agreement dialog, and accepting it
 * creates the account and opens the hub. The welcome screen is then launched again with each
 * Next_Activity_ID from 0 to 2 and must go straight on to the matching screen, with account id 1
 * in the bundle extra and no errors recorded by AppHost.
 */
package com.beltevan.worklifebalance;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;

import androidx.appcompat.app.AlertDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class WelcomeStartTest {
    @Test
    public void startOfflineCreatesTheAccountAndOpensTheHub() throws Exception {
        AppHost.startService();
        Activity screen = AppHost.launch().get();
        screen.findViewById(R.id.btnStart).performClick();
        AppHost.idle();
        AlertDialog agreement = (AlertDialog) ShadowDialog.getLatestDialog();
        agreement.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppHost.idle();
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(DashboardActivity.class.getName(), next.getComponent().getClassName());

        // A second launch loads the account and goes straight on; Next_Activity_ID picks the screen.
        Class<?>[] screens = {DashboardActivity.class, ActsActivity.class, WeeklySummaryActivity.class};
        for (int id = 0; id < screens.length; id++) {
            Intent launch = new Intent(screen, WelcomeActivity.class).putExtra("Next_Activity_ID", id);
            Activity again = AppHost.start(WelcomeActivity.class, launch).get();
            next = shadowOf(again).getNextStartedActivity();
            assertEquals(screens[id].getName(), next.getComponent().getClassName());
            assertEquals(1, next.getBundleExtra("bundle").getInt("User_Account_ID"));
        }
        assertEquals("[]", AppHost.errors().toString());
    }
}
