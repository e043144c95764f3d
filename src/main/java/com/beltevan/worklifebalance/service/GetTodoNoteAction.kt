/*
 * Finds today's to-do text, falling back to yesterday's wrap-up note, or returns null.
 */
package com.beltevan.worklifebalance.service

import unnamed.BalanceDatabase
import unnamed.TimeRange
import unnamed.WorkLifeUtils
import unnamed.WrapUp

class GetTodoNoteAction(private val db: BalanceDatabase, private val accountId: Int) {

    operator fun invoke(): WrapUp? {
        var todo: WrapUp? = null
        try {
            val todayRange = TimeRange.TODAY.getRange(0)
            val res = db.getLastNote(accountId, BalanceDatabase.NoteType.TO_DO.index, todayRange[1])
            // Index 1 holds the note text and index 2 its modified time.
            if (res[1] != null) {
                val modifiedDttm = res[2] as Long? ?: 0L
                // The range is half-open: a note modified exactly at todayRange[1] belongs to
                // tomorrow and is rejected.
                if (modifiedDttm >= todayRange[0] && modifiedDttm < todayRange[1]) {
                    todo = WrapUp(res[1] as String, modifiedDttm, 0, true)
                }
            }
            if (todo == null) { // pick todo from last wrapup note
                todo = db.getLastWrapupNote(accountId, todayRange[0])!!
                if (!todo.isYesterday()) todo = null
            }
        }  catch (e: Exception) {
            WorkLifeUtils.logError("WLBalance.DB", "getTodoNote: " + e.message)
        }
        return todo
    }
}
