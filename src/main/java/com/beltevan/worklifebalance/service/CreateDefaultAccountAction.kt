/*
 * Creates the initial account and seeds its key-value data in one transaction. The account row
 * goes in through a prepared insert, then a chain of insertKeyVal calls follows. The account is
 * reloaded and committed only when every checked insert succeeds. Null name, label or email are
 * stored as empty strings.
 */
package com.beltevan.worklifebalance.service

import unnamed.BalanceDatabase
import unnamed.UserAccount
import unnamed.TimeRange
import unnamed.WorkLifeUtils
import java.util.Date

class CreateDefaultAccountAction(private val db: BalanceDatabase, private val name: String?, private val label: String?, private val email: String?) {

    operator fun invoke(): UserAccount? {
        var acc: UserAccount? = null
        try {
            db.database!!.beginTransaction()
            val currentTime = Date().time / 1000
            val range = TimeRange.TODAY.getRange(0)
            // Values bind by position; the first is fixed at 1, the same id later passed to every
            // insertKeyVal and loadAccountById.
            db.insertAccountStatement.bindLong(1, 1L)
            db.insertAccountStatement.bindString(2, label ?: "")
            db.insertAccountStatement.bindString(3, name ?: "")
            db.insertAccountStatement.bindString(4, email ?: "")
            db.insertAccountStatement.bindLong(5, currentTime)
            // Any failed insert skips the rest, leaves acc null and commits nothing.
            if (db.insertAccountStatement.executeInsert() >= 0 && db.insertKeyVal(1L, "UData_XP", "0.0", currentTime) > 0) {
                // Seeds zero unsynced XP, 5 gemstones and -1 in each pending-activity slot, all
                // with -1 as the time argument.
                if (db.insertKeyVal(1L, "UData_Unsync_XP", "0.0", -1L) > 0
                        && db.insertKeyVal(1L, "UData_Gemstones", "5", -1L) > 0
                        && db.insertKeyVal(1L, "PendAct_ActId", "-1", -1L) > 0
                        && db.insertKeyVal(1L, "PendAct_StartDttm", "-1", -1L) > 0
                        && db.insertKeyVal(1L, "PendAct_PauseDttm", "-1", -1L) > 0
                        && db.insertKeyVal(1L, "PendAct_TotalPause", "-1", -1L) > 0) {
                    // These inserts are unchecked, so a failure here does not block the commit;
                    // each starts at "0" stamped with today's range start.
                    for (key in BalanceDatabase.DATA_KEYS) {
                        db.insertKeyVal(1L, key, "0", range[0])
                    }
                    acc = db.loadAccountById(1)
                    db.database!!.setTransactionSuccessful()
                }
            }
        } catch (e: Exception) {
            WorkLifeUtils.logError("WLBalance.DB", "createDefaultAccount: " + e.message)
            // The finally block still runs, ending the transaction without marking it successful.
            return null
        } finally {
            db.database!!.endTransaction()
        }
        return acc
    }
}
