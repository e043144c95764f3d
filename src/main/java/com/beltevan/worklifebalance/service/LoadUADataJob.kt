/*
 * Forwards the user id, bounds[0] and bounds[1] to loadUAData.
 */
package com.beltevan.worklifebalance.service

import unnamed.BalanceDatabase
fun loadUADataJob(balanceDatabase:BalanceDatabase, curUserId:Int, bounds:Array<Long>) =
      balanceDatabase.loadUAData(curUserId,bounds[0],bounds[1])
