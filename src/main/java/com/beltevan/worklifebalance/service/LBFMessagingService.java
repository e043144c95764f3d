package com.beltevan.worklifebalance.service;

import com.google.firebase.messaging.FirebaseMessagingService;

import unnamed.BundleParcelable;
import unnamed.Checks;

/**
 * Both callbacks only null-check their argument; received messages are otherwise ignored.
 */
public final class LBFMessagingService extends FirebaseMessagingService
{
    public final String logTag = "WLBalance.FAMsg";

    @Override
    public void onNewToken(String string)
    {
        Checks.checkNotNullParameter(string, "s");
        Checks.stringPlus("New token: ", string);
    }

    @Override
    public void onMessageReceived(BundleParcelable bundleParcelable)
    {
        Checks.checkNotNullParameter(bundleParcelable, "remoteMessage");
    }
}
