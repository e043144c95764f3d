/*
 * The store is read once at construction, so a service without one at that moment gives a null
 * database for good; the two names are fixed strings.
 */
package unnamed

import com.beltevan.worklifebalance.service.LBService

/**
 * What a cloud save of the local data needs: the store it reads from and records the sync in, and
 * the name of the saved game.
 */
class SaveUpdatedUserDataTask(service: LBService) {
    @JvmField
    val database: BalanceDatabase? = service.store
    @JvmField
    val snapshotName = "WLBalance"
    @JvmField
    val tag = "WLBalance.SaveUD"
}
