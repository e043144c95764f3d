/*
 * Tests the settings screen, the alarms that it and the app launch set, and the chain Android runs
 * when an alarm or the boot arrives: the tracker service relays it as work for NotificationJob,
 * which posts the notification. KeptJobs records every enqueued work intent so runJobs can hand
 * each to the job's onHandleWork on a separate thread while the main looper keeps running. fire
 * finds alarms by the id in their saved intent, fires them, runs the relay and returns the posted
 * notification, whose text the tests compare against values that depend on the time of day.
 */
package com.beltevan.worklifebalance;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.job.JobInfo;
import android.app.job.JobWorkItem;
import android.content.Intent;

import androidx.appcompat.app.AlertDialog;

import com.beltevan.worklifebalance.service.LBService;
import com.beltevan.worklifebalance.service.NotificationJob;
import com.beltevan.worklifebalance.service.PendActTrackService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowJobScheduler;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import unnamed.ActCallback;
import unnamed.BalancePeriod;
import unnamed.PendingAction;
import unnamed.SaveNoteCoroutineKt;
import unnamed.TimeRange;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Settings, the reminders they set, the boot and alarm relay, and the push-message service. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = RemindersTest.KeptJobs.class)
public class RemindersTest {
    /** Android's JobScheduler, keeping the work enqueued for the test to run as Android would. */
    @Implements(className = "android.app.JobSchedulerImpl", isInAndroidSdk = false)
    public static class KeptJobs extends ShadowJobScheduler.ShadowJobSchedulerImpl {
        /**
         * Static and so shared across tests; set-up clears it.
         */
        static final List<Intent> work = new ArrayList<>();

        @Implementation
        @Override
        public int enqueue(JobInfo job, JobWorkItem item) {
            // The intent is kept before the normal shadow handling, which still records the job.
            work.add(item.getIntent());
            return super.enqueue(job, item);
        }
    }

    private final Application app = RuntimeEnvironment.getApplication();
    private final List<PendingAction> started = new ArrayList<>();
    private LBService service;

    @Before
    public void createAccount() {
        KeptJobs.work.clear();
        service = AppHost.startService();
        service.createDefaultAccount(null, "Ana", "ana@example.com", null);
        AppHost.idle();
    }

    private ShadowAlarmManager alarms() {
        return shadowOf(app.getSystemService(AlarmManager.class));
    }

    /**
     * Skips started services of other classes until one of the given class appears.
     */
    private Intent nextStarted(Class<?> service) {
        Intent intent;
        do intent = shadowOf(app).getNextStartedService();
        while (!intent.getComponent().getClassName().equals(service.getName()));
        return intent;
    }

    /** Runs what Android runs after an alarm or the boot: the tracker's relay, then the job it enqueues. */
    private void relay() throws Exception {
        // startCommand runs the tracker's relay, which enqueues the work KeptJobs records.
        Robolectric.buildService(PendActTrackService.class, nextStarted(PendActTrackService.class)).create().startCommand(0, 1);
        runJobs();
    }

    private void runJobs() throws Exception {
        // onHandleWork is not public, so it is reached through reflection.
        Method handle = NotificationJob.class.getDeclaredMethod("onHandleWork", Intent.class);
        handle.setAccessible(true);
        // Iterating a copy keeps work enqueued during handling from changing the list being read.
        for (Intent work : new ArrayList<>(KeptJobs.work)) {
            // Android hands the work to the job's own thread, and ends the job once it returns.
            ServiceController<NotificationJob> job = Robolectric.buildService(NotificationJob.class).create();
            Thread worker = new Thread(() -> {
                try {
                    handle.invoke(job.get(), work);
                } catch (ReflectiveOperationException e) {
                    throw new IllegalStateException(e);
                }
            });
            worker.start();
            while (worker.isAlive()) ShadowLooper.idleMainLooper(10, TimeUnit.MILLISECONDS);
            job.destroy();
        }
        KeptJobs.work.clear();
        // The jobs' database work runs off the main thread; a loaded machine needs the longer wait.
        AppHost.idle();
        AppHost.idle();
    }

    private Notification fire(int alarmId) throws Exception {
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms().getScheduledAlarms()) {
            // Every alarm carrying the id is fired, and there may be none.
            if (shadowOf(alarm.operation).getSavedIntent().getIntExtra("WLBalanceX_Alarm_Id", 0) == alarmId) alarms().fireAlarm(alarm);
        }
        AppHost.idle();
        relay();
        // Both reminders tested here post under notification id 1002.
        return shadowOf(app.getSystemService(NotificationManager.class)).getNotification(1002);
    }

    @Test
    public void changedWakeupTimeReschedulesOnlyItsReminder() {
        SettingsActivity screen = AppHost.start(SettingsActivity.class, new Intent(app, SettingsActivity.class)).get();
        SettingsActivity.SettingsFragment settings = (SettingsActivity.SettingsFragment) screen.getSupportFragmentManager().findFragmentById(R.id.settings);
        // The defaults read from the preference summaries: a weekly balance and a 07:00 wake-up.
        assertEquals(app.getString(R.string.balance_freq_weekly), settings.balancePref.getSummary());
        assertEquals("07:00", settings.wakeupPref.getSummary());
        // The wake-up preference is the first row; item 2 of its list dialog is 06:00.
        settings.getListView().getChildAt(0).performClick();
        AppHost.idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 2, 0);
        AppHost.idle();
        assertEquals("06:00", settings.wakeupPref.getSummary());
        screen.onBackPressed();
        // Only the wake-up reminder, id 2001, is set again when the screen closes.
        assertEquals(1, alarms().getScheduledAlarms().size());
        ShadowAlarmManager.ScheduledAlarm alarm = alarms().getNextScheduledAlarm();
        assertEquals(2001, shadowOf(alarm.operation).getSavedIntent().getIntExtra("WLBalanceX_Alarm_Id", 0));
        // The trigger lands 6 * 3600 + 60 = 21660 s after the day's start, one minute past six;
        // the modulo keeps this true when the alarm falls on the next day.
        assertEquals(6 * 3600 + 60, (alarm.triggerAtTime / 1000 - TimeRange.TODAY.getRange(0)[0]) % 86400);
    }

    @Test
    public void remindersSetAtTheStartPostTheirNotifications() throws Exception {
        SaveNoteCoroutineKt.saveTodoNote(service, 1, "{\"wrapup\":[\"{\\\"note\\\":\\\"Run\\\",\\\"done\\\":false}\"]}", TimeRange.TODAY.getRange(0));
        // Launching the app sets the reminders fired below; the saved note gives them one undone
        // task.
        AppHost.launch();
        String task = app.getString(R.string.unit_task);
        // Inside the sleep period the wake-up reminder lists the task; otherwise it reports
        // progress of 0 done out of 1.
        assertEquals(BalancePeriod.SLEEP.isActiveNow() ? app.getString(R.string.msg_detailed_todo, 1, task)
                : app.getString(R.string.msg_wrapup_progress, 0f, 0, 1, task), fire(2001).extras.getString(Notification.EXTRA_TEXT));
        // The reflection's window takes the weekly summary's place in the evening.
        boolean reflection = BalancePeriod.REFLECTION.isActiveNow();
        Notification weekly = fire(2000);
        assertEquals(reflection ? BalancePeriod.REFLECTION.getMessage(app) : app.getString(R.string.title_weekly_notification),
                weekly.extras.getString(Notification.EXTRA_TITLE));
        Intent tap = shadowOf(weekly.contentIntent).getSavedIntent();
        assertEquals(WelcomeActivity.class.getName(), tap.getComponent().getClassName());
        // The tap opens the welcome screen with Next_Activity_ID 2 after the weekly summary and 0
        // after the reflection.
        assertEquals(reflection ? 0 : 2, tap.getIntExtra("Next_Activity_ID", 0));
    }

    @Test
    public void bootRecoversTheRunningActAndShutdownStopsItsTracker() throws Exception {
        // The act is started with no callback; the boot must find it in the store.
        service.startAct(1, 1, null);
        AppHost.idle();
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        AppHost.idle();
        // The boot relay starts the tracker again with the pending act in its intent.
        relay();
        PendingAction act = nextStarted(PendActTrackService.class).getParcelableExtra("wlb_pending_act");
        assertEquals("Workout", act.getName());
        // The boot leaves four alarms scheduled.
        assertEquals(4, alarms().getScheduledAlarms().size());
        app.sendBroadcast(new Intent(Intent.ACTION_SHUTDOWN));
        AppHost.idle();
        assertEquals(PendActTrackService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
    }

    @Test
    public void trackerTimeoutEndsTheActAndNotifies() throws Exception {
        service.startAct(1, 1, new ActCallback.Stub() {
            @Override public void onActStarted(PendingAction act) { started.add(act); }
        });
        AppHost.idle();
        // onTimeout is called directly on a fresh tracker with the act the start reported.
        Robolectric.buildService(PendActTrackService.class).create().get().onTimeout(started.get(0));
        runJobs();
        // The timeout posts under id 1001, titled with the act's name.
        Notification timeout = shadowOf(app.getSystemService(NotificationManager.class)).getNotification(1001);
        assertEquals(app.getString(R.string.title_act_timeout, "Workout"), timeout.extras.getString(Notification.EXTRA_TITLE));
    }

    @Test
    public void messagingServiceTakesATokenAndAMessage() {
        Intent event = new Intent("com.google.firebase.MESSAGING_EVENT").setPackage(app.getPackageName());
        // The manifest must route the messaging event to this service.
        String name = app.getPackageManager().queryIntentServices(event, 0).get(0).serviceInfo.name;
        assertEquals("com.beltevan.worklifebalance.service.LBFMessagingService", name);
        // One service instance takes a new-token command and then a received message; the test
        // passes when neither leaves an entry in AppHost.errors.
        Robolectric.buildService(com.beltevan.worklifebalance.service.LBFMessagingService.class,
                new Intent("com.google.firebase.messaging.NEW_TOKEN").putExtra("token", "t1")).create().startCommand(0, 1)
                .withIntent(new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("from", "1234")).startCommand(0, 2);
        assertTrue(AppHost.errors().isEmpty());
    }
}
