/*
 * Wraps one habit in an invokable action that returns db.endHabit's result.
 */
package com.beltevan.worklifebalance.service

import unnamed.BalanceDatabase
import unnamed.Habit

class EndHabitAction(private val db: BalanceDatabase, private val habit: Habit) {

    operator fun invoke(): Habit? = db.endHabit(habit)
}
