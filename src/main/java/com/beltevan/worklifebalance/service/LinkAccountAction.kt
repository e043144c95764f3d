/*
 * Links external account details to a stored account and returns the reloaded account. The update
 * runs only if the account has no linked id yet or already carries the same one, compared ignoring
 * case. Otherwise, or on any failure, the first loaded account is returned as it was.
 */
package com.beltevan.worklifebalance.service

import unnamed.BalanceDatabase
import unnamed.UserAccount
import unnamed.WorkLifeUtils
import java.util.Date

class LinkAccountAction(private val db: BalanceDatabase, private val accountId: Int, private val accountType: String?, private val displayName: String?, private val linkedId: String?) {

    operator fun invoke(): UserAccount? {
        var acc: UserAccount? = null
        try {
            acc = db.loadAccountById(accountId)
            // If the stored linked id is set and linkedId is null, the !! throws and the catch
            // returns the unmodified account.
            if (acc != null && (acc.linkedId.isNullOrEmpty() || acc.linkedId!!.compareTo(linkedId!!, ignoreCase = true) == 0)) {
                db.updateAccountStatement!!.bindString(1, accountType ?: "")
                db.updateAccountStatement!!.bindString(2, displayName ?: "")
                db.updateAccountStatement!!.bindString(3, linkedId ?: "")
                db.updateAccountStatement!!.bindLong(4, Date().time / 1000)
                db.updateAccountStatement!!.bindLong(5, accountId.toLong())
                val numRows = db.updateAccountStatement!!.executeUpdateDelete()
                // Reloads so the caller sees the values just written; any non-negative row count
                // counts as success.
                if (numRows >= 0) acc = db.loadAccountById(accountId)
            }
        } catch (e: Exception) {
            WorkLifeUtils.logError("WLBalance.DB", "linkAccount: " + e.message)
        }
        return acc
    }
}
