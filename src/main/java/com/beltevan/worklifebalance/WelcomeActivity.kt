/*
 * Runs the welcome screen that signs the user into Google, finds the app's own account record
 * through a bound service, and then opens the requested next screen. A Google sign-in (a cached
 * one in onResume, a silent one, or the interactive one in launchSignInIntent) leads to
 * signInWithAccount and the Games account-name lookup. From there, startSync asks the service to
 * load, create or link an account, and the DefaultAccountCallback passes the result to
 * applyAccountResult. That method checks the email and continues to startDownSync, where the
 * snapshot callbacks end in openNextActivity. The fields signingIn, accountName, lastSyncedName
 * and the two pending flags carry state between these asynchronous steps. Each step advances a
 * progress bar capped at progressMax.
 */
package com.beltevan.worklifebalance

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.ProgressBar
import android.widget.TextView
import com.google.android.gms.ads.MobileAds
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.common.SignInButton
import com.google.android.gms.common.api.ApiException
import com.google.android.gms.common.api.Scope
import com.google.android.gms.games.Games
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import unnamed.AccountResultListener
import unnamed.WorkLifeUtils as AppLogger
import unnamed.UserAccount
import unnamed.DefaultAccountCallback
import unnamed.ErrorLogger as ExceptionLogger
import unnamed.ReadyListener
import unnamed.SignInCompleteListener
import unnamed.SnapshotSyncActivity
import unnamed.SyncCallback
import unnamed.SyncListener
import unnamed.WelcomeClickListener
import unnamed.loadDefaultAccount
import unnamed.syncFromLastSaveContinuation
import java.util.Collections
import java.util.HashSet

/**
 * As its own SyncListener (syncTarget is set to this in onCreate), the activity receives sign-in
 * and snapshot callbacks and routes them into the account flow.
 */
class WelcomeActivity : SnapshotSyncActivity(), SyncListener {
    private var signInButton: SignInButton? = null
    private var startButton: Button? = null
    private var accountGuide: TextView? = null
    private var progressBar: ProgressBar? = null
    private var loadText: TextView? = null
    /**
     * Built with this activity, shared by both buttons, and detached and nulled in onDestroy.
     */
    private var clickListener: View.OnClickListener? = WelcomeClickListener(this)

    private var msgText: TextView? = null

    /**
     * Written only by applyAccountResult; startDownSync and the snapshot callbacks dereference it
     * with !!, so they must run after a non-null result, or the NPE ends in the catch block.
     */
    @JvmField var userAccount: UserAccount? = null
    private var nextActivity: Class<*>? = null

    /**
     * Set when startSync runs in the signing-in path before the service is bound; onServiceBound
     * replays it once and clears it.
     */
    private var pendingSyncRequest = false
    /**
     * Set when the non-signing-in path runs unbound; onServiceBound then runs loadDefaultAccount,
     * not a link.
     */
    @JvmField var pendingLinkSync = false
    /**
     * Read from the "Linking_Account_UID" extra; a value above 0 makes startSync call linkAccount
     * instead of createDefaultAccount and makes onResume force the interactive sign-in.
     */
    private var linkingAccountUid = 0

    @JvmField val tag = "WLBalance.Welcome"
    /**
     * Number of incrementProgress steps the bar holds; setLoadingVisible(false) fills it to this
     * value.
     */
    private val progressMax = 5

    /**
     * True from launchSignInIntent until onAccountLinked or onSignInCancelled; it selects the
     * branch in startSync and stops onResume from restarting sign-in while the intent is out.
     */
    private var signingIn = false
    /**
     * Compared case-insensitively with userAccount.email in startSync, startDownSync and
     * applyAccountResult; both names are cleared by onSignedOut.
     */
    internal var accountName: String? = null
    internal var lastSyncedName: String? = null

    /**
     * With a Google account, the Games account-name task completes into AccountResultListener;
     * with none, startSync runs at once with accountName unchanged, so the email checks further on
     * fail unless a name is already present.
     */
    private fun signInWithAccount() {
        try {
            signedInAccount?.let {
                val playAccounts = Games.getGamesClient(this@WelcomeActivity, it)
                playAccounts.currentAccountName.addOnCompleteListener(AccountResultListener(this))
            } ?: run {
                startSync()
            }
        } catch (e: Exception) {
            ExceptionLogger.report(e, AppLogger, tag)
        }
    }

    /**
     * Example: signingIn is true, userAccount is null, the service is bound and linkingAccountUid
     * is 7, so linkAccount(7, ...) runs; with 0, createDefaultAccount runs instead, and either way
     * the result arrives in syncCallback.
     */
    internal fun startSync() {
        try {
            incrementProgress()
            if (signingIn) {
                if (userAccount != null) {
                    if (accountName != null && accountName!!.equals(userAccount!!.email!!, ignoreCase = true)) {
                        startDownSync()
                    } else {
                        // A mismatched email counts as a failed sign-in: sign out, show the
                        // generic error with no code, and bring the sign-in controls back.
                        signOutAccount()
                        showSignInError(0)
                        setSignInVisible(true)
                    }
                } else {
                    // Not bound yet, so the request is only flagged. onServiceBound replays it
                    // with the same linking/create choice.
                    if (!isBound) {
                        pendingSyncRequest = true
                    } else {
                        if (linkingAccountUid > 0) {
                            lbService!!.linkAccount(linkingAccountUid, null, lastSyncedName, accountName, syncCallback)
                        } else {
                            lbService!!.createDefaultAccount(null, lastSyncedName, accountName, syncCallback)
                        }
                    }
                }
            } else {
                if (!isBound) {
                    pendingLinkSync = true
                } else {
                    // The service and callback are copied into locals so the coroutine uses the
                    // values held at launch, even if onDestroy nulls the fields first.
                    val service = lbService!!
                    val callback = syncCallback
                    MainScope().launch {
                        service.loadDefaultAccount(callback)
                    }
                }
            }
        } catch (e: Exception) {
            ExceptionLogger.reportWithPrefix(e, ": ", AppLogger, tag)
        }
    }

    /**
     * An errCode of 0 adds no code text. Being offline overrides every other message. A known
     * userAccount switches to the linking message, with the display name in bold, rendered as
     * HTML.
     */
    private fun showSignInError(errCode: Int) {
        val eStr = if (errCode == 0) "" else getString(R.string.err_code, errCode)
        var msg = getString(R.string.msg_signin_error)
        var isHtml = false
        if (!isOnline(this)) {
            msg = getString(R.string.msg_no_connection_error)
        } else {
            if (userAccount != null) {
                msg = getString(R.string.msg_linking_error, "<b>" + userAccount?.displayName + "</b>", eStr)
                isHtml = true
            }
        }
        showMessage(msg, isHtml)
    }

    /**
     * Each pending flag is cleared before its call, so a later bind does not repeat the request;
     * onClientBound runs on every bind, off the main thread.
     */
    override fun onServiceBound() {
        try {
            if (pendingSyncRequest) {
                pendingSyncRequest = false
                if (linkingAccountUid > 0) {
                    lbService!!.linkAccount(linkingAccountUid, null, lastSyncedName, accountName, syncCallback)
                } else {
                    lbService!!.createDefaultAccount(null, lastSyncedName, accountName, syncCallback)
                }
            }
            if (pendingLinkSync) {
                pendingLinkSync = false
                val service = lbService!!
                val callback = syncCallback
                MainScope().launch {
                    service.loadDefaultAccount(callback)
                }
            }
            val service = lbService!!
            MainScope().launch(Dispatchers.Default) {
                service.onClientBound()
            }
        } catch (e: Exception) {
            ExceptionLogger.reportWithPrefix(e, "onServiceBounded: ", AppLogger, tag)
        }
    }

    /**
     * Progress resets to 0 through setLoadingVisible. The result returns to onActivityResult under
     * RC_SIGN_IN.
     */
    internal fun launchSignInIntent() {
        setLoadingVisible(true)
        signingIn = true
        val options = AppLogger.buildDriveSignInOptions()
        val client = GoogleSignIn.getClient(this, options)
        val intent: Intent = client.signInIntent
        startActivityForResult(intent, RC_SIGN_IN)
    }

    /**
     * If lastSyncedName differs from the display name by an exact, case-sensitive compare ("Pat"
     * vs "pat" counts), the new name is pushed in the background. A matching email then loads the
     * snapshot; any other case signs out and still opens the next activity.
     */
    fun startDownSync() {
        try {
            if (accountName != null && lastSyncedName != null && lastSyncedName!!.compareTo(userAccount!!.displayName!!) != 0) {
                val service = lbService!!
                val id = userAccount!!.id
                val name = lastSyncedName
                val email = accountName
                MainScope().launch(Dispatchers.Default) {
                    service.syncLinkedAccount(id, null, name, email)
                }
            }
            if (accountName != null && accountName.equals(userAccount!!.email!!, ignoreCase = true)) {
                loadDefaultSnapshot(userAccount!!)
            } else {
                signOutAccount()
                openNextActivity()
            }
        } catch (e: Exception) {
            ExceptionLogger.reportWithPrefix(e, "startDownSync: ", AppLogger, tag)
        }
    }

    /**
     * An absent account is sent as ID 0 with a null parcelable; finishing afterwards keeps this
     * activity out of the way once the next one starts.
     */
    private fun openNextActivity() {
        try {
            val intent = Intent(applicationContext, nextActivity)
            val data = Bundle()
            data.putInt("User_Account_ID", userAccount?.id ?: 0)
            data.putParcelable("Full_User_Account", userAccount)
            data.putInt("Week_Delta", -1)
            intent.putExtra("bundle", data)
            startActivity(intent)
            finishAfterTransition()
        } catch (e: Exception) {
            ExceptionLogger.reportWithPrefix(e, ": ", AppLogger, tag)
        }
    }

    /**
     * Called after the snapshot sync succeeds; like onSnapshotsStale it advances progress and
     * leaves for the next activity.
     */
    override fun onSyncDone() {
        try {
            // The flag passed to stampStale is the only difference between this method and
            // onSnapshotsStale.
            lbService?.stampStale(userAccount!!.id, false)
            incrementProgress()
            openNextActivity()

        } catch (e: Exception) {
            ExceptionLogger.reportWithPrefix(e, "snapshotLoaded: ", AppLogger, tag)
        }
    }

    override fun onSnapshotsStale() {
        try {
            lbService?.stampStale(userAccount!!.id, true)
            incrementProgress()
            openNextActivity()
        } catch (e: Exception) {
            ExceptionLogger.reportWithPrefix(e, "snapshotLoaded: ", AppLogger, tag)
        }
    }

    /**
     * Status 0 continues with the last-save sync, whose loadCallback opens the next activity; with
     * no bound service, nothing follows. Any other status signs out and shows the error, with
     * status 4 shown without a code.
     */
    override fun onSnapshotRead(status: Int) {
        try {
            incrementProgress()
            if (status == 0) {
                val service = lbService
                if (service != null) {
                    val id = userAccount!!.id
                    val helper = lastSavedData
                    val callback = loadCallback
                    MainScope().launch {
                        syncFromLastSaveContinuation(service, callback, id, helper)
                    }
                }
            } else {
                signOutAccount()
                showSignInError(if (status == 4) 0 else status)
                setSignInVisible(true)
            }
        } catch (e: Exception) {
            ExceptionLogger.reportWithPrefix(e, "snapshotLoaded: ", AppLogger, tag)
        }
    }

    /**
     * All three outcomes go to applyAccountResult; only a linked account clears signingIn, ending
     * the interactive flow.
     */
    @JvmField var syncCallback: DefaultAccountCallback? = object : DefaultAccountCallback.Stub() {
        override fun onAccountLoaded(account: UserAccount?) {
            applyAccountResult(account)
        }

        override fun onAccountCreated(account: UserAccount?) {
            applyAccountResult(account)
        }

        override fun onAccountLinked(account: UserAccount?) {
            signingIn = false

            applyAccountResult(account)
        }
    }
    /**
     * Runs when the last-save sync ends, whatever the row count, and moves on to the next
     * activity.
     */
    var loadCallback: SyncCallback? = object : SyncCallback.Stub() {
        override fun onSyncFinished(rows: Long) {
            try {
                openNextActivity()
            } catch (e: Exception) {
                ExceptionLogger.reportWithPrefix(e, "syncFromLastSaveCompleted: ", AppLogger, tag)
            }
        }
    }

    /**
     * A null account shows sign-in and drops any Google session. An account with a non-empty email
     * needs a matching accountName, or sign-in stops with an error. A null or empty email skips
     * that check and goes straight to startDownSync.
     */
    private fun applyAccountResult(account: UserAccount?) {
        try {
            userAccount = account
            incrementProgress()
            if (userAccount == null) {
                setSignInVisible(true)
                if (signedInAccount != null) {
                    signOutAccount()
                }
            } else {
                if (userAccount?.email != null && userAccount?.email?.length != 0) {
                    if (accountName == null) {
                        showSignInError(0)
                        setSignInVisible(true)
                        return
                    } else if (!accountName.equals(userAccount?.email, ignoreCase = true)) {
                        showSignInError(0)
                        setSignInVisible(true)
                        return
                    }
                }
                startDownSync()
            }
        } catch (e: Exception) {
            ExceptionLogger.reportWithPrefix(e, ": ", AppLogger, tag)
        }
    }

    /**
     * The offline check comes before the status code, so an offline failure always shows the
     * connection message; 12501 is handed to the sync target's onSignInCancelled. super is called
     * for every request code.
     */
    protected override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (requestCode == RC_SIGN_IN) {
            try {
                incrementProgress()
                val task = GoogleSignIn.getSignedInAccountFromIntent(data)
                // getResult throws ApiException when sign-in failed; the catch below turns that
                // into a status.
                val account = task.getResult(ApiException::class.java)
                signedInAccount = account
                if (null != account) {
                    snapshotsClient = Games.getSnapshotsClient(this, account)
                    signInWithAccount()
                }
            } catch (e: ApiException) {
                val status = handleSignInException(e)
                if (!isOnline(this)) {
                    showMessage(getString(R.string.msg_no_connection_error), false)
                    setSignInVisible(true)
                } else if (status == 12501) {
                    if (syncTarget is SyncListener) {
                        val sl: SyncListener =  syncTarget as SyncListener

                        sl.onSignInCancelled()
                    }
                } else {
                    showSignInError(status)
                    setSignInVisible(true)
                }
            } catch (e: Exception) {
                ExceptionLogger.reportWithPrefix(e, "handleSignInResult: ", AppLogger, tag)
            }
        }
        super.onActivityResult(requestCode, resultCode, data)
    }

    /**
     * An unknown "Next_Activity_ID" falls back to DashboardActivity. setSignInVisible(false)
     * starts the screen in the loading state, with the bar reset to 0.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        try {
            super.onCreate(savedInstanceState)

            setContentView(R.layout.activity_welcome)
            linkingAccountUid = intent.getIntExtra("Linking_Account_UID", 0)
            val actId: Int = intent.getIntExtra("Next_Activity_ID", 0)
            nextActivity = if (activityIds.containsKey(actId)) activityIds.get(actId) else DashboardActivity::class.java
            signInButton = findViewById(R.id.btnSignIn)
            startButton = findViewById(R.id.btnStart)
            accountGuide = findViewById(R.id.tvAccountGuide)
            progressBar = findViewById(R.id.pbLoading)
            loadText = findViewById(R.id.tvLoadText)
            msgText = findViewById(R.id.tvMsg)
            signInButton?.setOnClickListener(clickListener)
            startButton?.setOnClickListener(clickListener)
            signedInAccount = null
            progressBar?.max = progressMax
            // Message, load text and start button share 80% of the app's small text size.
            val textSize = AppLogger.getSmallTextSizeSp(this) * 0.8f

            msgText?.setTextSize(textSize)
            loadText?.setTextSize(textSize)
            startButton?.setTextSize(textSize)
            setSignInVisible(false)
            showMessage(null, false)
            // The onSignInCancelled and onSignInFinished callbacks come back to this activity while it
            // is the syncTarget.
            syncTarget = this
            MobileAds.initialize(this, ReadyListener(this))
        } catch (e: Exception) {
            ExceptionLogger.reportWithPrefix(e, ": ", AppLogger, tag)
        }
    }

    /**
     * Views, callbacks and the sync target are released before super.onDestroy, so late callbacks
     * find null fields.
     */
    override fun onDestroy() {
        try {
            signInButton?.setOnClickListener(null)
            startButton?.setOnClickListener(null)
            clickListener = null
            syncCallback = null
            loadCallback = null
            nextActivity = null
            signInButton = null
            startButton = null
            accountGuide = null
            accountGuide = null
            progressBar = null
            loadText = null
            msgText = null
            userAccount = null
            syncTarget = null
        } catch (e: Exception) {
            ExceptionLogger.reportWithPrefix(e, ": ", AppLogger, tag)
        }
        super.onDestroy()
    }

    /**
     * Clears the names, so the next email check needs a fresh Games account-name lookup.
     */
    override fun onSignedOut() {
        lastSyncedName = null
        accountName = null
    }

    /**
     * Reached from onResume, from the silent sign-in listener, or after an exception; each path
     * continues into signInWithAccount.
     */
    public override fun onSignInFinished() {
        try {
            incrementProgress()
            signInWithAccount()
        } catch (e: Exception) {
            ExceptionLogger.reportWithPrefix(e, "signInSilently: ", AppLogger, tag)
        }
    }

    /**
     * While signingIn is true nothing happens, so returning from the sign-in intent does not start
     * it again. In linking mode the interactive sign-in always runs. Otherwise a cached account is
     * reused only if it holds every required scope; if not, silent sign-in runs.
     */
    public override fun onResume() {
        super.onResume()
        if (!signingIn) {
            if (linkingAccountUid > 0) {
                launchSignInIntent()
            } else {
                try {
                    signedInAccount = GoogleSignIn.getLastSignedInAccount(this)
                    val options = AppLogger.buildDriveSignInOptions()
                    if (signedInAccount != null) {
                        // Example: required {A, B} and granted {A} fails containsAll, so the code
                        // falls through to silent sign-in.
                        val scopes = options.scopes.toTypedArray()
                        val requiredScopes = HashSet<Scope>()
                        Collections.addAll(requiredScopes, *scopes)
                        val grantedScopes = HashSet(signedInAccount!!.grantedScopes)
                        if (grantedScopes.containsAll(requiredScopes)) {
                            val account = signedInAccount ?: return
                            snapshotsClient = Games.getSnapshotsClient(this, account)
                            if (syncTarget is SyncListener) {
                                val sl: SyncListener =  syncTarget as SyncListener
                                sl.onSignInFinished()
                            }
                            return
                        }
                    }
                    val silentOptions = AppLogger.buildDriveSignInOptions()
                    val client = GoogleSignIn.getClient(this, silentOptions)
                    client.silentSignIn().addOnCompleteListener(this,  SignInCompleteListener(this))
                } catch (e: Exception) {
                    // Even on failure the flow goes on through onSignInFinished with no account,
                    // which leads to startSync without a Google session.
                    AppLogger.log(logTag, "signInSilently: " + e.message)
                    handleSignInException(e)
                    signedInAccount = null
                    if (syncTarget is SyncListener) {
                        val sl: SyncListener =  syncTarget as SyncListener
                        sl.onSignInFinished()
                    }
                }
            }
        }
    }

    /**
     * ProgressBar clamps progress to its max, so calls beyond progressMax leave the bar full.
     */
    private fun incrementProgress() {
        if (progressBar != null) {
            progressBar?.progress = progressBar?.progress!! + 1
        }
    }

    /**
     * A null message hides the text view; otherwise the text is set, as plain or HTML, and shown.
     */
    private fun showMessage(msg: String?, isHtml: Boolean) {
        if (msg == null) {
            if (msgText == null) {
                return
            }
            msgText?.visibility = View.INVISIBLE
        } else {
            if (msgText != null) {
                if (!isHtml) {
                    msgText?.setText(msg)
                }
                else {
                    msgText?.setText(msg?.let { AppLogger.fromHtml(it) })
                }
            }
            if (msgText == null) {
                return
            }
            msgText?.visibility = View.VISIBLE
        }
    }

    /**
     * Showing resets the bar to 0 for a new run; hiding fills it to progressMax.
     */
    fun setLoadingVisible(visible: Boolean) {
        val visibility = if (visible) View.VISIBLE else View.INVISIBLE
        progressBar?.progress = if (visible) 0 else progressMax
        progressBar?.visibility = visibility
        loadText?.visibility = visibility
    }

    /**
     * Sign-in controls and the loading indicator are always shown opposite to each other.
     */
    private fun setSignInVisible(visible: Boolean) {
        val visibility = if (visible) View.VISIBLE else View.INVISIBLE
        signInButton?.visibility = visibility
        startButton?.visibility = visibility
        accountGuide?.visibility = visibility
        setLoadingVisible(!visible)
    }

    /**
     * Clearing linkingAccountUid keeps the next onResume from launching the interactive sign-in
     * again.
     */
    public override fun onSignInCancelled() {
        setSignInVisible(true)
        linkingAccountUid = 0
        signingIn = false
    }

    public override fun onBackPressed() {
        // Only as the task root with an empty back stack does back run prepareExit and finish.
        // Otherwise default back handling applies.
        if (isTaskRoot && supportFragmentManager.backStackEntryCount == 0) {
            prepareExit()
            finishAfterTransition()
        } else super.onBackPressed()
    }

    public override fun onPause() {
        super.onPause()
    }

    /**
     * RC_SIGN_IN ties the sign-in intent to its result; activityIds maps "Next_Activity_ID" values
     * 0 to 2 to the screens opened afterwards.
     */
    companion object {
        private const val RC_SIGN_IN = 1000
        private val activityIds: Map<Int, Class<*>> =
            mapOf(
                0 to DashboardActivity::class.java,
                1 to ActsActivity::class.java,
                2 to WeeklySummaryActivity::class.java
            )
    }
}
