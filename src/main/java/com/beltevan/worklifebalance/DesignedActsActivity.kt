/*
 * Shows the predesigned acts for one life area, with search and a menu for switching areas. When
 * the service binds, it first loads the user account if the launching bundle had none, then asks
 * the service for the designed acts. The acts callback builds a card adapter, reapplies any search
 * text and opens the editor if the launch URI asked for a new act. The editor runs with request
 * code 5000 and can send back the current gem count. onDestroy detaches the search listener and
 * nulls the callbacks and view references.
 */
package com.beltevan.worklifebalance

import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.EditText
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.widget.SearchView
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.RecyclerView
import com.beltevan.worklifebalance.service.LBService
import unnamed.Act
import unnamed.ActSelectionListener
import unnamed.ActivityCardAdapter
import unnamed.ActivityKind
import unnamed.BaseActivity
import unnamed.DailySleep
import unnamed.ErrorLogger
import unnamed.IDesignedActsCallback
import unnamed.LifeWheel
import unnamed.ReflectionCallback
import unnamed.SyncTarget
import unnamed.UserAccount
import unnamed.WorkLifeUtils

class DesignedActsActivity : BaseActivity(), SyncTarget, ActSelectionListener {

    private val logTag = "WLBalance.DsActs"

    var progressBar: ProgressBar? = null
    var messageView: TextView? = null
    var recyclerView: RecyclerView? = null
    var searchView: SearchView? = null
    var acts: List<Act>? = null
    var adapter: ActivityCardAdapter? = null

    var userAccount: UserAccount? = null
    var lifeArea: ActivityKind? = null
    /**
     * Set from a "new=Y" URI parameter in onCreate and only acted on once acts arrive, so the
     * editor opens on top of a loaded list; it is cleared after one use.
     */
    var queueNew = false
        private set

    /**
     * Filters the adapter on each keystroke and shows the message view when nothing matches;
     * returning false leaves the default SearchView handling in place.
     */
    var queryListener: SearchView.OnQueryTextListener? = object: SearchView.OnQueryTextListener {
        override fun onQueryTextSubmit(query: String): Boolean {
            return false
        }
        override fun onQueryTextChange(newText: String): Boolean {
            if (adapter != null) {
                adapter!!.filterActivities(newText)
                messageView!!.visibility = if (adapter!!.itemCount == 0) TextView.VISIBLE else TextView.GONE
            }
            return false
        }
    }
    /**
     * Called with the acts for the requested area; every call replaces the adapter rather than
     * updating the old one.
     */
    var actsListener: IDesignedActsCallback? = object: IDesignedActsCallback.Stub() {
        override fun onActsUpdated(acts: List<Act>) {
            try {
                this@DesignedActsActivity.acts = acts
                val defaultSize = WorkLifeUtils.getSmallTextSizeSp(this@DesignedActsActivity)

                // The card text is 80% of the small text size, so a small size of 15sp gives 12sp
                // cards.
                adapter = ActivityCardAdapter(userAccount!!.userLevel, this@DesignedActsActivity.acts, this@DesignedActsActivity, null, this@DesignedActsActivity, defaultSize * 0.8f, true)

                // A new adapter starts unfiltered, so the query already typed into the search view
                // is applied again.
                val query = searchView?.query
                if (query != null && query.isNotEmpty()) adapter!!.filterActivities(query.toString())

                messageView!!.visibility = if (adapter!!.itemCount == 0) TextView.VISIBLE else TextView.INVISIBLE
                recyclerView!!.adapter = adapter
                setProgressVisible(false)

                // The editor opens only after the list is shown, and the flag is cleared so later
                // reloads do not reopen it.
                if (queueNew) {
                    openActEditor(null)
                    queueNew = false
                }
            } catch (e: Exception) {
                ErrorLogger.logError(e, ": ", WorkLifeUtils, logTag)
            }
        }

        override fun onActScheduled(coins: Long, actId: Long, name: String) { }
    }
    var accountListener: ReflectionCallback? = object: ReflectionCallback.Stub() {
        // Loading acts needs the account's id and level, so it waits for this callback.
        override fun onUADataLoaded(account: UserAccount?) {
            try {
                this@DesignedActsActivity.userAccount = account
                loadActs()
            } catch (e: Exception) {
                ErrorLogger.logError(e, ": ", WorkLifeUtils, logTag)
            }
        }
    }
    /**
     * Requires the bound service, an account and a life area; the area's id selects which acts are
     * returned.
     */
    private fun loadActs() {
        lbService!!.loadDesignedActs(userAccount!!.id, lifeArea!!.id, userAccount!!.userLevel, actsListener)
    }

    /**
     * An account passed in the launch bundle skips the account load and goes straight to loading
     * acts.
     */
    override fun onServiceBound() {
        try {
            if (userAccount == null) {
                lbService!!.loadUAData(1, accountListener)
            }
            else
                loadActs()
        } catch (e: Exception) {
            ErrorLogger.logError(e, ": ", WorkLifeUtils, logTag)
        }
    }

    /**
     * An act is locked when its unlock level is above the user's level. For example, unlock level
     * 5 and user level 3 show the locked message with 5. Every other act shows the no-edit
     * message.
     */
    override fun onActClick(view: View?, act: Act?) {
        try {
            val msg = if (act!!.unlockedLevel > userAccount!!.userLevel) getString(R.string.msg_locked_act, act.unlockedLevel) else getString(R.string.msg_predesigned_no_edit)
            WorkLifeUtils.makeSnackbar(view!!, msg, null).show()
        } catch (e: Exception) {
            ErrorLogger.logError(e, ": ", WorkLifeUtils, logTag)
        }
    }

    override fun onEditAct(act: Act?) {
        openActEditor(act)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        "onActivityResult: requestCode=$requestCode"
        // 5000 matches the code used in openActEditor. The result code is not checked. A missing
        // extra reads as -1 and is ignored, while 0 gems is still stored.
        if (requestCode == 5000 && data != null) {
            try {
                val gems = data.getIntExtra("CURR_GEMS", -1)
                if (gems >= 0) userAccount!!.gemstones = gems
            }
            catch (e: Exception) {
                ErrorLogger.logError(e, ": ", WorkLifeUtils, logTag)
            }
        }
        super.onActivityResult(requestCode, resultCode, data)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_designed_acts)
        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        setSupportActionBar(toolbar)
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)

        messageView = findViewById(R.id.tvMsg)
        recyclerView = findViewById(R.id.rvActs)
        progressBar = findViewById(R.id.pbLoading)
        try {
            // When the remote config flag is false, the list loses its background image.
            if (!remoteConfig!!.getBoolean("wlb_rcf_bg_img"))
                recyclerView!!.background = null
        } catch (e: Exception) { ErrorLogger.logError(e, ": ", WorkLifeUtils, logTag) }

        messageView?.visibility = View.GONE
        setProgressVisible(true)

        val bundle = intent.getBundleExtra("bundle")
        // The account may be absent here; onServiceBound then loads it from the service.
        userAccount = bundle?.getParcelable("Full_User_Account")

        // ALL is used unless the launch URI carries a Life_Area parameter. ALL's id is also the
        // default when that parameter is parsed.
        lifeArea = ActivityKind.ALL

        try {
            val extra = intent.data
            if (extra != null) {
                this.lifeArea = ActivityKind.fromId(
                    WorkLifeUtils.parseIntOrDefault(extra.getQueryParameter("Life_Area"), lifeArea!!.id)
                )
                val value = extra.getQueryParameter("new")
                // The match ignores case, so "y" and "Y" both queue a new act.
                queueNew = value != null && value.compareTo("Y", ignoreCase = true) == 0
                WorkLifeUtils.debug("life area: %s, mQueueNew: %b", lifeArea!!.getName(this), queueNew)
            }
        }
        catch (e: Exception) { ErrorLogger.logError(e, ": ", WorkLifeUtils, logTag) }

        supportActionBar?.setTitle(lifeArea!!.getName(this))

        currentActivity = this
    }

    override fun onDestroy() {
        try {
            currentActivity = null

            searchView!!.setOnQueryTextListener(null)

            queryListener = null
            actsListener = null
            accountListener = null
            progressBar = null
            messageView = null
            recyclerView = null
            searchView = null
            acts = null
            adapter = null
            userAccount = null
            lifeArea = null
        } catch (e: Exception) {
            ErrorLogger.logError(e, ": ", WorkLifeUtils, logTag)
        }
        super.onDestroy()
    }

    /**
     * The search view exists only after this menu is inflated, so queryListener has no effect
     * before then.
     */
    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        try {
            menuInflater.inflate(R.menu.menu_designed_acts, menu)

            searchView = menu.findItem(R.id.miSearch).actionView as SearchView
            searchView!!.setOnQueryTextListener(queryListener)
            searchView!!.queryHint = getText(R.string.guide_act_search)

            // Search text field
            val editText = searchView!!.findViewById<EditText>(R.id.search_src_text)
            editText.setTextColor(WorkLifeUtils.getAttrColor(this, android.R.attr.textColorPrimaryInverse))
            editText.setHintTextColor(WorkLifeUtils.getAttrColor(this, android.R.attr.textColorSecondaryInverse))
            editText.textSize = WorkLifeUtils.getSmallTextSizeSp(this)
        } catch (e: Exception) {
            ErrorLogger.logError(e, ": ", WorkLifeUtils, logTag)
        }
        return true
    }
    /**
     * An area item changes refresh. Add and help leave it equal to lifeArea, so they cause no
     * reload. Home returns early. Picking Career while showing All sets the title, shows progress
     * and reloads with CAREER's id. Picking the area already shown does nothing.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        var refresh = lifeArea
        when (item.itemId) {
            R.id.laAll -> refresh = ActivityKind.ALL
            R.id.laCareer -> refresh = ActivityKind.CAREER
            R.id.laFamily -> refresh = ActivityKind.FAMILY_RELATIONSHIPS
            R.id.laSocial -> refresh = ActivityKind.FRIENDS_SOCIAL_LIFE
            R.id.laSleep -> refresh = ActivityKind.REST_SLEEP
            R.id.laHobby -> refresh = ActivityKind.FUN_HOBBIES
            R.id.laGrowth -> refresh = ActivityKind.PERSONAL_GROWTH
            R.id.laHealth -> refresh = ActivityKind.HEALTH
            R.id.laContribution -> refresh = ActivityKind.CONTRIBUTION_TO_SOCIETY
            R.id.miAdd -> openActEditor(null)
            R.id.miHelp -> launchQA(R.string.qa_designed_acts)
            android.R.id.home -> {
                onBackPressed()
                return true
            }
        }
        if (refresh != lifeArea) {
            try {
                lifeArea = refresh
                supportActionBar!!.setTitle(lifeArea!!.getName(this))
                setProgressVisible(true)
                lbService!!.loadDesignedActs(userAccount!!.id, lifeArea!!.id, userAccount!!.userLevel, actsListener)
            } catch (e: Exception) { ErrorLogger.logError(e, ": ", WorkLifeUtils, logTag) }
        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * A null act opens the editor for a new act. The account goes back under the same bundle key
     * this screen reads in onCreate, and the result comes back to onActivityResult through code
     * 5000.
     */
    fun openActEditor(act: Act?) {
        try {
            val intent = Intent(this, ActDesignActivity::class.java)
            val bundle = Bundle()
            bundle.putParcelable("Full_User_Account", userAccount)
            if (act != null) bundle.putParcelable("Edit_Act", act)
            intent.putExtra("bundle", bundle)
            startActivityForResult(intent, 5000)
        }
        catch (e: Exception) { ErrorLogger.logError(e, ": ", WorkLifeUtils, logTag) }
    }

    /**
     * INVISIBLE keeps the bar's layout space, so the list does not shift when loading ends.
     */
    fun setProgressVisible(visible: Boolean) {
        progressBar!!.visibility = if (visible) ProgressBar.VISIBLE else ProgressBar.INVISIBLE
    }
}
