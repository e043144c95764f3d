/*
 * When run, builds a TopicSubscriptions for Firebase messaging while sharing one TopicStorage
 * across the process. The storage is found through a static weak reference under the TopicStorage
 * class lock and is rebuilt from shared preferences when none is reachable. Each call then returns
 * a new TopicSubscriptions wired to that store and to the injected collaborators.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.firebase.messaging.FirebaseMessaging;

import java.lang.ref.WeakReference;
import java.util.concurrent.Callable;
import java.util.concurrent.ScheduledExecutorService;

public final class TopicStoreCallable implements Callable {
    public final FirebaseMessaging messaging;
    public final AppMetadata metadata;
    public final RequestQueue requestQueue;
    public final ScheduledExecutorService executor;
    public final MessagingRpc rpc;
    public final Context context;

    public TopicStoreCallable(Context context, ScheduledExecutorService scheduledExecutorService, FirebaseMessaging firebaseMessaging, AppMetadata appMetadata, MessagingRpc messagingRpc, RequestQueue queue) {
        this.context = context;
        this.executor = scheduledExecutorService;
        this.messaging = firebaseMessaging;
        this.metadata = appMetadata;
        this.rpc = messagingRpc;
        this.requestQueue = queue;
    }

    @Override
    public final Object call() {
        TopicStorage store;
        // The topic store is shared process-wide through a weak reference.
        synchronized (TopicStorage.class) {
            // A weak reference lets the store be collected once nothing else holds it, and the
            // next call then builds a new one.
            WeakReference<TopicStorage> ref = TopicStorage.instanceRef;
            if (ref != null) {
                store = ref.get();
            } else {
                store = null;
            }
            if (store == null) {
                SharedPreferences sharedPreferences = this.context.getSharedPreferences("com.google.android.gms.appid", 0);
                store = new TopicStorage(sharedPreferences, this.executor);
                synchronized (store) {
                    // The queue is assigned before the store is published through instanceRef, so
                    // no caller can obtain a store whose queue is unset.
                    store.queue = TopicOperationQueue.create(sharedPreferences, "topic_operation_queue", this.executor);
                }
                TopicStorage.instanceRef = new WeakReference<>(store);
            }
        }
        // Built outside the class lock, since only the store lookup needs it.
        return new TopicSubscriptions(this.messaging, this.metadata, this.rpc, store, this.requestQueue, this.context, this.executor);
    }
}
