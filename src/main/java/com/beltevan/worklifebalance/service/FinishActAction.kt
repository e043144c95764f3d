/*
 * Bundles the ids and pending action into an invokable call to db.finishAct and returns its list.
 */
package com.beltevan.worklifebalance.service

import unnamed.BalanceDatabase
import unnamed.PendingAction

class FinishActAction(private val db: BalanceDatabase, private val actId: Int, private val trackedId: Int, private val pending: PendingAction) {

    operator fun invoke(): List<Any> = db.finishAct(actId, trackedId, pending)
}
