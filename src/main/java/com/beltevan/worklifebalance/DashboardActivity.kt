package com.beltevan.worklifebalance

import android.os.Bundle
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import kotlin.math.roundToInt
import kotlinx.coroutines.MainScope
import unnamed.BaseActivity
import unnamed.DailySleep
import unnamed.LifeWheel
import unnamed.ReflectionCallback
import unnamed.ReflectionDialogFragment
import unnamed.ReflectionNotes
import unnamed.SleepCallback
import unnamed.SleepRecordDialog
import unnamed.SleepRecordListener
import unnamed.TimeRange
import unnamed.UserAccount
import unnamed.loadDailySleep
import unnamed.loadReflection
import unnamed.saveReflection
import unnamed.saveSleep

/**
 * The hub the app opens after the welcome screen, for the account in the extra "bundle"
 * (Full_User_Account, User_Account_ID).
 */
class DashboardActivity : BaseActivity(), SleepCallback, SleepRecordListener {
    var userAccount: UserAccount? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_dashboard)
        setSupportActionBar(findViewById<Toolbar>(R.id.toolbar))
        userAccount = intent.getBundleExtra("bundle")?.getParcelable("Full_User_Account")
        findViewById<TextView>(R.id.tvGreeting).text = getString(R.string.fmt_greeting, userAccount?.displayName.orEmpty())
    }

    // The day's notes dialogs: last night's sleep record and the daily reflection.

    /** Shows last night's sleep record dialog over the screen, with the sleep logged today if any. */
    fun showSleepRecord() {
        val today = TimeRange.TODAY.getRange(0)
        lbService?.loadDailySleep(object : ReflectionCallback.Stub() {
            override fun onDailySleep(sleep: DailySleep?) {
                val dialog = SleepRecordDialog()
                dialog.arguments = Bundle().apply { putParcelable("sleep", sleep) }
                supportFragmentManager.beginTransaction().add(android.R.id.content, dialog, "vdialog_sleep").commit()
            }
        }, userAccount!!.id, today[0], today[1])
    }

    override fun onSleepRecord(rating: Int, start: Long, end: Long) {
        lbService?.saveSleep(object : ReflectionCallback.Stub() {
            override fun onSleepLogged(sleep: DailySleep?, xp: Float, gems: Int) {
                if (sleep == null) return
                (supportFragmentManager.findFragmentByTag("vdialog_sleep") as? SleepRecordDialog)?.dismiss()
                showRewardDialog(getString(R.string.nb_sleep), getString(R.string.msg_notes_xp, xp), 0, 0, xp, gems, null)
            }
        }, userAccount!!.id, rating, start, end)
    }

    /** Shows the daily reflection dialog with today's answers if any; [wheel] is today's life wheel. */
    fun showReflection(wheel: LifeWheel?) {
        lbService?.loadReflection(object : ReflectionCallback.Stub() {
            override fun onReflection(note: String) {
                val reflection = ReflectionNotes(this@DashboardActivity)
                reflection.parse(note)
                val dialog = ReflectionDialogFragment()
                dialog.arguments = Bundle().apply { putParcelable("reflection", reflection); putParcelable("lifewheel", wheel) }
                dialog.show(supportFragmentManager, "vdialog_reflection")
            }
        }, userAccount!!.id, TimeRange.TODAY.getRange(0))
    }

    /** The reflection dialog's answers were confirmed: saves them with the rating. */
    override fun confirm(confirmed: Boolean) {
        val dialog = supportFragmentManager.findFragmentByTag("vdialog_reflection") as? ReflectionDialogFragment ?: return
        val reflection = dialog.adapter?.reflections ?: return
        reflection.rating = dialog.ratingBar?.rating?.roundToInt() ?: 0
        lbService?.saveReflection(MainScope(), object : ReflectionCallback.Stub() {
            override fun onReflectionSaved(xp: Float, gems: Int, note: String?) {
                if (gems <= 0) return
                dialog.dismiss()
                showRewardDialog(getString(R.string.nb_reflection), getString(R.string.msg_notes_xp, xp), 0, 0, xp, gems, null)
            }
        }, userAccount!!.id, userAccount!!.userLevel, reflection.serialize(), dialog.openedTime, TimeRange.TODAY.getRange(0))
    }
}
