/*
 * Starts a pending activity for a user by writing its id, start time and zeroed pause fields as
 * key-values in one transaction, then reads back the resulting pending action. Returns null if any
 * write returns 0 or less or throws, in which case all writes roll back.
 */
package com.beltevan.worklifebalance.service

import java.util.Date
import unnamed.BalanceDatabase
import unnamed.PendingAction
import unnamed.WorkLifeUtils

fun startActJob(balanceDatabase:BalanceDatabase, curUserId:Int, actId: Int) : PendingAction? {

    // One timestamp in seconds serves as the start value and as the update time of every write.
    val nowDttm = Date().time / 1000
    var curPendAct:PendingAction? = null
    try {
        balanceDatabase.database.beginTransaction()
        if (balanceDatabase.updateKeyVal(curUserId.toLong(), "PendAct_ActId", actId.toString(), nowDttm) > 0) {
            if (balanceDatabase.updateKeyVal(curUserId.toLong(), "PendAct_StartDttm", nowDttm.toString(), nowDttm) > 0) {
                if (balanceDatabase.updateKeyVal(curUserId.toLong(), "PendAct_PauseDttm", 0.toString(), nowDttm) > 0) {
                    if (balanceDatabase.updateKeyVal(curUserId.toLong(), "PendAct_TotalPause", 0.toString(), nowDttm) > 0) {
                        curPendAct = balanceDatabase.queryPendAct(curUserId)
                        balanceDatabase.database.setTransactionSuccessful()
                    }
                }
            }
        }
    } catch (e:Exception){
        WorkLifeUtils.logError("WLBalance.DB","startAct: " + e.message)
    }
    finally {
        balanceDatabase.database.endTransaction()
    }

    return curPendAct
}
