package unnamed

import com.beltevan.worklifebalance.DashboardActivity

/** The hub's reference that its drawer's menu callback ([NavigationItemSelectedListener]) acts on. */
class ActivityRef(@JvmField val activity: DashboardActivity)
