package com.beltevan.worklifebalance.service

import unnamed.BalanceDatabase

/**
 * Delegates to db.getHabit, which defines the returned list.
 */
class GetHabitAction(private val db: BalanceDatabase, private val habitId: Int, private val accountId: Int) {

    operator fun invoke(): ArrayList<Any> = db.getHabit(habitId, accountId)
}
