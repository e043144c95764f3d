package com.beltevan.worklifebalance

import android.os.Bundle
import androidx.appcompat.widget.Toolbar
import unnamed.BaseActivity

/** The summary of a week's plans, wrap-ups, reflections and sleeps. */
class WeeklySummaryActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_weekly_summary)
        setSupportActionBar(findViewById<Toolbar>(R.id.toolbar))
    }
}
