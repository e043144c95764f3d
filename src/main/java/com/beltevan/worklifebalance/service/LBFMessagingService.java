/*
 * Firebase messaging hooks whose bodies only check their arguments for null. A new token or an
 * incoming message is accepted, and nothing is stored, forwarded or shown.
 */
package com.beltevan.worklifebalance.service;

import com.google.firebase.messaging.FirebaseMessagingService;

import com.google.firebase.messaging.RemoteMessage;
import kotlin.jvm.internal.Intrinsics;

public final class LBFMessagingService extends FirebaseMessagingService
{
    public final String logTag = "WLBalance.FAMsg";

    @Override
    public void onNewToken(String token)
    {
        // The null check reports the parameter under the name "s", so a failure message names s
        // rather than token.
        Intrinsics.checkNotNullParameter(token, "s");
        Intrinsics.stringPlus("New token: ", token);
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage)
    {
        Intrinsics.checkNotNullParameter(remoteMessage, "remoteMessage");
    }
}
