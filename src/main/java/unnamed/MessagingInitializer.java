/*
 * Listener type whose constructor accepts a FirebaseMessaging instance and keeps no reference to
 * it.
 */
package unnamed;

import com.google.firebase.messaging.FirebaseMessaging;

public final class MessagingInitializer implements EventSource.Listener {
    public MessagingInitializer(FirebaseMessaging fcm) {
    }
}
