/*
 * Every callback defaults to doing nothing and receives the running PendingAction, so a listener
 * overrides only the moments it handles.
 */
package unnamed

/**
 * The moments of a running act: its progress, the target reached, the limit coming close and the
 * limit reached.
 */
interface PendActListener {
    fun onProgress(pendAct: PendingAction) {}
    fun onTargetReached(pendAct: PendingAction) {}
    fun onTimingOut(pendAct: PendingAction) {}
    fun onTimeout(pendAct: PendingAction) {}
}
