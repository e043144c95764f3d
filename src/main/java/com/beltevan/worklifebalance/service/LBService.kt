/*
 * Exposes the local store to bound clients in the same process as a set of asynchronous calls. A
 * client binds, gets the service through LocalBinder and calls a method with a callback. The
 * method starts a main-thread coroutine, reads store, runs the database call on the IO dispatcher
 * and then calls back on the main thread. The shared state is store, set in onCreate and cleared
 * in onDestroy, and the companion flag serviceRunning that tracks it. Exceptions from the database
 * call or from unpacking its result are logged and swallowed, so a callback runs only after a
 * successful call.
 */
package com.beltevan.worklifebalance.service

import android.app.Service
import android.content.Intent
import android.os.Binder
import android.os.IBinder
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import unnamed.ActCallback
import unnamed.WorkLifeUtils as AppLogger
import unnamed.TimeRange
import unnamed.DefaultAccountCallback
import com.google.firebase.crashlytics.FirebaseCrashlytics
import unnamed.ErrorLogger as ExceptionLogger
import unnamed.HabitCallback
import unnamed.BalanceDatabase
import unnamed.Habit
import unnamed.IDesignedActsCallback
import unnamed.PendingAction
import unnamed.ReflectionCallback
import unnamed.TodoCallback
import java.lang.ref.WeakReference

/**
 * Bound service around BalanceDatabase. Each public method runs one database call on the IO
 * dispatcher and hands the result to its callback on the main thread. If no store is available,
 * the call is dropped and no callback fires.
 */
class LBService : Service() {
    /**
     * Lets a client in the same process cast the IBinder from onBind to this type and call the
     * service's methods directly on the instance.
     */
    inner class LocalBinder : Binder() {
        fun getService(): LBService = this@LBService
    }
    /**
     * Null if BalanceDatabase construction threw in onCreate, and again after onDestroy. Every
     * method reads it once at launch time.
     */
    internal var store: BalanceDatabase? = null
    /**
     * One binder per service, so every bind gets the same object back from onBind whatever the
     * intent.
     */
    private val binder = LocalBinder()
    /** The scope of the jobs the extension functions in package unnamed launch. */
    internal val scope = MainScope()

    override fun onBind(intent: Intent): IBinder {
        return binder
    }

    /**
     * Runs before any client can bind, so store is in place before the first method call, unless
     * construction fails.
     */
    override fun onCreate() {
        super.onCreate()
        try {
            store = BalanceDatabase(applicationContext)
            // Set only after the database was built, so a true flag means store was non-null at
            // creation; if construction throws, the flag stays unchanged and every call below
            // becomes a silent no-op.
            serviceRunning = true
        } catch (e: Exception) {
            ExceptionLogger.logException(e, AppLogger, TAG)
        }
    }

    /**
     * Clearing store stops new jobs from starting, but a job that already captured the database in
     * its local val finishes its call.
     */
    override fun onDestroy() {
        try {
            store = null
            serviceRunning = false
        } catch (e: Exception) {
            FirebaseCrashlytics.getInstance().recordException(e)
            AppLogger.logError(TAG, e.message.toString())
        } finally {
            // In finally so the service lifecycle completes even if logging the exception throws.
            super.onDestroy()
        }
    }

    fun activateHabit(
        habit: Habit, count: Int, useGemstones: Boolean, callback: HabitCallback?,
    ) {
        // This pattern repeats in every asynchronous method: read store once on the main thread,
        // end the job with no callback if it is null, run the query inside withContext on IO, then
        // resume on the main thread for the callback. withContext rethrows IO-side exceptions
        // here, so the catch below covers the query as well as the callback.
        MainScope().launch {
            try {
                val weakReference = store?.let { WeakReference(it) }
                val database = weakReference?.get() ?: return@launch
                val result = withContext(Dispatchers.IO) {
                    database.activateHabit(habit, count, useGemstones)
                }
                // Indexes the result positionally; a result with fewer than two elements throws
                // IndexOutOfBoundsException, which is logged and the callback is skipped.
                callback?.onHabitActivated(result[0], result[1])
            } catch (e: Exception) {
                ExceptionLogger.logError(e, "activateHabit: ", AppLogger, TAG)
            }
        }
    }

    fun createDefaultAccount(
        deviceId: String?, deviceName: String?,
        deviceToken: String?,
        callback: DefaultAccountCallback?,
    ) {
        MainScope().launch {
            try {
                val weakReference = store?.let { WeakReference(it) }
                val database = weakReference?.get() ?: return@launch
                val account = withContext(Dispatchers.IO) {
                    // the device id is not forwarded; the account is created without one
                    database.createDefaultAccount(
                        deviceId = null,
                        deviceName = deviceName, deviceToken = deviceToken
                    )
                }
                // A null callback does not stop the account from being created; the result is
                // simply dropped.
                callback?.onAccountCreated(account)
            } catch (e: Exception) {
                ExceptionLogger.logError(e, "createDefaultAccount: ", AppLogger, TAG)
            }
        }
    }

    fun endHabit(habit: Habit, callback: HabitCallback?) {
        MainScope().launch {
            try {
                val weakReference = store?.let { WeakReference(it) }
                val database = weakReference?.get() ?: return@launch
                // The database call runs even when callback is null, so ending the habit does not
                // depend on anyone listening.
                val ended = withContext(Dispatchers.IO) { database.endHabit(habit) }
                callback?.onHabitEnded(ended)
            } catch (e: Exception) {
                ExceptionLogger.logError(e, "endHabit: ", AppLogger, TAG)
            }
        }
    }

    fun finishAct(
        accountId: Int, endState: Int,
        act: PendingAction?, callback: ActCallback?,
    ) {
        MainScope().launch {
            try {
                val weakReference = store?.let { WeakReference(it) }
                val database = weakReference?.get() ?: return@launch
                val list = withContext(Dispatchers.IO) { database.finishAct(accountId, endState, act) }
                // Expects exactly a String, a Float and an Int in that order; any other runtime
                // type, for example a Double in slot 1, throws ClassCastException, which is caught
                // and logged with no callback.
                callback?.onActFinished(list[0] as String, list[1] as Float, list[2] as Int)
            } catch (e: Exception) {
                ExceptionLogger.logError(e, "finishAct: ", AppLogger, TAG)
            }
        }
    }

    fun getHabit(accountId: Int, habitId: Int, callback: HabitCallback?) {
        MainScope().launch {
            try {
                val weakReference = store?.let { WeakReference(it) }
                val database = weakReference?.get() ?: return@launch
                val habit = withContext(Dispatchers.IO) { database.getHabit(accountId, habitId) }
                // A null habit from the store is passed through to the callback unchanged.
                callback?.onHabitLoaded(habit)
            } catch (e: Exception) {
                ExceptionLogger.logError(e, "getHabit: ", AppLogger, TAG)
            }
        }
    }

    fun getTodoNote(accountId: Int, callback: TodoCallback?) {
        MainScope().launch {
            try {
                val weakReference = store?.let { WeakReference(it) }
                val database = weakReference?.get() ?: return@launch
                val note = withContext(Dispatchers.IO) { database.getTodoNote(accountId) }
                callback?.onTodoNoteLoaded(note)
            } catch (e: Exception) {
                ExceptionLogger.logError(e, "getTodoNote: ", AppLogger, TAG)
            }
        }
    }

    fun linkAccount(
        accountId: Int, deviceId: String?, deviceName: String?,
        deviceToken: String?, callback: DefaultAccountCallback?,
    ) {
        MainScope().launch {
            try {
                val weakReference = store?.let { WeakReference(it) }
                val database = weakReference?.get() ?: return@launch
                val account = withContext(Dispatchers.IO) {
                    // the device id is not forwarded; the account is linked without one
                    database
                        .linkAccount(
                            accountId = accountId,
                            deviceId = null,
                            deviceName = deviceName,
                            deviceToken = deviceToken
                        )
                }
                callback?.onAccountLinked(account)
            } catch (e: Exception) {
                ExceptionLogger.logError(e, "linkAccount: ", AppLogger, TAG)
            }
        }
    }

    fun loadDailyLifeWheels(
        accountId: Int, from: Long,
        to: Long, callback: ActCallback?,
    ) {
        MainScope().launch {
            try {
                val weakReference = store?.let { WeakReference(it) }
                val database = weakReference?.get() ?: return@launch
                // from and to are handed to the store as they are; nothing here checks their
                // order.
                val wheels = withContext(Dispatchers.IO) {
                    database
                        .loadDailyLifeWheels(
                            accountId = accountId,
                            from = from, to = to
                        )
                }
                callback?.onDailyLifeWheelsLoaded(wheels)
            } catch (e: Exception) {
                ExceptionLogger.logError(e, "loadDailyLifeWheels: ", AppLogger, TAG)
            }
        }
    }

    fun loadDesignedActs(
        accountId: Int,
        areaId: Int,
        userLevel: Int,
        callback: IDesignedActsCallback?,
    ) {
        MainScope().launch {
            try {
                val weakReference = store?.let { WeakReference(it) }
                val database = weakReference?.get() ?: return@launch
                val acts = withContext(Dispatchers.IO) {
                    database.loadDesignedActs(accountId, areaId, userLevel)
                }
                // Called on the main thread, so the callback may touch views directly.
                callback?.onActsUpdated(acts)
            } catch (e: Exception) {
                ExceptionLogger.logError(e, "loadDesignedActs: ", AppLogger, TAG)
            }
        }
    }

    fun loadTrackedActs(
        accountId: Int,
        areaId: Int,
        autoFlag: Int,
        from: Long,
        to: Long,
        callback: ActCallback?,
    ) {
        MainScope().launch {
            try {
                val weakReference = store?.let { WeakReference(it) }
                val database = weakReference?.get() ?: return@launch
                val acts = withContext(Dispatchers.IO) {
                    // The helper receives the captured database rather than reading store again,
                    // so it works on the same instance this job checked for null.
                    loadTrackedActsJob(
                        database, accountId,
                        areaId, autoFlag, from, to
                    )
                }
                callback?.onTrackedActsLoaded(acts)
            } catch (e: Exception) {
                ExceptionLogger.logError(e, "loadTrackedActs: ", AppLogger, TAG)
            }
        }
    }

    fun loadTrackedAreas(
        accountId: Int,
        from: Long,
        to: Long,
        callback: ReflectionCallback?,
    ) {
        MainScope().launch {
            try {
                val weakReference = store?.let { WeakReference(it) }
                val database = weakReference?.get() ?: return@launch
                val areas = withContext(Dispatchers.IO) {
                    database
                        .loadTrackedAreas(accountId = accountId, from = from, to = to)
                }
                callback?.onTrackedAreasLoaded(areas)
            } catch (e: Exception) {
                ExceptionLogger.logError(e, "loadTrackedAreas: ", AppLogger, TAG)
            }
        }
    }

    fun loadUAData(accountId: Int, callback: ReflectionCallback?) {
        // The range is computed on the caller's thread before the launch, so "today" is fixed at
        // call time, not when the query actually runs.
        val range = TimeRange.TODAY.getRange(0)
        MainScope().launch {
            try {
                val weakReference = store?.let { WeakReference(it) }
                val database = weakReference?.get() ?: return@launch
                val data = withContext(Dispatchers.IO) {
                    database
                        .loadUAData(accountId = accountId, range = range)
                }
                callback?.onUADataLoaded(data)
            } catch (e: Exception) {
                ExceptionLogger.logError(e, "loadUAData: ", AppLogger, TAG)
            }
        }
    }
    fun logPastAct(
        accountId: Int, actId: Int, duration: Int, endDttm: Long,
        price: Int, callback: ActCallback?,
    ) {
        MainScope().launch {
            try {
                val weakReference = store?.let { WeakReference(it) }
                val database = weakReference?.get() ?: return@launch
                val list = withContext(Dispatchers.IO) {
                    database.logPastAct(accountId, actId, duration, endDttm, price)
                }
                // Going through Number accepts Int, Long or Double; the second value is truncated
                // toward zero, so 3.9 becomes 3.9f and then 3.
                callback?.onPastActLogged(
                    (list[0] as Number).toFloat(),
                    (list[1] as Number).toFloat().toInt()
                )
            } catch (e: Exception) {
                ExceptionLogger.logError(e, "logPastAct: ", AppLogger, TAG)
            }
        }
    }
    fun startAct(accountId: Int, actId: Int, callback: ActCallback?) {
        MainScope().launch {
            try {
                val weakReference = store?.let { WeakReference(it) }
                val database = weakReference?.get() ?: return@launch
                // Only one value comes back here, so no positional unpacking or casts are
                // involved, unlike finishAct and logPastAct.
                val act = withContext(Dispatchers.IO) { database.startAct(accountId, actId) }
                callback?.onActStarted(act)
            } catch (e: Exception) {
                ExceptionLogger.logError(e, "startAct: ", AppLogger, TAG)
            }
        }
    }

    /**
     * Runs on every bind of a client, off the main thread: after a new install or update it brings
     * back a running act and the reminders.
     */
    fun onClientBound() {
        // Runs synchronously on the caller's thread and is a no-op when store is null.
        store?.checkNewInstall()
    }

    /** Stores a changed display name of the linked account; blocking, so call it off the main thread. */
    fun syncLinkedAccount(accountId: Int, deviceId: String?, name: String?, email: String?) {
        // A null email is stored as an empty string; unlike createDefaultAccount and linkAccount,
        // deviceId is forwarded as given.
        store?.updatePlayerInfo(accountId, deviceId, name, email.orEmpty())
    }

    /**
     * Fire-and-forget: the job starts directly on IO, has no callback, and a null store means
     * nothing happens.
     */
    fun stampStale(accountId: Int, clearStale: Boolean) {
        MainScope().launch(Dispatchers.IO) {
            try {
                val weakReference = store?.let { WeakReference(it) }
                // The store's result, if any, is ignored; only exceptions are reported, through
                // the catch below.
                weakReference?.get()?.stampStale(accountId, clearStale)
            } catch (e: Exception) {
                ExceptionLogger.logError(e, "stampStale: ", AppLogger, TAG)
            }
        }
    }

    companion object {
        private const val TAG = "WLBalance.LBService"
        /**
         * Shared by every instance in the process; it is true only between a successful onCreate
         * and the next onDestroy.
         */
        var serviceRunning = false
    }
}
