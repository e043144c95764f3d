/*
 * Records a past activity and applies its rewards in one transaction: it inserts the session, adds
 * the earned XP to two user counters and deducts the price from gemstones. Returns [xp, gemstones]
 * on success and [0, -1] when any step fails.
 */
package com.beltevan.worklifebalance.service

import java.util.Date
import unnamed.BalanceDatabase
import unnamed.WorkLifeUtils

fun logPastActJob(balanceDatabase:BalanceDatabase, curUserId:Int, pastActId: Int, pastDurHrs: Int, pastEndDttm: Long, pastActPrice:Int): List<Float> {

   var xp = 0f
   var gmc = -1f
   // Current time in seconds, stored as the insert time.
   val nowDttm = Date().time / 1000

   try {
      balanceDatabase.database.beginTransaction()
      // Only a full chain commits: a zero result or an exception skips setTransactionSuccessful,
      // so everything rolls back.
      if (balanceDatabase.insertTrackedAct(curUserId, pastActId, pastDurHrs,
          pastEndDttm, nowDttm, BalanceDatabase.ActEndState.PAST.ordinalValue) > 0) {

         val earnedXp = balanceDatabase.toHourFraction(pastDurHrs)
         // The same earned amount goes to both XP counters, so they rise together.
         if (balanceDatabase.incUserDataFloat(curUserId, "UData_XP", earnedXp) > 0) {

            if (balanceDatabase.incUserDataFloat(curUserId, "UData_Unsync_XP", earnedXp) > 0) {

               if (balanceDatabase.incUserDataLong(curUserId, "UData_Gemstones", -pastActPrice.toLong()) > 0) {

                  val gems = balanceDatabase.getUDataByKey(curUserId, "UData_Gemstones")
                  xp = earnedXp
                  gmc = gems.toFloat()
                  balanceDatabase.database.setTransactionSuccessful()
               }
            }
         }
      }
   } catch (e:Exception){
      WorkLifeUtils.logError("WLBalance.DB","logPastAct: " + e.message)
   }
   finally {
      balanceDatabase.database.endTransaction()
   }
   // Runs after the transaction ends, whether it committed or rolled back.
   balanceDatabase.checkLinkedAct(curUserId, pastActId, pastEndDttm)

   return arrayOf(xp, gmc).asList()
}
