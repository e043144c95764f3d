/*
 * Every callback has an empty default, so a screen implements only the pick events it handles;
 * acts arrive with the view that was tapped.
 */
package unnamed

import android.view.View

/**
 * A screen where acts are picked: to start one, to log a past one, or to learn why one is locked.
 */
interface ActPickListener {
    fun onActSelected(v: View, act: Act) {}
    fun onLockedActSelected(v: View, act: Act) {}
    fun onPastActRequested(act: Act) {}
    /** A past act was entered: its duration in seconds and the day it was done. */
    fun onPastActEntered(actId: Int, areaId: Int, duration: Int, startTime: Long, price: Int) {}
    fun onSyncMessage(message: String) {}
}
