/*
 * Activates a habit and, when a count is given, charges that many gemstones, inside one database
 * transaction. The returned pair holds a status slot and the requested count. The status starts at
 * -1 and becomes the phase-update result. After a successful deduction it is replaced by the
 * remaining gemstone balance.
 */
package com.beltevan.worklifebalance.service

import unnamed.ActivityState
import unnamed.BalanceDatabase
import unnamed.Habit
import unnamed.WorkLifeUtils

class ActivateHabitAction(private val db: BalanceDatabase, private val habit: Habit?, private val count: Int, private val useGemstones: Boolean) {

    operator fun invoke(): Array<Int> {
        if (useGemstones) {
            val res = db.saveHabit(habit)
            // A habit without a positive id takes the id returned by the save.
            if (habit!!.habitId <= 0 && res > 0) habit.habitId = res.toInt()
        }
        val results = arrayOf(-1, count)
        try {
            db.database!!.beginTransaction()
            habit!!.state = ActivityState.ACTIVE.code
            habit.activeDttm = java.util.Date().time / 1000
            results[0] = db.updateHabitPhase(habit)
            if (results[0] > 0) {
                if (count > 0) {
                    val res = db.incUserDataLong(habit.accountId, "UData_Gemstones", -count.toLong())
                    if (res > 0) {
                        results[0] = db.getUDataByKey(habit.accountId, "UData_Gemstones").toInt()
                    }
                }
                // Commits only when the phase update reported a positive result; otherwise
                // endTransaction rolls back.
                db.database!!.setTransactionSuccessful()
            }
        } catch (e: Exception) {
            WorkLifeUtils.logError("WLBalance.DB", "activateHabit: " + e.message)
        } finally {
            db.database?.endTransaction()
        }
        return results
    }
}
