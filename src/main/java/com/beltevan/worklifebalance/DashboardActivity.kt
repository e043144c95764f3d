package com.beltevan.worklifebalance

import android.os.Bundle
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import unnamed.BaseActivity
import unnamed.UserAccount

/**
 * The hub the app opens after the welcome screen, for the account in the extra "bundle"
 * (Full_User_Account, User_Account_ID).
 */
class DashboardActivity : BaseActivity() {
    var userAccount: UserAccount? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_dashboard)
        setSupportActionBar(findViewById<Toolbar>(R.id.toolbar))
        userAccount = intent.getBundleExtra("bundle")?.getParcelable("Full_User_Account")
        findViewById<TextView>(R.id.tvGreeting).text = getString(R.string.fmt_greeting, userAccount?.displayName.orEmpty())
    }
}
