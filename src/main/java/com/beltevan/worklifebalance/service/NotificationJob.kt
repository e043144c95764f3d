package com.beltevan.worklifebalance.service

import android.app.AlarmManager
import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.graphics.BitmapFactory
import android.media.RingtoneManager
import android.os.Build
import android.os.Bundle
import android.os.IBinder
import androidx.core.app.JobIntentService
import androidx.core.app.NotificationCompat
import androidx.core.content.ContextCompat
import com.beltevan.worklifebalance.ActsActivity
import com.beltevan.worklifebalance.DashboardActivity
import com.beltevan.worklifebalance.R
import com.beltevan.worklifebalance.WelcomeActivity
import com.google.firebase.analytics.FirebaseAnalytics
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import unnamed.ActCallback
import unnamed.ActivityKind
import unnamed.BalancePeriod
import unnamed.DailySleep
import unnamed.TimeRange
import unnamed.ErrorLogger
import unnamed.BalanceDatabase
import unnamed.LifeWheel
import unnamed.PendingAction
import unnamed.ReflectionCallback
import unnamed.SleepInterval
import unnamed.TodoCallback
import unnamed.UserAccount
import unnamed.WorkLifeUtils
import unnamed.WrapUp
import java.util.Date
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit

class NotificationJob : JobIntentService() {
    /**
     * Null until onServiceConnected runs. Binding is asynchronous, so onHandleWork waits for it.
     */
    var lbService: LBService? = null
    /**
     * The pending* fields hold work that found the service still unbound. Zero (or false)
     * means nothing is queued, and only positive ids are replayed on connect.
     */
    var pendingLifewheelId: Int = 0
    var pendingWeeklyLifewheelId: Int = 0
    var pendingActId: Int = 0
    var pendingRefresh: Boolean = false
    var pendingTodosId: Int = 0
    /** Opens once the binder arrives. The job ends when onHandleWork returns, so work waits here. */
    private val bound = CountDownLatch(1)

    var serviceConnection: ServiceConnection? = object: ServiceConnection{
        override fun onServiceConnected(className: ComponentName, binder: IBinder) {
            // The cast only holds for a binder that LBService itself returns from a local
            // (same-process) bind; any other binder throws ClassCastException here.
            val b = binder as LBService.LocalBinder
            lbService = b.getService()
            if (pendingActId>0) timeoutPendingAct(pendingActId)
            if (pendingRefresh) runPendingRefresh()
            if (pendingTodosId>0) requestTodos(pendingTodosId)
            if (pendingLifewheelId>0) requestLifewheel(pendingLifewheelId)
            if (pendingWeeklyLifewheelId>0) requestWeeklyLifewheel(pendingWeeklyLifewheelId)
            // Must come after lbService is set, otherwise a waiting onHandleWork could wake up,
            // still see null, and park its request again.
            bound.countDown()
        }

        // Only clears the reference. Later calls then find lbService null and either queue the
        // work or skip it; nothing rebinds here.
        override fun onServiceDisconnected(name: ComponentName) {
            lbService = null
        }
    }

    companion object {
        const val baseId = 0

        /**
         * Builds a two-screen back stack: the dashboard sits underneath and WelcomeActivity
         * (Next_Activity_ID 1) is the top screen that opens. Returns null when any step throws, so
         * callers must handle null.
         */
        fun buildActNotification(context: Context,
                                  userId: Int,
                                  title: String,
                                  channelId: String): NotificationCompat.Builder? {
            return try {
                val next = Intent(context, WelcomeActivity::class.java)
                next.putExtra("Next_Activity_ID", 1)
                val intents = arrayOf(buildDashboardIntent(context, userId), next)
                // getActivities shows the last intent in the array and puts the earlier ones on
                // the back stack. The fixed request code 1003 plus FLAG_UPDATE_CURRENT means each
                // call rewrites the extras of one shared PendingIntent instead of creating a new
                // one.
                val pi = PendingIntent.getActivities(context, 1003, intents, PendingIntent.FLAG_UPDATE_CURRENT)

                val builder: NotificationCompat.Builder = NotificationCompat.Builder(context, channelId)
                builder.setContentTitle(title)
                builder.setSmallIcon(R.drawable.ic_timer)
                builder.setContentIntent(pi)
                builder
            } catch (ex: Exception) {
                ErrorLogger.report(ex, WorkLifeUtils, "WLBalance.NotifJob")
                null
            }
        }

        /**
         * The caller's idPA becomes the PendingIntent request code, so each distinct id keeps its
         * own PendingIntent, and reusing an id updates that one in place.
         */
        fun buildOpenTimeNotification(context: Context,
                                      channelId: String,
                                      idPA: Int): NotificationCompat.Builder? {
            return try {
                val intents = arrayOf(Intent(context, WelcomeActivity::class.java))
                val pi = PendingIntent.getActivities(context, idPA, intents, PendingIntent.FLAG_UPDATE_CURRENT)

                val builder: NotificationCompat.Builder = NotificationCompat.Builder(context, channelId)
                builder.setAutoCancel(true)
                builder.setSmallIcon(R.drawable.ic_timer)
                builder.setContentIntent(pi)
                builder
            } catch (ex: Exception) {
                ErrorLogger.report(ex, WorkLifeUtils, "WLBalance.NotifJob")
                null
            }
        }

        /**
         * Returns an intent aimed back at this job. Its Act_Timeout_ID extra is the key that
         * onHandleWork turns into timeoutPendingAct. The result is null only if building the
         * intent threw.
         */
        fun buildActTimeoutAlertIntent(context: Context,
                                       userId: Int,
                                       actName: String,
                                       timeout: Long): Intent? {
            var intent: Intent? = null
            try {
                intent = Intent(context, NotificationJob::class.java)
                intent.action = "com.beltevan.worklifebalance.action.TIMEOUT"
                intent.putExtra("alarm_act_name", actName)
                intent.putExtra("act_timeout", timeout)
                intent.putExtra("Act_Timeout_ID", userId)
            } catch (ex: Exception) {
                ErrorLogger.reportWithPrefix(ex, "buildActTimeoutAlertIntent: ", WorkLifeUtils, "WLBalance.NotifJob")
            }
            return intent
        }

        fun enqueueWork(context: Context, intent: Intent) {
            val componentName = ComponentName(context, NotificationJob::class.java)
            // JobIntentService expects the same job id (100) for every enqueue to the same
            // component; work enqueued this way is delivered one item at a time to onHandleWork.
            JobIntentService.enqueueWork(context, componentName, 100, intent)
        }

        /**
         * The account id is nested inside a Bundle under the "bundle" extra, not placed as a
         * top-level extra, so the receiving activity must unwrap it. SINGLE_TOP reuses a dashboard
         * that is already on top instead of stacking another one.
         */
        fun buildDashboardIntent(context: Context, id: Int): Intent {
            val ready = Intent(context, DashboardActivity::class.java)
            val bundle = Bundle()
            bundle.putInt("User_Account_ID", id)

            ready.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)
            ready.putExtra("bundle", bundle)
            return ready
        }

        /**
         * Sets or cancels the per-user daily alarm that AlarmReceiver receives. userId is both the
         * extra and the request code, so each user gets exactly one alarm slot.
         */
        @JvmStatic
        fun setRewardReminder(context: Context,
                              userId: Int,
                              balancePeriod: BalancePeriod,
                              enabled: Boolean) {
            try {
                val am = context.getSystemService(Context.ALARM_SERVICE) as AlarmManager
                val alarmIntent = Intent(context, AlarmReceiver::class.java)
                alarmIntent.putExtra("WLBalanceX_Alarm_Id", userId)
                // FLAG_CANCEL_CURRENT discards any earlier PendingIntent with the same request
                // code. The new one is what gets scheduled or passed to cancel, and cancel matches
                // on request code and intent.
                val alarmManagerIntent = PendingIntent.getBroadcast(context, userId, alarmIntent, PendingIntent.FLAG_CANCEL_CURRENT)
                if (!enabled) {
                    // initialize only if the reminder is enabled by the user
                    am.cancel(alarmManagerIntent)
                } else {
                    // Times are in epoch seconds and converted to milliseconds only when compared
                    // with Date or handed to AlarmManager. The extra 60 s puts the alarm one
                    // minute past the preferred time.
                    var startTime = balancePeriod.getPreferredTimeSeconds(context) + 60
                    // Example: the preferred time is 07:00 today, so startTime is 07:01. If it is
                    // now 08:00, that moment has passed and the alarm moves to 07:01 tomorrow.
                    // Only one day is ever added.
                    if ((startTime * 1000) < Date().time)
                        startTime += 3600 * 24    //tomorrow
                    WorkLifeUtils
                        .formatString("%s: %s",
                            context.getString(R.string.notification_title_open_time, context.getString(balancePeriod.titleRes)),
                            WorkLifeUtils
                                .formatDttmShortMs(startTime * 1000, true))
                    // setAndAllowWhileIdle is a single, non-repeating alarm that may still fire in
                    // Doze, so the reminder has to be set again for each following day.
                    am.setAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, startTime * 1000, alarmManagerIntent)
                }
            } catch (ex: java.lang.Exception) {
                ErrorLogger.reportWithPrefix(ex, "setRewardTRReminder: ", WorkLifeUtils, "WLBalance.NotifJob")
            }
        }

        /**
         * Uses the fixed slot 2000 for both the request code and the alarm id extra. When
         * weekStart is positive, it marks a week whose summary should be skipped.
         */
        @JvmStatic
        fun setWeeklySummaryReminder(context: Context, weekStart: Long, enabled: Boolean) {
            try {
                val am = context.getSystemService(Context.ALARM_SERVICE) as AlarmManager
                val alarmIntent = Intent(context, AlarmReceiver::class.java)
                alarmIntent.putExtra("WLBalanceX_Alarm_Id", 2000)
                val alarmManagerIntent = PendingIntent.getBroadcast(context, 2000, alarmIntent, PendingIntent.FLAG_CANCEL_CURRENT)
                if (!enabled) {
                    // initialize only if the reminder is enabled by the user
                    am.cancel(alarmManagerIntent)
                } else {
                    val range = TimeRange.THIS_WEEK.getRange(0)
                    // 13 hours after the start of the week, plus a minute
                    var startTime = range[0] + (3600 * 13) + 60
                    // Example: this week's start is Monday 00:00, so the target is Monday 13:01.
                    // If weekStart is at or before this week's start, the target jumps to the
                    // following Monday 13:01.
                    if ((weekStart > 0) && (range[0] >= weekStart))
                        startTime += (3600 * 24 * 7)
                    // A target that is already in the past moves one more week ahead. This cannot
                    // happen after the previous jump, because that jump already lands in the
                    // future.
                    if ((startTime * 1000) < Date().time)
                        startTime += (3600 * 24 * 7)    //next week
                    WorkLifeUtils
                        .formatString("setWeeklySummaryReminder: %s",
                            WorkLifeUtils
                                .formatDttmShortMs(startTime * 1000, true))
                    // A single Doze-tolerant alarm, like the daily one; it does not repeat by
                    // itself.
                    am.setAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, startTime * 1000, alarmManagerIntent)
                }
            } catch (ex: java.lang.Exception) {
                ErrorLogger.reportWithPrefix(ex, "setWeeklySummaryReminder: ", WorkLifeUtils, "WLBalance.NotifJob")
            }
        }
    }

    /**
     * Binds here so the connection is usually ready by the time work arrives. Any work that
     * arrives earlier waits for it in onHandleWork.
     */
    override fun onCreate() {
        super.onCreate()
        try {
            // Only the act id is reset. The other pending fields keep their initial zero/false
            // values from construction.
            pendingActId = 0
            val serviceIntent = Intent(this.applicationContext, LBService::class.java)
            // Binding uses the application context's intent but binds from this service.
            // BIND_AUTO_CREATE starts LBService if it is not running, and the result arrives later
            // through serviceConnection.
            bindService(serviceIntent, serviceConnection!!, BIND_AUTO_CREATE)
        } catch (ex: Exception) {
            ErrorLogger.reportWithPrefix(ex, "onCreate: ", WorkLifeUtils, "WLBalance.NotifJob")
        }
    }

    /**
     * Releases the binding and drops the callback stubs and the connection, so the service no
     * longer holds references that reach this job.
     */
    override fun onDestroy() {
        try {
            // The null check lets a second call skip unbinding once serviceConnection has already
            // been cleared below.
            if (serviceConnection!=null)
            unbindService(serviceConnection!!)
            actListener = null
            todosListener = null
            lifewheelListener = null
            serviceConnection = null
        } catch (ex: Exception) {
            ErrorLogger.report(ex, WorkLifeUtils, "WLBalance.NotifJob")
        }
        super.onDestroy()
    }

    /**
     * Each id extra defaults to 0, which means no request. Several requests in one intent are
     * handled independently, apart from the act-timeout/refresh pair.
     */
    override fun onHandleWork(intent: Intent) {
        val refresh = intent.getBooleanExtra("Refresh_In_Background", false)
        val timeoutPendActId = intent.getIntExtra("Act_Timeout_ID", 0)
        val requestTodosId = intent.getIntExtra("Todos_ID", 0)
        val requestLifewheelId = intent.getIntExtra("Lifewheel_ID", 0)
        val requestWeeklyLifewheelId = intent.getIntExtra("WeeklyLifewheel_ID", 0)
        // Runs on the job's own thread: it waits for the binding that onCreate asked for.
        bound.await(10, TimeUnit.SECONDS)
        // The result of await is ignored. After a 10 s timeout lbService is still null, so the
        // request falls into the pending fields and waits for a later onServiceConnected. Refresh
        // is only looked at when the intent carries no act timeout id.
        if ((timeoutPendActId > 0) && (lbService!=null)) timeoutPendingAct(timeoutPendActId)
        else if (timeoutPendActId > 0) pendingActId = timeoutPendActId
        else if ((refresh) && (lbService != null)) runPendingRefresh()
        else if (refresh) pendingRefresh = true
        if ((requestTodosId > 0) && (lbService != null)) requestTodos(requestTodosId)
        else if (requestTodosId > 0) pendingTodosId = requestTodosId
        if ((requestLifewheelId > 0) && (lbService != null))
            requestLifewheel(requestLifewheelId)
        else if (requestLifewheelId > 0) pendingLifewheelId = requestLifewheelId
        if ((requestWeeklyLifewheelId > 0) && (lbService != null))
            requestWeeklyLifewheel(requestWeeklyLifewheelId)
        else if (requestWeeklyLifewheelId > 0) pendingWeeklyLifewheelId = requestWeeklyLifewheelId
    }

    /**
     * Passed to finishAct and called back by LBService after the act ends. Cleared in onDestroy,
     * after which timeoutPendingAct hands the service a null callback.
     */
    var actListener: ActCallback? =
            object : ActCallback.Stub() {
                // An empty label produces no notification and no activity restart. userId is passed
                // on both as the notification's user id and as the User_Account_ID extra.
                override fun onActFinished(label: String, xp: Float, userId: Int) {
                    if (label.isNotEmpty()) {
                        notifyActTimeout(label, userId)
                        try {
                            if (ActsActivity.isStarted) {
                                val activity =
                                    Intent(applicationContext, ActsActivity::class.java)
                                activity.putExtra("User_Account_ID", userId)
                                // A service context has no task of its own, so NEW_TASK is
                                // required. CLEAR_TOP removes the screens above an existing
                                // ActsActivity so it comes to the front with the new extra.
                                activity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or
                                        Intent.FLAG_ACTIVITY_NEW_TASK)
                                startActivity(activity)
                            }
                        } catch (ex: Exception) {
                            ErrorLogger.report(ex, WorkLifeUtils, "WLBalance.NotifJob")
                        }
                    }
                }

            }

    /**
     * The callback LBService uses to return the note for requestTodos. The note may be null, and
     * both builders accept that.
     */
    var todosListener: TodoCallback? =
            object : TodoCallback.Stub() {
                override fun onTodoNoteLoaded(note: WrapUp?) {
                    val sleepMode: Boolean = BalancePeriod.SLEEP.isActiveNow()
                    if (sleepMode)
                        sendTodosNotification(note)
                    else
                        sendWrapupNotification(note)
                }

            }

    /**
     * Shared by requestLifewheel and requestWeeklyLifewheel. Which notification appears depends on
     * whether the REFLECTION period is active when the wheel loads, not on which request was made.
     */
    var lifewheelListener: ReflectionCallback? =
            object : ReflectionCallback.Stub() {
                override fun onTrackedAreasLoaded(wheel: LifeWheel) {
                    val weeklyMode: Boolean = BalancePeriod.REFLECTION.isActiveNow()
                    if (weeklyMode)
                        sendReflectionNotification(wheel)
                    else
                        sendWeeklySummaryNotification(wheel)
                }

            }

    /**
     * Clears the flag first so a replay does not run twice. If lbService is null, the !! throws,
     * the error is reported, and the flag stays cleared.
     */
    fun runPendingRefresh() {
        try {
            pendingRefresh = false
            val service = lbService!!
            // launch returns at once, and the recovery runs on an IO thread whose lifetime is not
            // tied to onHandleWork or to this job.
            MainScope().launch(Dispatchers.IO) { refreshPending(service) }
        } catch (ex: Exception) {
            ErrorLogger.report(ex, WorkLifeUtils, "WLBalance.NotifJob")
        }

    }

    /** Brings back the state a reboot or reinstall loses: the running act's tracker and the reminders. */
    private fun refreshPending(service: LBService) {
        service.store?.recoverAppState()
    }

    /**
     * Every notification posted through here uses a fixed id, so a newer one on the same id
     * replaces the older one instead of stacking.
     */
    fun sendActNotification(userId: Int,
                            title: String,
                            msg: String,
                            color: Int,
                            notificationId: Int,
                            channelId: String) {
        try {
            val manager = getNotificationManager(channelId, title)
            // A null builder, which means buildActNotification failed, makes the !! throw, and the
            // catch below reports it. Nothing is posted in that case.
            val b = buildActNotification(this, userId, title, channelId)!!
            b.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))
            b.setAutoCancel(true)
            b.setContentText(msg)
            // The LED blinks in the given color, 500 ms on and 500 ms off, on devices that support
            // it.
            b.setLights(color, 500, 500)
            b.setColor(color)
            b.setDefaults(Notification.DEFAULT_VIBRATE or Notification.DEFAULT_SOUND)
            manager.notify(notificationId, b.build())
        } catch (ex: Exception) {
            ErrorLogger.report(ex, WorkLifeUtils, "WLBalance.NotifJob")
        }
    }

    /**
     * Stops the act tracking service and then posts the act-timeout notification on channel
     * act_timeout_notification with id 1001.
     */
    fun notifyActTimeout(aName: String, userId: Int) {
        try {
            val context = applicationContext
            // Has its own try so that a failure to stop the tracking service is only logged and
            // the notification is still posted.
            try {
                //stopping PA foreground service too
                context.stopService(Intent(context, PendActTrackService::class.java))
            } catch (exS: Exception) {
                WorkLifeUtils.logError("WLBalance.PAFg", exS.message.toString())
            }

            val color = getColor(R.color.colorAccent)
            val msg = getString(R.string.msg_act_timeout)
            val title = getString(R.string.title_act_timeout, aName)
            val channelId = "act_timeout_notification"
            val notificationId = 1001
            sendActNotification(userId, title, msg, color, notificationId, channelId)
        } catch (ex: Exception) {
            ErrorLogger.report(ex, WorkLifeUtils, "WLBalance.NotifJob")
        }
    }

    /**
     * Clears the parked id before calling the service, so the onServiceConnected replay will not
     * finish the same act again.
     */
    fun timeoutPendingAct(userId: Int) {
        try {
            pendingActId = 0
            // Finishing with status UNKNOWN and actListener makes the service call back
            // onActFinished, which shows the notification.
            lbService!!.finishAct(userId, BalanceDatabase.ActEndState.UNKNOWN.ordinalValue, null, actListener)
        } catch (ex: Exception) {
            ErrorLogger.reportWithPrefix(ex, "timeoutPendAct: ", WorkLifeUtils, "WLBalance.NotifJob")
        }
    }

    /**
     * Returns the system NotificationManager and, on Android O and later, first registers the
     * given channel id with the title as its user-visible name.
     */
    fun getNotificationManager(channelId: String, title: String): NotificationManager {
        val manager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Creating a channel that already exists does not change its importance, so
            // IMPORTANCE_DEFAULT only counts the first time the channel id is registered.
            val channel = NotificationChannel(channelId, title, NotificationManager.IMPORTANCE_DEFAULT)
            channel.description = getString(R.string.app_name)
            channel.enableLights(true)
            channel.lockscreenVisibility = Notification.VISIBILITY_PUBLIC
            manager.createNotificationChannel(channel)
        }
        return manager
    }

    /**
     * Builds the morning list notification. It uses the note's items when there are any, and
     * otherwise a default list that changes on weekend days.
     */
    fun sendTodosNotification(wrNote: WrapUp?) {
        try {
            val color = getColor(R.color.colorPrimary)
            val title = getString(R.string.app_name)
            val wDayId = WorkLifeUtils.getDayOfWeekIndex(WorkLifeUtils.todayStart().time / 1000)
            // weekend day indices
            val weekend = listOf(7, 1).contains(wDayId)
            // getItems(true) is an LBService-side query; a null note or a note with no items
            // leaves the default list in place.
            val todos = wrNote?.getItems(true)
            var todoList = if (weekend) listOf(R.string.lbl_act_sleep_record, R.string.lbl_act_weekend_self, R.string.lbl_act_weekend_others).map { getString(it) }
            else listOf(R.string.lbl_act_sleep_record, R.string.lbl_act_create_todos).map { getString(it) }

            // Example: a note with three items replaces the defaults, giving lines "\t1. …" to
            // "\t3. …" and a summary that counts 3 in the plural unit.
            if (!todos.isNullOrEmpty())
                todoList = todos.map { it.note }
            val todoDetails = ArrayList<String>()
            todoList.forEachIndexed { index, it ->
                todoDetails.add("\t" + (index+1) + ". " + it)
            }
            val bmDrawable = ContextCompat.getDrawable(applicationContext, R.drawable.ic_push_pin)
            val bm = WorkLifeUtils.drawableToBitmap(bmDrawable!!)
            // On weekends the title is a fixed weekend message, otherwise it is the SLEEP period's
            // own message.
            val txtTitle = if (weekend) getString(R.string.msg_detailed_sleep_pattern_weekend) else BalancePeriod.SLEEP.getMessage(this)
            // The weekend-only text is used only when there are no real items. If items exist, the
            // counted summary is shown even on weekends.
            val txtTodos = if (weekend && todos.isNullOrEmpty())
                getString(R.string.msg_detailed_todo_weekend)
            else
                getString(R.string.msg_detailed_todo, todoList.size, getString(if (todoList.size==1) R.string.unit_task else R.string.unit_tasks))
            val bigtext = NotificationCompat.InboxStyle()
            bigtext.addLine(txtTodos)
            todoDetails.forEach {
                bigtext.addLine(it)
            }

            val channelId = "reward_open_time_notification"
            // An exception here is only logged and yields null, and the !! after the block turns
            // that into an exception for the outer catch.
            val mBuilder = try {
                val iMail = Intent(this, WelcomeActivity::class.java)
                // The SLEEP period's position is the request code, so this PendingIntent is kept
                // apart from the wrap-up and reflection ones.
                val piMail =
                    PendingIntent.getActivities(this,
                        BalancePeriod.SLEEP.position,
                        arrayOf(iMail),
                        PendingIntent.FLAG_UPDATE_CURRENT)
                val builder = NotificationCompat.Builder(this, channelId)
                builder.setAutoCancel(true)
                builder.setSmallIcon(R.drawable.ic_timer)
                builder.setContentIntent(piMail)
                builder
            } catch (ex: Exception) {
                WorkLifeUtils.logError("WLBalance.NotifJob", ex.message.toString())
                null
            }!!
            // Overrides the ic_timer small icon set inside the builder block.
            mBuilder.setSmallIcon(R.drawable.ic_balance_simple)
            mBuilder.setContentTitle(txtTitle)
            mBuilder.setContentText(txtTodos)
            mBuilder.color = color
            mBuilder.setLights(color, 500, 500)
            mBuilder.setDefaults(Notification.DEFAULT_VIBRATE or Notification.DEFAULT_SOUND)
            mBuilder.setLargeIcon(bm)
            mBuilder.setStyle(bigtext)

            val openTodoNotification = mBuilder.build()
            val notificationId = 1002
            val manager = getNotificationManager(channelId, title)
            manager.notify(notificationId, openTodoNotification)
            // The logged count is the number of real note items, not the size of the default list,
            // so it is 0 when the defaults were shown.
            logNotificationEvent("wlb_notif_morning", todos?.size ?: 0)
        } catch (ex: Exception) {
            ErrorLogger.reportWithPrefix(ex, "sendTodoNotification: ", WorkLifeUtils, "WLBalance.NotifJob")
        }
    }

    /**
     * Builds the evening wrap-up: the share of the note's items marked done, plus a fixed closing
     * line.
     */
    fun sendWrapupNotification(wrNote: WrapUp?) {
        try {
            val color = getColor(R.color.colorPrimary)
            val title = getString(R.string.app_name)
            val todos = wrNote?.getItems(true)
            val bm = BitmapFactory.decodeResource(resources, R.drawable.twilight)
            val txtTitle = BalancePeriod.WRAPUP.getMessage(this)
            val doneCnt = (todos?.count { it.done } ?: 0)
            val todosCnt = (todos?.count() ?: 0)
            // Example: 2 of 5 done gives 40.0 percent, 2, 5 and the plural unit. With no items the
            // percentage is 0 instead of a division by zero.
            val txtTodos = getString(R.string.msg_wrapup_progress,
                  if (todosCnt==0) 0f else (100f * doneCnt / todosCnt),
                  doneCnt,
                  todosCnt,
                  getString(if (todosCnt==1) R.string.unit_task else R.string.unit_tasks))
            val todoDetails = listOf(txtTodos,
                getString(R.string.msg_wrapup_progress_sum))
            val bigtext = NotificationCompat.InboxStyle()
            todoDetails.forEach {
                bigtext.addLine(it)
            }

            val channelId = "reward_open_time_notification"
            // The WRAPUP period's position gives this content intent its own request code.
            val mBuilder = try {
                val iMail = Intent(this, WelcomeActivity::class.java)
                val piMail =
                    PendingIntent.getActivities(this,
                        BalancePeriod.WRAPUP.position,
                        arrayOf(iMail),
                        PendingIntent.FLAG_UPDATE_CURRENT)
                val builder = NotificationCompat.Builder(this, channelId)
                builder.setAutoCancel(true)
                builder.setSmallIcon(R.drawable.ic_timer)
                builder.setContentIntent(piMail)
                builder
            } catch (ex: Exception) {
                WorkLifeUtils.logError("WLBalance.NotifJob", ex.message.toString())
                null
            }!!
            mBuilder.setSmallIcon(R.drawable.ic_balance_simple)
            mBuilder.setContentTitle(txtTitle)
            mBuilder.setContentText(txtTodos)
            mBuilder.color = color
            mBuilder.setLights(color, 500, 500)
            mBuilder.setDefaults(Notification.DEFAULT_VIBRATE or Notification.DEFAULT_SOUND)
            mBuilder.setLargeIcon(bm)
            mBuilder.setStyle(bigtext)

            val openTodoNotification = mBuilder.build()
            val notificationId = 1002
            val manager = getNotificationManager(channelId, title)
            manager.notify(notificationId, openTodoNotification)
            logNotificationEvent("wlb_notif_wrapup", todos?.size ?: 0)
        } catch (ex: Exception) {
            ErrorLogger.reportWithPrefix(ex, "sendWrapupNotification: ", WorkLifeUtils, "WLBalance.NotifJob")
        }
    }

    /**
     * Loads the tracked areas for today's range into lifewheelListener. The parked id is cleared
     * even if lbService is null, and in that case nothing is requested.
     */
    fun requestLifewheel(lifewheelId: Int) {
        try {
            pendingLifewheelId = 0
            val fromTo = TimeRange.TODAY.getRange(0)
            lbService?.loadTrackedAreas(lifewheelId, fromTo[0], fromTo[1], lifewheelListener)
        } catch (ex: Exception) {
            ErrorLogger.reportWithPrefix(ex, "requestLifewheel: ", WorkLifeUtils, "WLBalance.NotifJob")
        }
    }

    /**
     * Asks LBService for the note with this id and clears the parked id first. With a null
     * lbService nothing is requested.
     */
    fun requestTodos(todosId: Int) {
        try {
            pendingTodosId = 0
            lbService?.getTodoNote(todosId, todosListener)
        } catch (ex: Exception) {
            ErrorLogger.reportWithPrefix(ex, "requestTodos: ", WorkLifeUtils, "WLBalance.NotifJob")
        }
    }

    /**
     * Same as requestLifewheel but over the previous week's range, answered through the same
     * listener.
     */
    fun requestWeeklyLifewheel(lifewheelId: Int) {
        try {
            pendingWeeklyLifewheelId = 0
            // the previous week
            val fromTo = TimeRange.THIS_WEEK.getRange(-1)
            lbService?.loadTrackedAreas(lifewheelId, fromTo[0], fromTo[1], lifewheelListener)
        } catch (ex: Exception) {
            ErrorLogger.reportWithPrefix(ex, "requestWeeklyLifewheel: ", WorkLifeUtils, "WLBalance.NotifJob")
        }
    }

    /**
     * Logs a Firebase Analytics event named eventId with one integer parameter, wlb_count.
     * Failures are reported and never reach the caller.
     */
    fun logNotificationEvent(eventId: String, itemCount: Int) {
        try {
            val bundle = Bundle()
            bundle.putInt("wlb_count", itemCount)
            FirebaseAnalytics.getInstance(this).logEvent(eventId, bundle)
        } catch (e: Exception) {
            ErrorLogger.reportWithPrefix(e, ": ", WorkLifeUtils, "WLBalance.NotifJob")
        }
    }

    /**
     * Shows the week's overall score and a suggestion line; tapping it opens WelcomeActivity with
     * Next_Activity_ID 2.
     */
    fun sendWeeklySummaryNotification(all: LifeWheel) {
        try {
            val activity = this@NotificationJob
            val color = activity.getColor(R.color.colorPrimary)
            val title = getString(R.string.app_name)
            val openAPL = Intent(activity, WelcomeActivity::class.java)
            openAPL.putExtra("Next_Activity_ID", 2)
            // Uses request code 1004 with FLAG_UPDATE_CURRENT, so repeated weekly notifications
            // share one PendingIntent whose extras are refreshed each time.
            val piMail =
                PendingIntent.getActivities(activity, 1004, arrayOf(openAPL), PendingIntent.FLAG_UPDATE_CURRENT)

            val bm = WorkLifeUtils.drawableToBitmap(ContextCompat.getDrawable(applicationContext, R.drawable.ic_balance)!!)
            // The score goes into the message, and the same value is logged as the event's
            // wlb_count.
            val overall = all.computeScore()
            val txtTitle = getString(R.string.title_weekly_notification)
            val txtTodos = getString(R.string.msg_weekly_progress, overall)
            val todoDetails = listOf(txtTodos, getString(R.string.msg_weekly_suggestions))
            val bigtext = NotificationCompat.InboxStyle()
            todoDetails.forEach {
                bigtext.addLine(it)
            }

            val channelId = "reward_open_time_notification"
            val mBuilder = NotificationCompat.Builder(activity,
                    channelId)
            mBuilder.setAutoCancel(true)

            mBuilder.setSmallIcon(R.drawable.ic_balance_simple)
            mBuilder.setContentIntent(piMail)
            mBuilder.setContentTitle(txtTitle)
            mBuilder.setContentText(txtTodos)
            mBuilder.color = color
            mBuilder.setLights(color, 500, 500)
            mBuilder.setDefaults(Notification.DEFAULT_VIBRATE or Notification.DEFAULT_SOUND)
            mBuilder.setLargeIcon(bm)
            mBuilder.setStyle(bigtext)

            val openWeeklyNotification = mBuilder.build()
            val notificationId = 1002
            val manager = getNotificationManager(channelId, title)
            manager.notify(notificationId, openWeeklyNotification)
            logNotificationEvent("wlb_notif_weekly", overall)
        } catch (ex: Exception) {
            ErrorLogger.report(ex, WorkLifeUtils, "WLBalance.NotifJob")
        }
    }

    /**
     * Shows the daily reflection: the wheel's score, then numbered suggestions built from the
     * areas the wheel reports as low or partial, with the sleep activity left out of both lists.
     */
    fun sendReflectionNotification(all: LifeWheel) {
        try {
            val color = getColor(R.color.colorPrimary)
            val title = getString(R.string.app_name)
            val overall = all.computeScore()
            val summary = getString(R.string.msg_reflect_progress, overall)
            val activitySleep = ActivityKind.REST_SLEEP.getName(this)
            // Titles are compared with the localized sleep activity name, so filtering works on
            // display strings, not area ids.
            val areasLow = all.getLowAreaTitles(this, 0).filter { it!=activitySleep }
            val areasMid = all.getPartialAreaTitles(this, 0).filter { it!=activitySleep }
            // If fewer areas are partial than the wheel has in total, the list is review, then one
            // prompt to complete low areas, then one to start partial areas; either prompt is
            // dropped (null) when its list is empty. Otherwise the list is recall, credit and
            // review. With two or more names, two are chosen at random and joined with the
            // localized "or". Example: low [A, B, C] might give "C or A".
            val suggestions =
                ArrayList(
                    if (areasMid.size < all.getAreaCount())
                        listOf(getString(R.string.msg_reflect_act_review),
                                if (areasLow.any())
                                    getString(R.string.msg_reflect_act_quest_complete,
                                        if (areasLow.count()==1)
                                            areasLow[0]
                                        else areasLow.shuffled().subList(0, 2).joinToString(
                                            getString(R.string.connector_or)))
                                else null,
                                if (areasMid.any())
                                    getString(R.string.msg_reflect_act_quest_start,
                                        if (areasMid.count()==1)
                                            areasMid[0]
                                        else areasMid.shuffled().subList(0, 2).joinToString(
                                            getString(R.string.connector_or)))
                                else null)
                    else
                        listOf(getString(R.string.msg_reflect_act_recall),
                                getString(R.string.msg_reflect_act_credit),
                                getString(R.string.msg_reflect_act_review))
                ).filterNotNull()

            val bmDrawable = ContextCompat.getDrawable(applicationContext, R.drawable.ic_moon_bird)
            val bm = WorkLifeUtils.drawableToBitmap(bmDrawable!!)
            val txtTitle = BalancePeriod.REFLECTION.getMessage(this)
            val bigtext = NotificationCompat.InboxStyle()
            bigtext.addLine(summary)
            suggestions.forEachIndexed { index, it -> bigtext.addLine("\t" + (index+1) + ". " + it) }

            val channelId = "reward_open_time_notification"
            val mBuilder = try {
                val iMail = Intent(this, WelcomeActivity::class.java)
                val piMail =
                    PendingIntent.getActivities(this,
                        BalancePeriod.REFLECTION.position,
                        arrayOf(iMail),
                        PendingIntent.FLAG_UPDATE_CURRENT)
                val builder = NotificationCompat.Builder(this, channelId)
                builder.setAutoCancel(true)
                builder.setSmallIcon(R.drawable.ic_timer)
                builder.setContentIntent(piMail)
                builder
            } catch (ex: Exception) {
                WorkLifeUtils.logError("WLBalance.NotifJob", ex.message.toString())
                null
            }!!
            // Replaces the ic_timer icon from the builder block; the summary line is also the
            // collapsed content text.
            mBuilder.setSmallIcon(R.drawable.ic_balance_simple)
            mBuilder.setContentTitle(txtTitle)
            mBuilder.setContentText(summary)
            mBuilder.color = color
            mBuilder.setLights(color, 500, 500)
            mBuilder.setDefaults(Notification.DEFAULT_VIBRATE or Notification.DEFAULT_SOUND)
            mBuilder.setLargeIcon(bm)
            mBuilder.setStyle(bigtext)

            val openTodoNotification = mBuilder.build()
            // Same shared id 1002 as the other period notifications, so this replaces the weekly
            // summary or any other one still on screen.
            val notificationId = 1002
            val manager = getNotificationManager(channelId, title)
            manager.notify(notificationId, openTodoNotification)
            logNotificationEvent("wlb_notif_reflect", overall)
        } catch (ex: Exception) {
            ErrorLogger.reportWithPrefix(ex, "sendReflectionNotification: ", WorkLifeUtils, "WLBalance.NotifJob")
        }
    }
}
