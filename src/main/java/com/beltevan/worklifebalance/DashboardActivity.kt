/*
 * Drives the dashboard from one account listener. Once the service is bound, loadUAData answers
 * onUADataLoaded, which shows the account, saves it, submits its XP and asks for today's tracked
 * areas; the areas' answer then builds the quest list. userAccount, userAccountId and todayWheel
 * are the shared state. The wrap-up waits for todayWheel, and the sleep and reflection calls
 * dereference userAccount, so they expect the account to be loaded first. Every sub-screen is
 * opened for a result, and any return runs the whole load again, while the sleep and reflection
 * dialogs are found again by their tags when their answers are saved.
 */
package com.beltevan.worklifebalance

import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.widget.TextView
import androidx.appcompat.app.ActionBarDrawerToggle
import androidx.appcompat.view.menu.MenuBuilder
import androidx.appcompat.widget.Toolbar
import androidx.drawerlayout.widget.DrawerLayout
import androidx.recyclerview.widget.RecyclerView
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.games.Games
import com.google.android.material.navigation.NavigationView
import kotlin.math.roundToInt
import kotlinx.coroutines.MainScope
import unnamed.ActivityRef
import unnamed.BalanceQuest
import unnamed.BalanceQuestAdapter
import unnamed.SnapshotSyncActivity
import unnamed.DailySleep
import unnamed.LifeWheel
import unnamed.NavigationItemSelectedListener
import unnamed.NoticeBar
import unnamed.QuestListener
import unnamed.ReflectionCallback
import unnamed.ReflectionDialogFragment
import unnamed.ReflectionNotes
import unnamed.SleepCallback
import unnamed.SleepRecordDialog
import unnamed.SleepRecordListener
import unnamed.TimeRange
import unnamed.TodoCallback
import unnamed.UserAccount
import unnamed.WrapUp
import unnamed.claimQuest
import unnamed.loadDailySleep
import unnamed.loadLastWrapup
import unnamed.loadReflection
import unnamed.saveReflection
import unnamed.saveSleep

/**
 * The hub the app opens after the welcome screen, for the account in the extra "bundle"
 * (Full_User_Account, User_Account_ID): the drawer's screens, the day's wrap-up, sleep record,
 * reflection and leaderboards, the day's balance quests, and the cache clearing of its menu.
 * With a signed-in Google account, each load of the account saves the updated data to the cloud.
 */
class DashboardActivity : SnapshotSyncActivity(), QuestListener, SleepCallback, SleepRecordListener {
    @JvmField val tag = "WLBalance.Dashboard"
    @JvmField var userAccount: UserAccount? = null
    @JvmField var userAccountId = 1
    @JvmField var drawerLayout: DrawerLayout? = null
    /**
     * Its adapter is replaced on every onTrackedAreasLoaded, never updated in place.
     */
    private var questList: RecyclerView? = null
    /** Today's life wheel, once loaded: the wrap-up and the reflection show it. */
    private var todayWheel: LifeWheel? = null

    /** Answers the account, then the day's life wheel that the quests are computed from. */
    private val accountListener = object : ReflectionCallback.Stub() {
        // A null account is ignored, so the account shown and used for later calls stays the
        // previous one.
        override fun onUADataLoaded(account: UserAccount?) {
            if (account == null) return
            userAccount = account
            showAccount()
            saveUpdatedData(account)
            submitXp(account)
            // Offset 0 is today; day[0] and day[1] are the start and end passed to the area query.
            val day = TimeRange.TODAY.getRange(0)
            // Passing this same listener routes the areas' answer to onTrackedAreasLoaded below.
            lbService?.loadTrackedAreas(account.id, day[0], day[1], this)
        }

        override fun onTrackedAreasLoaded(wheel: LifeWheel) {
            // The wheel is kept even when no account is loaded yet, so the wrap-up and reflection
            // buttons can already use it.
            todayWheel = wheel
            val account = userAccount ?: return
            // A fresh adapter each time means a reload after a claim lists the quests against the
            // newest account's claims.
            questList?.adapter = BalanceQuestAdapter(BalanceQuest.fromDay(this@DashboardActivity, wheel, account.claims),
                this@DashboardActivity, this@DashboardActivity)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_dashboard)
        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        setSupportActionBar(toolbar)
        val extras = intent.getBundleExtra("bundle")
        userAccount = extras?.getParcelable("Full_User_Account")
        // The extra id wins only when above 0; otherwise the account's own id, then 1. E.g. id 0
        // with an account of id 7 gives 7, and no bundle and no account give 1.
        userAccountId = extras?.getInt("User_Account_ID", 0)?.takeIf { it > 0 } ?: userAccount?.id ?: 1
        drawerLayout = findViewById(R.id.drawerLayout)
        val toggle = ActionBarDrawerToggle(this, drawerLayout, toolbar, R.string.drawer_open, R.string.drawer_close)
        // The layout must hold drawerLayout; the toggle keeps the toolbar's drawer icon in step
        // with the drawer.
        drawerLayout!!.addDrawerListener(toggle)
        toggle.syncState()
        val navView = findViewById<NavigationView>(R.id.navView)
        // The tag gives whoever holds navView, such as the item listener set next, a reference to
        // this activity.
        navView.tag = ActivityRef(this)
        (navView.menu as MenuBuilder).setCallback(NavigationItemSelectedListener(navView))
        questList = findViewById(R.id.rvQuests)
        findViewById<TextView>(R.id.btnWrapup).setOnClickListener { openWrapup() }
        findViewById<TextView>(R.id.btnSleep).setOnClickListener { showSleepRecord() }
        // todayWheel may still be null here if the areas have not loaded.
        findViewById<TextView>(R.id.btnReflect).setOnClickListener { showReflection(todayWheel) }
        findViewById<TextView>(R.id.btnLeaders).setOnClickListener { openWithAccount(LeadersActivity::class.java) }
        // Shows the account passed in the extra at once, before the service answers; does nothing
        // when none was passed.
        showAccount()
        // Stored in the inherited signedInAccount; null when no Google account has signed in.
        signedInAccount = GoogleSignIn.getLastSignedInAccount(this)
    }

    /** Loads the account and the quests once the service is bound, and again after a screen returns. */
    override fun onServiceBound() {
        // Without a bound service nothing is loaded.
        lbService?.loadUAData(userAccountId, accountListener)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Whatever screen returns, with any request code or result, the account, quests and claims
        // are loaded again.
        onServiceBound()
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.menu_dashboard, menu)
        return true
    }

    /** Offers sign-in while the account has no e-mail: an offline start can link it later. */
    override fun onPrepareOptionsMenu(menu: Menu): Boolean {
        val account = userAccount
        // The item is also hidden while no account has loaded.
        menu.findItem(R.id.miSignIn).isVisible = account != null && account.email.isNullOrEmpty()
        return super.onPrepareOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == R.id.miSignIn) {
            // The welcome screen gets this account's id to link, and finish closes the dashboard
            // behind it.
            startActivity(Intent(this, WelcomeActivity::class.java).putExtra("Linking_Account_UID", userAccountId))
            finish()
            return true
        }
        // Items other than sign-in and cache clearing go to the base class.
        if (item.itemId != R.id.miClearCache) return super.onOptionsItemSelected(item)
        ClearCacheTask(this).run()
        // The notice is shown right after run returns.
        showNotice(getString(R.string.msg_cache_cleared), NoticeBar.Kind.INFO, 0, null)
        return true
    }

    override fun onQuestClaim(quest: BalanceQuest) {
        // Passes accountListener, so the answers go through the same account and quest refresh as
        // the first load.
        lbService?.claimQuest(userAccountId, quest, accountListener)
    }

    override fun onQuestClick(quest: BalanceQuest) {
        // The message names the quest's life area and its target formatted as progress.
        showMessage(getString(R.string.msg_quest_info, quest.category.getName(this), quest.getFmtProgress(quest.target)))
    }

    private fun showAccount() {
        val account = userAccount ?: return
        // With no display name the name is empty, and trim removes the spacing the format leaves
        // around it.
        findViewById<TextView>(R.id.tvGreeting).text = getString(R.string.fmt_greeting, account.displayName.orEmpty()).trim()
        findViewById<TextView>(R.id.tvStats).text = getString(R.string.fmt_hub_stats, account.userLevel, account.gemstones)
        // Re-runs onPrepareOptionsMenu so the sign-in item follows the loaded account's e-mail.
        invalidateOptionsMenu()
    }

    /** Puts the account's XP on the balance board, as the habit list does for its board. */
    private fun submitXp(account: UserAccount) {
        // Without a signed-in Google account no score is sent.
        val player = GoogleSignIn.getLastSignedInAccount(this) ?: return
        Games.getLeaderboardsClient(this, player).submitScore(getString(R.string.leaderboard_balance_keepers), account.xp.toLong())
    }

    private fun accountBundle(): Bundle {
        val bundle = Bundle()
        // Uses the same keys onCreate reads, so a screen opened with this bundle gets the
        // dashboard's account and id.
        bundle.putInt("User_Account_ID", userAccountId)
        bundle.putParcelable("Full_User_Account", userAccount)
        return bundle
    }

    private fun openWithAccount(screen: Class<*>) {
        // All screens share request code 5010; onActivityResult does not check it.
        startActivityForResult(Intent(this, screen).putExtra("bundle", accountBundle()), 5010)
    }

    /** Opens the tracked acts of a life area; [popup] opens the pick-an-act dialog at once. */
    fun navToActivities(areaCode: Int, popup: Boolean) {
        val bundle = accountBundle()
        // Life_Area carries the area's code and Popup_Flag carries popup.
        bundle.putInt("Life_Area", areaCode)
        bundle.putBoolean("Popup_Flag", popup)
        startActivityForResult(Intent(this, ActsActivity::class.java).putExtra("bundle", bundle), 5010)
    }

    /** Opens the evening wrap-up with today's life wheel and the last wrap-up saved. */
    private fun openWrapup() {
        // Does nothing until today's wheel has loaded.
        val wheel = todayWheel ?: return
        lbService?.loadLastWrapup(userAccountId, object : TodoCallback.Stub() {
            override fun onTodoNoteLoaded(note: WrapUp?) {
                val bundle = accountBundle()
                bundle.putParcelable("lifewheel", wheel)
                // The note may be null when no wrap-up has been saved.
                bundle.putParcelable("wrapup_notes", note)
                startActivityForResult(Intent(this@DashboardActivity, WrapupActivity::class.java).putExtra("bundle", bundle), 5010)
            }
        })
    }

    fun navToTodoList() = openWithAccount(TodoActivity::class.java)

    fun shareApp() {
        // Shares plain text through the system chooser, titled with mn_share.
        val send = Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, getString(R.string.msg_share_app))
        startActivity(Intent.createChooser(send, getString(R.string.mn_share)))
    }

    // The day's notes dialogs: last night's sleep record and the daily reflection.

    /** Shows last night's sleep record dialog over the screen, with the sleep logged today if any. */
    fun showSleepRecord() {
        val today = TimeRange.TODAY.getRange(0)
        // Nothing happens without a bound service; the query covers today's range.
        lbService?.loadDailySleep(object : ReflectionCallback.Stub() {
            override fun onDailySleep(sleep: DailySleep?) {
                val dialog = SleepRecordDialog()
                // A null sleep is passed as is, for a day with no record yet.
                dialog.arguments = Bundle().apply { putParcelable("sleep", sleep) }
                // Added into the content view under a tag rather than shown as a dialog, so
                // onSleepRecord can find and dismiss it.
                supportFragmentManager.beginTransaction().add(android.R.id.content, dialog, "vdialog_sleep").commit()
            }
        }, userAccount!!.id, today[0], today[1])
    }

    override fun onSleepRecord(rating: Int, start: Long, end: Long) {
        lbService?.saveSleep(object : ReflectionCallback.Stub() {
            override fun onSleepLogged(sleep: DailySleep?, xp: Float, gems: Int) {
                // A null result leaves the dialog open and shows no reward.
                if (sleep == null) return
                (supportFragmentManager.findFragmentByTag("vdialog_sleep") as? SleepRecordDialog)?.dismiss()
                // The reward shows the XP and gems the save reported.
                showRewardDialog(getString(R.string.nb_sleep), getString(R.string.msg_notes_xp, xp), 0, 0, xp, gems, null)
            }
        }, userAccount!!.id, rating, start, end)
    }

    /** Shows the daily reflection dialog with today's answers if any; [wheel] is today's life wheel. */
    fun showReflection(wheel: LifeWheel?) {
        lbService?.loadReflection(object : ReflectionCallback.Stub() {
            override fun onReflection(note: String) {
                val reflection = ReflectionNotes(this@DashboardActivity)
                // The stored text is parsed into the reflection's answers before the dialog gets
                // them.
                reflection.parse(note)
                val dialog = ReflectionDialogFragment()
                dialog.arguments = Bundle().apply { putParcelable("reflection", reflection); putParcelable("lifewheel", wheel) }
                // The tag is how confirm finds this dialog again.
                dialog.show(supportFragmentManager, "vdialog_reflection")
            }
        }, userAccount!!.id, TimeRange.TODAY.getRange(0))
    }

    /** The reflection dialog's answers were confirmed: saves them with the rating. */
    override fun confirm(confirmed: Boolean) {
        // Nothing happens if the dialog or its answers are gone.
        val dialog = supportFragmentManager.findFragmentByTag("vdialog_reflection") as? ReflectionDialogFragment ?: return
        val reflection = dialog.adapter?.reflections ?: return
        // The star rating is rounded, e.g. 3.5 gives 4 and 2.4 gives 2; no rating bar gives 0.
        reflection.rating = dialog.ratingBar?.rating?.roundToInt() ?: 0
        lbService?.saveReflection(MainScope(), object : ReflectionCallback.Stub() {
            override fun onReflectionSaved(xp: Float, gems: Int, note: String?) {
                // With no gems earned the dialog stays open and no reward is shown.
                if (gems <= 0) return
                dialog.dismiss()
                showRewardDialog(getString(R.string.nb_reflection), getString(R.string.msg_notes_xp, xp), 0, 0, xp, gems, null)
            }
        }, userAccount!!.id, userAccount!!.userLevel, reflection.serialize(), dialog.openedTime, TimeRange.TODAY.getRange(0))
    }
}
