/*
 * Test helper that acts as the system for the app. It builds LBService with Robolectric and
 * registers its binder for binding, starts activities through ActivityController, and pumps the
 * main looper so that results posted from background work arrive. Tests call startService first,
 * then createAccount, then launch or start screens, run idle between actions, and check errors at
 * the end.
 */
package com.beltevan.worklifebalance;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.beltevan.worklifebalance.service.LBService;

import unnamed.DefaultAccountCallback;
import unnamed.UserAccount;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/** Does what Android does for the app in the tests: runs its service and starts its screens. */
final class AppHost {
    private AppHost() {
    }

    /** Creates LBService and hands it to every screen that binds it. */
    static LBService startService() {
        Application app = RuntimeEnvironment.getApplication();
        // An installed package has the time of its install, as Android gives it.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).lastUpdateTime = 1700000000000L;
        LBService service = Robolectric.buildService(LBService.class).create().get();
        Intent intent = new Intent(app, LBService.class);
        // Any bindService call with an intent equal to this one then connects to this same service
        // instance's binder.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent,
                new ComponentName(app, LBService.class), service.onBind(intent));
        return service;
    }

    /** Creates the default local account as the start screen does, and waits until it is handed back. */
    static UserAccount createAccount(LBService service) {
        // A one-element array lets the anonymous callback, which can capture only effectively
        // final locals, hand the account back.
        UserAccount[] created = new UserAccount[1];
        service.createDefaultAccount(null, "Ana", "ana@example.com", new DefaultAccountCallback.Stub() {
            @Override public void onAccountCreated(UserAccount account) { created[0] = account; }
        });
        // Up to 50 idle rounds of about 400 ms each, roughly 20 seconds in all; null is returned
        // if the callback never fires.
        for (int i = 0; i < 50 && created[0] == null; i++) idle();
        return created[0];
    }

    /** The manifest's launcher screen, started as the home screen starts it. */
    static ActivityController<? extends Activity> launch() throws ClassNotFoundException {
        Application app = RuntimeEnvironment.getApplication();
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        List<ResolveInfo> found = app.getPackageManager().queryIntentActivities(main, 0);
        // Takes the first launcher activity found; with none, get(0) throws
        // IndexOutOfBoundsException.
        String name = found.get(0).activityInfo.name;
        main.setClassName(app, name);
        main.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // asSubclass throws ClassCastException if the resolved class is not an Activity.
        return start(Class.forName(name).asSubclass(Activity.class), main);
    }

    static <T extends Activity> ActivityController<T> start(Class<T> screen, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(screen, intent).setup().visible();
        idle();
        return controller;
    }

    /** Runs what is queued on the main thread, including what the background jobs post to it. */
    static void idle() {
        // Each of the 20 passes runs what is due, then sleeps 20 ms so background threads can post
        // their results, about 400 ms in all.
        for (int i = 0; i < 20; i++) {
            ShadowLooper.idleMainLooper();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // Restores the interrupt flag that sleep cleared.
                Thread.currentThread().interrupt();
            }
        }
        // A last pass runs whatever was posted during the final sleep.
        ShadowLooper.idleMainLooper();
    }

    /** The app's error log lines. */
    static List<String> errors() {
        List<String> lines = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            // Keeps ERROR and ASSERT entries whose tag starts with WLBalance, formatted as tag:
            // message.
            if (item.type >= android.util.Log.ERROR && item.tag.startsWith("WLBalance")) lines.add(item.tag + ": " + item.msg);
        }
        return lines;
    }

    /** Writes what the screen shows to target/screens/NAME.png. */
    static File screenshot(Activity activity, String name) throws Exception {
        View root = activity.getWindow().getDecorView();
        // A window not yet laid out has a width or height of 0, which createBitmap rejects, hence
        // the minimum of 1.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File file = new File("target/screens/" + name + ".png");
        // The directory is created relative to the working directory the tests run in.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }
}
