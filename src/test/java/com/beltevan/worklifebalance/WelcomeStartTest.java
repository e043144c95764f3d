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
        System.out.println(AppHost.errors());
    }
}
