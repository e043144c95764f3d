/*
 * Loads the account with id 1 on the IO dispatcher and passes it to the listener, or logs the
 * error.
 */
package unnamed

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.lang.ref.WeakReference
import com.beltevan.worklifebalance.service.LBService

/**
 * Loads the default user account (id 1) from the DB.
 */
fun LBService.loadDefaultAccount(listener: DefaultAccountCallback?) {
    scope.launch {
        try {
            // With no store, the listener is never called.
            val c = store?.let { WeakReference(it) }?.get() ?: return@launch
            val n = withContext(Dispatchers.IO) {
                c.loadAccountById(1)
            }
            listener?.onAccountLoaded(n)
        }
        catch (e: Exception) {
            WorkLifeUtils.logError("WLBalance.LBService", "loadDefaultAccount: " + e.message)
        }
    }
}
