/*
 * Asks through the service's store whether a habit needs action and reports the result to the
 * optional reflection callback.
 */
package unnamed

import com.beltevan.worklifebalance.service.LBService
import java.lang.ref.WeakReference

object RequireHabitContinuation {
    internal suspend fun requireHabitAction(
        svc: LBService,
        reflect: ReflectionCallback?,
        habitId: Int,
    ) {
        try {
            // With no store, this returns silently and the callback gets nothing, not false.
            val store: BalanceDatabase = svc.store?.let { WeakReference(it) }?.get() ?: return
            val isActive = ActiveHabitChecker.isActive(store, habitId)
            // False also covers a missing row or a failed query.
            reflect?.onHabitActionRequired(isActive)
        } catch (e: java.lang.Exception) {
            ErrorLogger.logException(e, "requireHabitAction: ", WorkLifeUtils, "WLBalance.LBService")
        }
    }
}
