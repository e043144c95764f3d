/*
 * Forwards its arguments unchanged to loadTrackedActs and returns that list of SleepInterval.
 */
package com.beltevan.worklifebalance.service

import unnamed.BalanceDatabase
import unnamed.SleepInterval
fun loadTrackedActsJob(balanceDatabase:BalanceDatabase, curUserId:Int, areaId: Int, autoFlag: Int, from:Long, to:Long): List<SleepInterval>
   = balanceDatabase.loadTrackedActs(curUserId,areaId,autoFlag,from,to)
