/*
 * Turns broadcasts into starts of PendActTrackService. A boot-completed broadcast starts it with
 * id 0. Any other broadcast starts it with the int extra "WLBalanceX_Alarm_Id". Exceptions thrown
 * while handling are passed to ErrorLogger under logTag, so they do not escape onReceive.
 */
package com.beltevan.worklifebalance.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import unnamed.WorkLifeUtils;
import unnamed.ErrorLogger;
import kotlin.jvm.internal.Intrinsics;

public final class AlarmReceiver extends BroadcastReceiver
{
    public final String logTag = "WLBalance.AlarmBR";

    @Override
    public void onReceive(Context context, Intent intent)
    {
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(intent, "intent");
        try {
            String action = intent.getAction();
            Intrinsics.stringPlus("received action: ", action);

            if (Intrinsics.areEqual(Intent.ACTION_BOOT_COMPLETED, action)) {
                PendActTrackService.Companion.start(context, null, 0);
            }
            else
            {
                // A missing extra yields 0, so an alarm intent without it starts the service with
                // exactly the same arguments as the boot path.
                int alarmId = intent.getIntExtra("WLBalanceX_Alarm_Id", 0);
                Intrinsics.stringPlus("received alarmId: ", alarmId);

                PendActTrackService.Companion.start(context, null, alarmId);
            }
        }
        catch (Exception ex) {
            ErrorLogger.logException(ex, WorkLifeUtils.INSTANCE, logTag);
        }
    }

}
