package com.beltevan.worklifebalance.service

/**
 * Adds no error handling of its own.
 */
fun loadTrackedActsJob(balanceDatabase:BalanceDatabase, curUserId:Int, journalType: Int, orderTypeValue: Int, from:Long, to:Long): ArrayList<TrackedAct>
   = balanceDatabase.loadTrackedActs(curUserId,journalType,orderTypeValue,from,to)
