// Stand-in for Firebase Cloud Messaging's RemoteMessage (not served here): one received message,
// kept as the bundle of data it arrived with.
package com.google.firebase.messaging;

import android.os.Bundle;

/**
 * Has no getters such as getData.
 */
public final class RemoteMessage {
    final Bundle bundle;

    public RemoteMessage(Bundle bundle) {
        this.bundle = bundle;
    }
}
