/*
 * Gives every result an empty default, so a callback object overrides only the results it expects
 * and silently drops the rest.
 */
package unnamed

/**
 * Results of the tracked-act calls of LBService, delivered on the main thread. Implement only
 * what a screen needs; Stub is the base the screens extend.
 */
interface ActCallback {
    fun onActFinished(name: String, xp: Float, userId: Int) {}
    fun onActStarted(act: PendingAction?) {}
    fun onDailyLifeWheelsLoaded(wheels: List<LifeWheel>) {}
    fun onTrackedActsLoaded(acts: List<SleepInterval>) {}
    fun onPastActLogged(xp: Float, gems: Int) {}
    fun onPendingActionLoaded(act: PendingAction?) {}
    fun onPauseSaved(pausedAt: Long) {}
    fun onResult(act: PendingAction?) {}

    /**
     * An empty abstract base that anonymous callback objects extend instead of implementing the
     * interface.
     */
    abstract class Stub : ActCallback
}
