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
import com.google.android.material.navigation.NavigationView
import unnamed.ActivityRef
import unnamed.BalanceQuest
import unnamed.BalanceQuestAdapter
import unnamed.BaseActivity
import unnamed.LifeWheel
import unnamed.NavigationItemSelectedListener
import unnamed.NoticeBar
import unnamed.QuestListener
import unnamed.ReflectionCallback
import unnamed.TimeRange
import unnamed.UserAccount
import unnamed.claimQuest

/**
 * The hub the app opens after the welcome screen, for the account in the extra "bundle"
 * (Full_User_Account, User_Account_ID): the drawer's screens, the day's wrap-up, sleep record,
 * reflection and leaderboards, the day's balance quests, and the cache clearing of its menu.
 */
class DashboardActivity : BaseActivity(), QuestListener {
    @JvmField val tag = "WLBalance.Dashboard"
    val logTag: String get() = tag
    @JvmField var userAccount: UserAccount? = null
    @JvmField var userAccountId = 1
    @JvmField var drawerLayout: DrawerLayout? = null
    private var questList: RecyclerView? = null

    /** Answers the account, then the day's life wheel that the quests are computed from. */
    private val accountListener = object : ReflectionCallback.Stub() {
        override fun onUADataLoaded(account: UserAccount?) {
            if (account == null) return
            userAccount = account
            showAccount()
            val day = TimeRange.TODAY.getRange(0)
            lbService?.loadTrackedAreas(account.id, day[0], day[1], this)
        }

        override fun onTrackedAreasLoaded(wheel: LifeWheel) {
            val account = userAccount ?: return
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
        userAccountId = extras?.getInt("User_Account_ID", 0)?.takeIf { it > 0 } ?: userAccount?.id ?: 1
        drawerLayout = findViewById(R.id.drawerLayout)
        val toggle = ActionBarDrawerToggle(this, drawerLayout, toolbar, R.string.drawer_open, R.string.drawer_close)
        drawerLayout!!.addDrawerListener(toggle)
        toggle.syncState()
        val navView = findViewById<NavigationView>(R.id.navView)
        navView.tag = ActivityRef(this)
        (navView.menu as MenuBuilder).setCallback(NavigationItemSelectedListener(navView))
        questList = findViewById(R.id.rvQuests)
        findViewById<TextView>(R.id.btnWrapup).setOnClickListener { openWithAccount(WrapupActivity::class.java) }
        findViewById<TextView>(R.id.btnLeaders).setOnClickListener { openWithAccount(LeadersActivity::class.java) }
        showAccount()
    }

    /** Loads the account and the quests once the service is bound, and again after a screen returns. */
    override fun onServiceBound() {
        lbService?.loadUAData(userAccountId, accountListener)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        onServiceBound()
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.menu_dashboard, menu)
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId != R.id.miClearCache) return super.onOptionsItemSelected(item)
        ClearCacheTask(this).run()
        showNotice(getString(R.string.msg_cache_cleared), NoticeBar.Kind.INFO, 0, null)
        return true
    }

    override fun onQuestClaim(quest: BalanceQuest) {
        lbService?.claimQuest(userAccountId, quest, accountListener)
    }

    override fun onQuestClick(quest: BalanceQuest) {
        showMessage(getString(R.string.msg_quest_info, quest.category.getName(this), quest.getFmtProgress(quest.target)))
    }

    private fun showAccount() {
        val account = userAccount ?: return
        findViewById<TextView>(R.id.tvGreeting).text = getString(R.string.fmt_greeting, account.displayName.orEmpty())
        findViewById<TextView>(R.id.tvStats).text = getString(R.string.fmt_hub_stats, account.userLevel, account.gemstones)
    }

    private fun accountBundle(): Bundle {
        val bundle = Bundle()
        bundle.putInt("User_Account_ID", userAccountId)
        bundle.putParcelable("Full_User_Account", userAccount)
        return bundle
    }

    private fun openWithAccount(screen: Class<*>) {
        startActivityForResult(Intent(this, screen).putExtra("bundle", accountBundle()), 5010)
    }

    /** Opens the tracked acts of a life area; [popup] opens the pick-an-act dialog at once. */
    fun navToActivities(areaCode: Int, popup: Boolean) {
        val bundle = accountBundle()
        bundle.putInt("Life_Area", areaCode)
        bundle.putBoolean("Popup_Flag", popup)
        startActivityForResult(Intent(this, ActsActivity::class.java).putExtra("bundle", bundle), 5010)
    }

    fun navToTodoList() = openWithAccount(TodoActivity::class.java)

    fun shareApp() {
        val send = Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, getString(R.string.msg_share_app))
        startActivity(Intent.createChooser(send, getString(R.string.mn_share)))
    }
}
