/*
 * Routes an incoming messaging Intent either to a shared z48 event manager or to a chain of i38
 * and j38 tasks, returning a b07 of Integer. handleIntent first rewrites a base64 raw-payload
 * extra, then picks the path from the app's target SDK and the intent flags. The z48 is created
 * once per process under a static lock and reused by later calls.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.util.Base64;
import android.util.Log;

import java.util.concurrent.Executor;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

public class MessagingIntentHandler {
    public static final Object lock = new Object();
    public static z48 eventManager;
    public final Context context;
    public final Executor executor;

    public MessagingIntentHandler(Context context) {
        // Runs each command at once on the calling thread, with no queue.
        Executor executor = new Executor() {
            @Override
            public void execute(Runnable command) {
                command.run();
            }
        };
        this.executor = executor;
        this.context = context;
    }

    public static b07<Integer> startService(Context context, Intent intent) {
        Log.isLoggable("FirebaseMessaging", Log.DEBUG);
        z48 manager;
        // Holding the static lock ensures the shared manager is created at most once, even when
        // several threads call at the same time.
        synchronized (lock) {
            if (MessagingIntentHandler.eventManager == null) {
                MessagingIntentHandler.eventManager = new z48(context, "com.google.firebase.MESSAGING_EVENT");
            }
            manager = MessagingIntentHandler.eventManager;
        }
        a17 result;
        // The queueing, the timeout scheduling and the b() call all happen while holding the
        // manager's monitor, so concurrent callers cannot interleave them.
        synchronized (manager) {
            Log.isLoggable("FirebaseMessaging", Log.DEBUG);
            z48.a pendingIntent = new z48.a(intent);
            ScheduledExecutorService scheduler = manager.c;
            // The pending intent is given up after 9 seconds
            ScheduledFuture future = scheduler.schedule(new x48(pendingIntent), 9000L, TimeUnit.MILLISECONDS);
            a17 task = pendingIntent.b.a;
            y48 cancelListener = new y48(future);
            // y48, which holds the timeout future, is registered on the pending intent's task
            // through an o07 on the same scheduler.
            task.b.a(new o07<>(scheduler, cancelListener));
            task.w();
            manager.d.add(pendingIntent);
            manager.b();
            result = pendingIntent.b.a;
        }
        return result.i(Runnable::run, l38.a);
    }

    public b07<Integer> handleIntent(Intent intent) {
        String stringExtra = intent.getStringExtra("gcm.rawData64");
        if (stringExtra != null) {
            // The payload is decoded with flag 0 (Base64.DEFAULT) and stored as a byte array under
            // rawData, replacing the string extra.
            intent.putExtra("rawData", Base64.decode(stringExtra, 0));
            intent.removeExtra("gcm.rawData64");
        }
        // The event-manager path is taken only when xt0.H() is true, the app targets API 26 or
        // higher, and FLAG_ACTIVITY_NEW_TASK is unset; an app targeting 25 always uses the task
        // chain.
        boolean targetsO = xt0.H() && context.getApplicationInfo().targetSdkVersion >= 26;
        boolean newTask = true;
        if ((intent.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) == 0) {
            newTask = false;
        }

        if (targetsO && !newTask) {
            return startService(context, intent);
        }

        Executor executor = Runnable::run;
        // i38 runs first on the calling thread, and j38 is chained after it on the same thread.
        return zb5.c(executor, new i38(context, intent)).j(executor, new j38(context, intent));

    }
}
