/*
 * Runs a foreground service that follows one pending action on a timer and reports its progress
 * through a notification and speech. A repeating TrackingTimer calls back into the service, which
 * is its PendActListener. Ticks refresh a progress notification until the action expires. After
 * that, a timeout countdown speaks warnings and finally hands a timeout alert to NotificationJob.
 * When started without a pending action, the service posts a brief foreground notification, relays
 * the alarm to NotificationJob and stops itself. The callbacks run on Timer threads, and tts and
 * tracker are released in onDestroy.
 */
package com.beltevan.worklifebalance.service

import android.app.ActivityManager
import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.Service
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.graphics.Bitmap
import android.os.Build
import android.os.IBinder
import android.speech.tts.TextToSpeech
import android.text.format.DateFormat
import android.util.Log
import androidx.core.app.NotificationCompat
import androidx.core.content.ContextCompat
import com.beltevan.worklifebalance.R
import java.util.Date
import java.util.Timer
import java.util.TimerTask
import unnamed.ErrorLogger
import unnamed.PendActListener
import unnamed.PendingAction
import unnamed.TtsInitListener
import unnamed.WorkLifeUtils

class PendActTrackService : Service(), PendActListener {
    private var tracker: TrackingTimer? = null
    private var shutdownReceiver: BroadcastReceiver? = null
    private val CHANNEL_ID: String = "pending_act_notification"
    private val CHANNEL_NAME: String = "Pending Activity Tracker"
    private val NOTIFICATION_ID: Int = 3000
    /**
     * Used twice in scheduleTimeout: it is subtracted from the time left before timeout, and it is
     * the initial delay of the countdown timer.
     */
    private val GRACE_MS: Int = 15 * 1000 // 15 seconds
    /**
     * Created in onCreate with a TtsInitListener for this service. It is null-checked before each
     * speak because onDestroy clears it.
     */
    internal var tts: TextToSpeech? = null

    override fun onBind(intent: Intent): IBinder? {
        return null
    }

    override fun onCreate() {
        WorkLifeUtils.log(TAG, "onCreate")
        try {
            super.onCreate()
            // register receiver to catch phone shutting down
            shutdownReceiver = ShutdownReceiver()
            // Paired with unregisterReceiver in onDestroy, so the receiver does not outlive the
            // service.
            registerReceiver(shutdownReceiver, IntentFilter(Intent.ACTION_SHUTDOWN))
            tts = TextToSpeech(this, TtsInitListener(this))
        } catch (e: Exception) {
            ErrorLogger.logException(e, WorkLifeUtils, TAG)
        }
    }

    override fun onDestroy() {
        WorkLifeUtils.log(TAG, "onDestroy")
        try {
            if (shutdownReceiver != null) {
                unregisterReceiver(shutdownReceiver)
                shutdownReceiver = null
            }
            if (tts != null) {
                tts!!.stop() // stop any speaking
                tts!!.shutdown() // release
                tts = null
            }
            if (tracker != null) {
                // stop the tracking timer
                try {
                    // Cancelling here stops further listener callbacks into a service that is
                    // being destroyed. The same field holds either the progress timer or the
                    // timeout timer, so whichever is active is stopped.
                    tracker!!.timer?.cancel()
                    tracker!!.timer = null
                } catch (e: Exception) {
                    Log.d(TAG, "cancel: " + e.message)
                }
            }
            tracker = null
            super.onDestroy()
        } catch (e: Exception) {
            ErrorLogger.logException(e, WorkLifeUtils, TAG)
        }
    }

    /**
     * Has two modes, chosen by whether the intent carries a pending action: track that action, or
     * relay an alarm to NotificationJob and stop.
     */
    override fun onStartCommand(intent: Intent, flags: Int, startId: Int): Int {
        try {
            val pendAct: PendingAction? = intent.getParcelableExtra("wlb_pending_act")
            // if this is a reboot check running in FG
            // we must call Notification in all runs
            createNotificationChannel()
            // Both branches call startForeground because a service launched with
            // startForegroundService on API 26+ must promote itself promptly.
            if (pendAct != null) {
                val builder = buildNotification(pendAct, true)
                startForeground(NOTIFICATION_ID, builder!!.build())
                // A repeated start replaces the tracker, so the old timer is cancelled first to
                // keep a single timer posting to NOTIFICATION_ID.
                tracker?.timer?.cancel()
                tracker = TrackingTimer(pendAct, this)
                tracker?.trackProgress()
            } else {
                // make sure the LB service is started
                ensureLbServiceRunning()
                // show foreground notification and that we are working
                val icon = ContextCompat.getDrawable(this, R.drawable.ic_balance)
                val bitmap: Bitmap? = if (icon == null) null else WorkLifeUtils.drawableToBitmap(icon)
                // Posted under this service's own channel and notification id. The title is
                // replaced with the reboot-check message.
                val builder = NotificationJob.buildOpenTimeNotification(this, CHANNEL_ID, 0)!!
                builder.setContentTitle(getString(R.string.msg_reboot_check))
                if (bitmap != null) builder.setLargeIcon(bitmap)
                startForeground(NOTIFICATION_ID, builder.build())
                // all notifications will be relayed to job for action
                val context = applicationContext
                // get the alarm id
                val alarmId = intent.getIntExtra("WLBalanceX_Alarm_Id", 0)
                val i = Intent(context, NotificationJob::class.java)
                i.putExtra("WLBalanceX_Alarm_Id", alarmId)
                // what NotificationJob.onHandleWork reads: a refresh (recoverAppState) on every
                // relay, and the local account (id 1) under the extra of the alarm's notification
                i.putExtra("Refresh_In_Background", true)
                when (alarmId) {
                    2000 -> i.putExtra("WeeklyLifewheel_ID", 1)
                    2003 -> i.putExtra("Lifewheel_ID", 1)
                    2001, 2002 -> i.putExtra("Todos_ID", 1)
                }
                // update intent with an action based on alarm id
                i.action = when (alarmId) {
                    2000 -> "com.beltevan.worklifebalance.action.WEEKLY_SUMMARY_TIME"
                    0 -> Intent.ACTION_BOOT_COMPLETED
                    else -> "com.beltevan.worklifebalance.action.REWARD_OPEN_TIME"
                }
                NotificationJob.enqueueWork(context, i)
                // close the fg and stop
                stopSelf()
            }
        } catch (e: Exception) {
            ErrorLogger.logException(e, WorkLifeUtils, TAG)
        }
        // The system does not recreate the service after killing it, so tracking resumes only when
        // start is called again.
        return START_NOT_STICKY
    }

    /**
     * Declared inner so the timeout countdown can read the service's GRACE_MS.
     */
    protected inner class TrackingTimer(val pendAct: PendingAction, val listener: PendActListener) {
        private val progressSteps: Int = 20
        private val checkDivisor: Int = 5
        private val maxIntervalMs: Int = 1000 * 60 // 1 minute
        var timer: Timer? = null

        /**
         * Example: expDurSecs 600 gives 1000*600/20 = 30000 ms, a tick every 30 s. With 3600 the
         * result 180000 is capped to 60000. With 0 the period is 0, Timer.schedule throws
         * IllegalArgumentException, and only the log line below runs.
         */
        fun trackProgress() {
            try {
                // track progress as required timeForSteps
                var timeForSteps = ((1000 * pendAct.expDurSecs) / progressSteps).toLong() // in millis
                // cannot be more than a minute
                if (timeForSteps > maxIntervalMs) timeForSteps = maxIntervalMs.toLong()
                timer = Timer()
                timer!!.schedule(object : TimerTask() {
                    override fun run() {
                        // The first tick runs immediately. Once the action has expired,
                        // onTargetReached calls scheduleTimeout, which cancels this timer, so the
                        // target is reported once.
                        if (pendAct.isExpired()) listener.onTargetReached(pendAct)
                        else listener.onProgress(pendAct)
                    }
                }, 0L, timeForSteps)
            } catch (e: Exception) {
                Log.d(TAG, "trackProgress: " + e.message)
            }
        }

        /**
         * Example: finalTimeoutTime 300 s away gives 300000 - 15000 = 285000 ms, a period of
         * 285000/5 = 57000 ms and prog 57 s. The first check comes after the 15 s grace period. If
         * the timeout has already passed, checks run every 60000 ms.
         */
        fun scheduleTimeout() {
            try {
                // cancel timer
                timer!!.cancel()
                timer = null
                // time to the timeout converted to millis and accounted for grace timeout
                val timeoutInMillis = (1000 * (pendAct.finalTimeoutTime() - Date().time / 1000) - GRACE_MS)
                // check a few times before the timeout, else once a minute
                val indexForSteps: Long = if (timeoutInMillis > 0) (timeoutInMillis / checkDivisor) else maxIntervalMs.toLong()
                timer = Timer()
                // trigger a timeout notification after countdown of the grace time
                timer!!.schedule(object : TimerTask() {
                    // The check period in whole seconds. It is the look-ahead window: a warning is
                    // spoken when the timeout falls within the next check.
                    var prog: Long = indexForSteps / 1000
                    override fun run() {
                        try {
                            // if we have reached the timeout
                            if (pendAct.elapsedSecs() >= pendAct.timeoutSecs) {
                                // notify the timeout
                                listener.onTimeout(pendAct)
                                // stop this timeout progress as we are done
                                timer!!.cancel()
                                // After onTimeout the countdown ends, so the timeout is relayed
                                // only once.
                                timer = null
                            } else if (pendAct.elapsedSecs() + prog >= pendAct.timeoutSecs) {
                                // trigger actions as timing out
                                listener.onTimingOut(pendAct)
                            }
                        } catch (e: Exception) {
                            Log.d(TAG, "stopProgress.trackTimeout: " + e.message)
                        }
                    }
                }, GRACE_MS.toLong(), indexForSteps)
            } catch (e: Exception) {
                Log.d(TAG, "stopProgress: " + e.message)
            }
        }
    }

    /**
     * IMPORTANCE_LOW keeps the frequent progress refreshes silent. Recreating a channel that
     * already exists does not change its importance.
     */
    private fun createNotificationChannel() {
        try {
            // Create the NotificationChannel for Oreo and higher
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                val importance = NotificationManager.IMPORTANCE_LOW
                val channel = NotificationChannel(CHANNEL_ID, CHANNEL_NAME, importance)
                channel.lockscreenVisibility = Notification.VISIBILITY_PUBLIC
                channel.enableLights(true)
                val notificationManager = getSystemService(NotificationManager::class.java)
                notificationManager.createNotificationChannel(channel)
            }
        } catch (e: Exception) {
            ErrorLogger.logException(e, WorkLifeUtils, TAG)
        }
    }

    /**
     * Returns null if building fails. onProgress then skips the refresh, while onStartCommand and
     * onTargetReached hit !! and end in their own catch.
     */
    private fun buildNotification(pendAct: PendingAction, withProgress: Boolean): NotificationCompat.Builder? {
        // notification title
        val title = getString(R.string.title_act_pending, pendAct.name, WorkLifeUtils.getFmtDurHhMm(pendAct.expDurSecs))
        var builder: NotificationCompat.Builder? = null
        try {
            // build the base notification
            builder = NotificationJob.buildActNotification(this, pendAct.userId, title, CHANNEL_ID)
            builder!!.setUsesChronometer(true)
            // The start time and total pause are in seconds, hence the 1000 factor. Shifting the
            // start by the pauses makes the chronometer show active time only.
            builder.setWhen(1000 * (pendAct.dttmStart + pendAct.totalPause))
            // set icon
            val icon = ContextCompat.getDrawable(this, R.drawable.ic_balance)
            if (icon != null) builder.setLargeIcon(WorkLifeUtils.drawableToBitmap(icon))
            // add progress
            if (withProgress) builder.setProgress(pendAct.expDurSecs, pendAct.elapsedSecs(), false)
        } catch (e: Exception) {
            ErrorLogger.logException(e, WorkLifeUtils, TAG)
            builder = null
        }
        return builder
    }

    /**
     * Runs on the timer thread. Notifying with NOTIFICATION_ID replaces the foreground
     * notification instead of adding a new one.
     */
    override fun onProgress(pendAct: PendingAction) {
        // refresh the notification with the current progress
        val notification = buildNotification(pendAct, true)?.build()
        if (notification != null)
            getSystemService(NotificationManager::class.java).notify(NOTIFICATION_ID, notification)
    }

    /**
     * Example: 150 s left gives 150/60 = 2, spoken as 2 minutes. 45 s left is spoken in seconds. 0
     * or less speaks the timeout message. QUEUE_FLUSH cuts off any speech still playing.
     */
    override fun onTimingOut(pendAct: PendingAction) {
        WorkLifeUtils.log(TAG, "timingOut")
        try {
            // how much time to go
            val timing = pendAct.timeoutTime - (Date().time / 1000)
            var msg = ""
            // set message
            if (timing / 60 > 0)
                msg = formatTimeLeft(timing / 60, R.string.unit_minute, R.string.unit_minutes)
            else if (timing > 0)
                msg = formatTimeLeft(timing, R.string.unit_second, R.string.unit_seconds)
            else
                msg = getString(R.string.voice_target_timeout)
            // speak it out
            if (tts != null) tts!!.speak(msg, TextToSpeech.QUEUE_FLUSH, null, null)
        } catch (e: Exception) {
            ErrorLogger.logException(e, WorkLifeUtils, TAG)
        }
    }

    override fun onTargetReached(pendAct: PendingAction) {
        WorkLifeUtils.log(TAG, "targetReached")
        try {
            // schedule a timeout from target
            tracker?.scheduleTimeout()
            // speak it out
            if (tts != null) tts!!.speak(getString(R.string.voice_target_reached), TextToSpeech.QUEUE_FLUSH, null, null)
            // what to notify as message
            val msg = getString(R.string.msg_target_reached,
                    WorkLifeUtils.getFmtTime(pendAct.timeoutTime, DateFormat.is24HourFormat(this)))
            val title = getString(R.string.title_act_target, pendAct.name)
            // build the notification
            val builder = buildNotification(pendAct, false)
            // The chronometer is turned off, and the when time becomes the target moment: start
            // plus pauses plus expected duration.
            val notification = builder!!.setContentTitle(title)
                    .setContentText(msg)
                    .setColor(getColor(R.color.colorPrimary))
                    .setUsesChronometer(false)
                    .setWhen(1000 * (pendAct.dttmStart + pendAct.totalPause + pendAct.expDurSecs))
                    .build()
            val manager : NotificationManager  = getSystemService(NotificationManager::class.java)
            manager.notify(NOTIFICATION_ID, notification)
        } catch (e: Exception) {
            ErrorLogger.logException(e, WorkLifeUtils, TAG)
        }
    }

    /**
     * Starts LBService if needed first, then relays the alert. A null intent from
     * buildActTimeoutAlertIntent means nothing is enqueued.
     */
    override fun onTimeout(pendAct: PendingAction) {
        // a timeout here means the pending act timeout is reached
        try {
            // make sure the LB service is started
            ensureLbServiceRunning()
            // build intent to relay to job
            val intent = NotificationJob.buildActTimeoutAlertIntent(this, pendAct.userId, pendAct.name, pendAct.finalTimeoutTime())
            // relay to worker if intent was built
            if (intent != null) NotificationJob.enqueueWork(this, intent)
        } catch (e: Exception) {
            ErrorLogger.logException(e, WorkLifeUtils, TAG)
        }
    }

    companion object {
        private const val TAG = "WLBalance.PAFg"

        /**
         * Returns the foreground flag of the first matching entry, or false if there is no match
         * or the lookup fails. Since API 26, getRunningServices lists only the caller's own
         * services.
         */
        fun isRunning(context: Context): Boolean {
            try {
                val manager = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
                for (run in manager.getRunningServices(Int.MAX_VALUE))
                    if (PendActTrackService::class.java.name == run.service.className) return run.foreground
            } catch (e: Exception) {
                ErrorLogger.logException(e, WorkLifeUtils, TAG)
            }
            return false
        }

        /**
         * A null pendAct sends the service into its relay branch. A null context makes the !!
         * throw, which is logged, and no service is started.
         */
        fun start(context: Context?, pendAct: PendingAction?, alarmId: Int) {
            try {
                val intent = Intent(context, PendActTrackService::class.java)
                intent.putExtra("wlb_pending_act", pendAct)
                intent.putExtra("WLBalanceX_Alarm_Id", alarmId)
                // launch in foreground because we are running in background (Api 26 +)
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) ContextCompat.startForegroundService(context!!, intent)
                else context!!.startService(intent)
            } catch (e: Exception) {
                ErrorLogger.logPrefixedException(e, "startFG: ", WorkLifeUtils, TAG)
            }
        }

        fun stop(context: Context) {
            try {
                val intent = Intent(context, PendActTrackService::class.java)
                context.stopService(intent)
            } catch (e: Exception) {
                ErrorLogger.logException(e, WorkLifeUtils, TAG)
            }
        }
    }

    /**
     * Relies on LBService's static serviceRunning flag to avoid starting it a second time.
     */
    private fun ensureLbServiceRunning() {
        try {
            // start the main LB service if it is not running yet
            if (!LBService.serviceRunning)
                applicationContext.startService(Intent(applicationContext, LBService::class.java))
        } catch (e: Exception) {
            ErrorLogger.logException(e, WorkLifeUtils, TAG)
        }
    }

    /**
     * The singular unit is used only for exactly 1. For example, 1 selects unit_minute and 0 or 2
     * select unit_minutes.
     */
    private fun formatTimeLeft(minsOrSecs: Long, quantity: Int, other: Int) : String {
        return getString(R.string.voice_target_timingout, minsOrSecs,
                getString(if (minsOrSecs != 1L) other else quantity))
    }

}
