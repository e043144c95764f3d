/*
 * Stops PendActTrackService when the device reports it is shutting down. The action is compared
 * explicitly, so any other broadcast delivered here is ignored.
 */
package com.beltevan.worklifebalance.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import kotlin.jvm.internal.Intrinsics;


public final class ShutdownReceiver extends BroadcastReceiver
{
    public final String logTag = "WLBalance.OffBR";

    @Override
    public void onReceive(Context context, Intent intent)
    {
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(intent, "intent");

        // areEqual tolerates a null action, which simply fails the comparison.
        if (Intrinsics.areEqual(Intent.ACTION_SHUTDOWN, intent.getAction()))
        {
            PendActTrackService.Companion.stop(context);
        }
    }
}
