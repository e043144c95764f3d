/*
 * Invokable lookup of one habit, passing accountId before habitId to db.getHabit.
 */
package com.beltevan.worklifebalance.service

import unnamed.BalanceDatabase
import unnamed.Habit

class GetHabitAction(private val db: BalanceDatabase, private val habitId: Int, private val accountId: Int) {

    operator fun invoke(): Habit? = db.getHabit(accountId, habitId)
}
