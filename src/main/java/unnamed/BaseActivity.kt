/*
 * Holds the shared screen behaviour every app screen inherits: binding to LBService, dialogs and
 * notices, event sounds, and analytics events. onStart binds the service and onStop unbinds it, so
 * lbService and isBound are set only between those calls, once onServiceConnected has run
 * onServiceBound. onCreate sets up prefs, analytics and remote config, and onDestroy removes the
 * message and reward dialog fragments and the agreement dialog, clears prefs and releases the
 * sound player. Each analytics helper fills a Bundle and logs one named event, catching and
 * logging any failure. That includes a null analytics if onCreate failed before setting it.
 */
package unnamed

import android.content.ComponentName
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.ServiceConnection
import android.content.SharedPreferences
import android.media.MediaPlayer
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.net.Uri
import android.os.Bundle
import android.os.IBinder
import android.view.MenuItem
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.FragmentManager
import androidx.preference.PreferenceManager
import androidx.recyclerview.widget.RecyclerView
import com.beltevan.worklifebalance.R
import com.beltevan.worklifebalance.service.LBService
import com.google.android.gms.ads.AdSize
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings
import kotlin.math.abs

open class BaseActivity : AppCompatActivity() {
  /**
   * Tag passed to WorkLifeUtils.logError by every method here.
   */
  private val logTag = "WLBalance.BaseAct"
  /**
   * Fragment tag for the message dialog; reusing one tag keeps at most one message dialog
   * attached.
   */
  private val dialogMessageTag = "Dialog_Message"
  @JvmField
  protected var mediaPlayer: MediaPlayer? = null
  @JvmField
  protected var remoteConfig: FirebaseRemoteConfig? = null
  protected var analytics: FirebaseAnalytics? = null
  @JvmField
  protected var prefs: SharedPreferences? = null
  /** The bound LBService; null until onServiceBound and after the screen stops. */
  @JvmField
  var lbService: LBService? = null
  @JvmField
  var isBound = false
  companion object {
    /** The screen the user last opened. */
    @JvmField
    var currentActivity: BaseActivity? = null
  }

  /** The screen that receives the sync steps of the sign-in and cloud restore. */
  @JvmField
  var syncTarget: SyncTarget? = null
  @JvmField
  var serviceCallback: ServiceConnection? = object : ServiceConnection {
    override fun onServiceConnected(name: ComponentName, binder: IBinder) {
      // The binder is cast to LBService.LocalBinder, so this connection only works with a service
      // that returns that binder type.
      lbService = (binder as LBService.LocalBinder).getService()
      // isBound is set before onServiceBound so that overrides can already rely on lbService being
      // available.
      isBound = true
      onServiceBound()
    }

    override fun onServiceDisconnected(name: ComponentName) {
      lbService = null
      isBound = false
    }
  }

  /** Runs once LBService is bound. Screens load their data here; a SyncTarget through loadData. */
  open fun onServiceBound() {
    if (this is SyncTarget) loadData()
  }

  /** Shows a message to the user in a dialog. */
  open fun showMessage(msg: String) {
    showMessageDialog(msg, MessageDialogFragment.Type.INFO, 0, null)
  }

  /** Shows a notice at the bottom of the screen. */
  fun showNotice(msg: String, kind: NoticeBar.Kind, duration: Int, action: android.view.View.OnClickListener?) {
    NoticeBar.show(findViewById(android.R.id.content), msg, kind, duration, action)
  }

  /** Lets go of the service before the app's last screen closes. */
  fun prepareExit() {
    unbindLbService()
  }

  /**
   * Only unbinds when a binding is recorded, since Android throws for an unregistered connection.
   * The fields are cleared in every case.
   */
  private fun unbindLbService() {
    val connection = serviceCallback
    if (isBound && connection != null) unbindService(connection)
    isBound = false
    lbService = null
  }

  override fun onStart() {
    super.onStart()
    val connection = serviceCallback
    // Binds only when not already bound; BIND_AUTO_CREATE starts LBService if it is not running.
    if (!isBound && connection != null) bindService(Intent(this, LBService::class.java), connection, BIND_AUTO_CREATE)
  }

  override fun onStop() {
    // Unbinding before super.onStop keeps lbService null whenever the screen is not started.
    unbindLbService()
    super.onStop()
  }
  /**
   * Returns true only when the active network has a Wi-Fi, cellular or VPN transport. Any other
   * transport, no active network, or an exception gives false.
   */
  protected fun isOnline(context: Context): Boolean {
    var result = false
    try {
      val cm = context.getSystemService(CONNECTIVITY_SERVICE) as ConnectivityManager
      val networkCapabilities = cm.getNetworkCapabilities(cm.activeNetwork)
      if (networkCapabilities != null && networkCapabilities.run {
          hasTransport(NetworkCapabilities.TRANSPORT_WIFI) || hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) || hasTransport(NetworkCapabilities.TRANSPORT_VPN)
        }) {
        result = true
      }
    } catch (e: Exception) {
      WorkLifeUtils.logError(logTag, "isOnline: ${e.message}")
    }
    return result
  }
  fun removeExistingFragment(fm: FragmentManager, tag: String?) {
    // Runs queued transactions first so that a fragment added by an earlier commit() is already
    // findable by its tag.
    fm.executePendingTransactions()
    val ft = fm.beginTransaction()
    val existingFragment = fm.findFragmentByTag(tag)
    if (existingFragment != null) {
      // commitAllowingStateLoss lets the removal go through even after the activity's state was
      // saved, as can happen from onDestroy.
      ft.remove(existingFragment).commitAllowingStateLoss()
    }
  }
  /**
   * The dialog is not cancelable, so the user must press the confirm button (buttonText) or
   * cancel. Only the positive button runs listener.
   */
  fun confirmAction(title: String?, messageText: String, buttonText: Int, listener: DialogInterface.OnClickListener?) {
    try {
      val dlgBuilder = AlertDialog.Builder(this)
        .setTitle(title)
        .setMessage(messageText)
        .setPositiveButton(buttonText, listener)
        .setNegativeButton(android.R.string.cancel, null)
        .setCancelable(false)
      val dialog = dlgBuilder.show()
      // The message view is looked up after show(), once the dialog's views exist, so its text can
      // be set to the small text size.
      val textView = dialog.findViewById<TextView>(android.R.id.message)!!
      textView.textSize = WorkLifeUtils.getSmallTextSizeSp(this)
    } catch (ex: Exception) {
      WorkLifeUtils.logError(logTag, "confirmAction: ${ex.message}")
    }
  }
  /**
   * The dialog is built once and kept in agreementDialog until onDestroy. So a positiveBtnListener
   * given on a later call is ignored while the cached dialog exists. A confirm button appears only
   * if the first call passed a listener.
   */
  fun launchUserAgreement(positiveBtnListener: AgreementCallback?) {
    try {
      if (agreementDialog == null) {
        // Questions and answers are paired by index with aTexts, so both arrays must stay in the
        // same order and length.
        val qaTexts = intArrayOf(
          R.string.q_sign_in,
          R.string.q_start_offline,
          R.string.q_objective,
          R.string.q_privacy,
          R.string.q_personal_use,
          R.string.q_full_info
        )
        val aTexts = intArrayOf(
          R.string.a_sign_in,
          R.string.a_start_offline,
          R.string.a_objective,
          R.string.a_privacy,
          R.string.a_personal_use,
          R.string.a_full_info
        )
        val agBuilder = AlertDialog.Builder(this)
        agBuilder.setNegativeButton(R.string.act_close, null)
        agBuilder.setCancelable(false)
        if (positiveBtnListener != null) {
          agBuilder.setPositiveButton(R.string.act_confirm,
            DialogInterface.OnClickListener { _, _ -> positiveBtnListener.onConfirmed() })
        }
        val dvg = layoutInflater.inflate(R.layout.fragment_agreement_layout, null)
        val rvQA = dvg.findViewById<RecyclerView>(R.id.rvQA)
        // Answer text is shown at 80% of the small text size.
        rvQA.adapter = QAAdapter(buildQAs(qaTexts, aTexts), WorkLifeUtils.getSmallTextSizeSp(this) * .8f)
        agBuilder.setView(dvg)
        agreementDialog = agBuilder.create()
      }
      // Skips show() when the cached dialog is already on screen.
      if (agreementDialog != null && !agreementDialog!!.isShowing) {
        agreementDialog?.show()
      }
    } catch (ex: Exception) {
      WorkLifeUtils.logError(logTag, "launchUserAgreement: ${ex.message}")
    }
  }
  /**
   * With anchorId above zero the link becomes the qa_link URL plus "#" plus that string resource.
   * An anchorId of zero or less opens the plain link.
   */
  fun launchQA(anchorId: Int) {
    try {
      var url = getString(R.string.qa_link)
      if (anchorId > 0) url = "$url#${getString(anchorId)}"
      val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
      startActivity(intent)
    } catch (e: Exception) {
      WorkLifeUtils.logError(logTag, "launchQA: ${e.message}")
    }
  }
  // Runs before the default back navigation.
  fun handleBack() {
  }
  /**
   * handleBack runs before the dispatcher so subclasses can act before the default back
   * navigation.
   */
  override fun onBackPressed() {
    handleBack()
    onBackPressedDispatcher.onBackPressed()
  }
  private var agreementDialog: AlertDialog? = null
  protected fun getAdSize(): AdSize {
    val displayMetrics = WorkLifeUtils.getDisplayMetrics(this)
    // Converts the screen width to dp for the adaptive banner, for example 1080 px at density
    // 2.625 gives 411.
    val adWidth = (displayMetrics.widthPixels / displayMetrics.density).toInt()
    return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth)
  }
  override fun onCreate(savedInstanceState: Bundle?) {
    try {
      super.onCreate(savedInstanceState)
      // prefs is cleared again in onDestroy, so it is non-null only between onCreate and
      // onDestroy.
      prefs = PreferenceManager.getDefaultSharedPreferences(this)
      analytics = FirebaseAnalytics.getInstance(this)
      initRemoteConfig()
    } catch (e: Exception) {
      FirebaseCrashlytics.getInstance().recordException(e)
      "onCreate: ${e.message}"
    }
  }
  private fun initRemoteConfig() {
    try {
      // Remote values may be fetched at most once per hour (3600 s). Defaults come from the
      // remote_config_defaults XML.
      remoteConfig = FirebaseRemoteConfig.getInstance()
      val configSettings = FirebaseRemoteConfigSettings.Builder()
        .setMinimumFetchIntervalInSeconds(3600L)
        .build()
      remoteConfig!!.setConfigSettingsAsync(configSettings)
      remoteConfig!!.setDefaultsAsync(R.xml.remote_config_defaults)
      // fetch() only downloads values; nothing in this class activates them.
      remoteConfig!!.fetch()
    } catch (e: Exception) {
      WorkLifeUtils.logError(logTag, "initRemoteConfig: ${e.message}")
    }
  }
  override fun onDestroy() {
    try {
      // Both dialog tags are removed so no dialog fragment outlives the activity.
      removeExistingFragment(supportFragmentManager, dialogMessageTag)
      removeExistingFragment(supportFragmentManager, "vdialog_rw")
      agreementDialog?.dismiss()
      agreementDialog = null
      prefs = null
      releaseEventSound()
    } catch(ex: Exception) {
      WorkLifeUtils.logError(logTag, "onDestroy: ${ex.message}")
    } finally {
      // super.onDestroy runs in finally so the framework call happens even if cleanup throws.
      super.onDestroy()
    }
  }
  override fun onOptionsItemSelected(item: MenuItem): Boolean {
    // The toolbar home button goes through onBackPressed so handleBack runs for it too.
    if (item.itemId == android.R.id.home) {
      onBackPressed()
      return true
    }
    return super.onOptionsItemSelected(item)
  }
  /**
   * Builds one NamedValue per question with the answer of the same index. If aTexts is shorter,
   * the exception is logged and the pairs built so far are returned.
   */
  private fun buildQAs(qaTexts: IntArray, aTexts: IntArray): List<NamedValue> {
    val qa: MutableList<NamedValue> = mutableListOf()
    try {
      val len = qaTexts.size
      if (len > 0) {
        var i = 0
        do {
          qa.add(
            NamedValue(
              getString(qaTexts[i]),
              getString(aTexts[i])
            )
          )
        } while (++i < len)
      }
    } catch (e: Exception) {
      WorkLifeUtils.logError(logTag, "buildQAs: ${e.message}")
    }
    return qa
  }
  private fun releaseEventSound() {
    try {
      // Releasing before dropping the reference frees the player's native resources.
      mediaPlayer?.release()
      mediaPlayer = null
    } catch (e: Exception) {
      WorkLifeUtils.logError(logTag, "closeEventSound: ${e.message}")
    }
  }
  fun playEventSound(resourceId: Int) {
    try {
      // A resourceId of zero or less plays nothing. Otherwise the previous player is released
      // first, so at most one player is held.
      if (resourceId > 0) {
        releaseEventSound()
        mediaPlayer = MediaPlayer.create(this, resourceId)
        // MediaPlayer.create can return null, in which case start is skipped.
        mediaPlayer?.start()
      }
    } catch (e: Exception) {
      WorkLifeUtils.logError(logTag, "playEventSound: ${e.message}")
    }
  }
  fun showRewardDialog(
    title: String,
    msg: String,
    iconResource: Int,
    color: Int,
    columnMultiplier: Float,
    reward: Int,
    listener: SleepCallback?) {
    try {
      // The reward dialog replaces any existing one under the "vdialog_rw" tag and is always
      // followed by the success sound.
      val dlg = RewardDialogFragment.Companion.newInstance(
        title, msg, iconResource, color, columnMultiplier, reward)
      dlg.listener = listener
      val fm = supportFragmentManager
      val ft = fm.beginTransaction()
      removeExistingFragment(fm, "vdialog_rw")
      ft.add(0, dlg, "vdialog_rw")
      ft.commit()
      playEventSound(R.raw.successful_horns)
    } catch (e: Exception) {
      WorkLifeUtils.logError(logTag, "showRewardDialog: ${e.message}")
    }
  }
  fun showMessageDialog(
    msg: String,
    type: MessageDialogFragment.Type,
    iconResource: Int,
    callback: DialogCallback?) {
    // Values go into fragment arguments so the dialog can be rebuilt from them if the system
    // recreates it.
    val dlg = MessageDialogFragment()
    val args = Bundle()
    args.putString("message", msg)
    args.putInt("message_type", type.value)
    args.putInt("icon_resource", iconResource)
    args.putBoolean("flag_listened", false)
    dlg.arguments = args
    dlg.callback = callback
    val fm = supportFragmentManager
    val ft = fm.beginTransaction()
    // Called after beginTransaction but committed on its own, so the old dialog's removal is
    // queued before the new one is added.
    removeExistingFragment(fm, dialogMessageTag)
    ft.add(0, dlg, dialogMessageTag)
    ft.commit()
  }
  fun trackAreaTime(activityAreaId: Int, seconds: Int) {
    try {
      // Area ids not listed here log nothing.
      val actionName = when(activityAreaId) {
        ActivityKind.CAREER.id -> "wlb_career"
        ActivityKind.REST_SLEEP.id -> "wlb_sleep"
        ActivityKind.FUN_HOBBIES.id -> "wlb_fun"
        ActivityKind.FAMILY_RELATIONSHIPS.id -> "wlb_family"
        ActivityKind.FRIENDS_SOCIAL_LIFE.id -> "wlb_friends"
        ActivityKind.PERSONAL_GROWTH.id -> "wlb_growth"
        ActivityKind.CONTRIBUTION_TO_SOCIETY.id -> "wlb_society"
        ActivityKind.HEALTH.id -> "wlb_health"
        else -> null
      }
      if (actionName != null) {
        val params = Bundle()
        // Seconds become hours, for example 5400 becomes 1.5.
        params.putFloat("wlb_time_in_hr", seconds / 3600f)
        analytics!!.logEvent(actionName, params)
      }
    } catch (e: Exception) {
      WorkLifeUtils.logError(logTag, "submitFATrackArea: ${e.message}")
    }
  }
  fun submitGemSourceAnalytics(source: Int) {
    try {
      // A positive source logs gems in; zero or negative logs gems out. Both use the absolute
      // count, so -3 logs wlb_gem_out with count 3 and value 0.012.
      val actionName =
        if (source > 0) "wlb_gem_in"
        else "wlb_gem_out"
      val params = Bundle()
      params.putInt("wlb_count", abs(source))
      params.putDouble("value", 0.004 * abs(source))
      params.putString("currency", "USD")
      analytics!!.logEvent(actionName, params)
    } catch (e: Exception) {
      WorkLifeUtils.logError(logTag, "submitFAGemSource: ${e.message}")
    }
  }
  fun submitFeedbackAnalytics(
    username: String?,
    userId: String?,
    title: String?,
    content: String?) {
    try {
      val params = Bundle()
      params.putString("wlb_uid", "${username ?: ""}|${userId ?: ""}")
      params.putString("content", "$title|$content")
      analytics!!.logEvent("wlb_private_fb", params)
    } catch (e: Exception) {
      WorkLifeUtils.logError(logTag, "submitFAFeedback: ${e.message}")
    }
  }
  fun submitSearchAnalytics(query: String?) {
    try {
      // Only queries longer than five characters are logged.
      if (query != null && query.length > 5) {
        val params = Bundle()
        params.putString(FirebaseAnalytics.Param.SEARCH_TERM, query)
        params.putDouble("wlb_time_in_hr", WorkLifeUtils.getCurrentHourFraction())
        analytics!!.logEvent(FirebaseAnalytics.Event.SEARCH, params)
      }
    } catch (e: Exception) {
      WorkLifeUtils.logError(logTag, "submitFASearchAct: ${e.message}")
    }
  }
  fun logActivityAnalytics(activityId: Int, activityAreaId: Int) {
    try {
      val params = Bundle()
      params.putInt("wlb_act_id", activityId)
      params.putInt("wlb_life_area", activityAreaId)
      analytics!!.logEvent("wlb_log_act", params)
      // Each logged activity also records one gem out.
      submitGemSourceAnalytics(-1)
    } catch (e: Exception) {
      WorkLifeUtils.logError(logTag, "submitFALogAct: ${e.message}")
    }
  }
  fun trackActivityAnalytics(activityId: Int, activityAreaId: Int) {
    try {
      val params = Bundle()
      params.putInt("wlb_act_id", activityId)
      params.putInt("wlb_life_area", activityAreaId)
      analytics!!.logEvent("wlb_track_act", params)
    } catch (e: Exception) {
      WorkLifeUtils.logError(logTag, "submitFATrackAct: ${e.message}")
    }
  }
  fun submitNewHabitAnalytics(count: Int) {
    try {
      val params = Bundle()
      // Counts below one are logged as one, so 0 becomes 1.
      params.putLong("wlb_count", maxOf(1, count).toLong())
      analytics!!.logEvent("wlb_new_habit", params)
    } catch (e: Exception) {
      WorkLifeUtils.logError(logTag, "submitFANewHabit: ${e.message}")
    }
  }
  fun logWrapup() {
    try {
      val params = Bundle()
      params.putDouble("wlb_time_in_hr", WorkLifeUtils.getCurrentHourFraction())
      analytics!!.logEvent("wlb_wrapup", params)
    } catch (e: Exception) {
      WorkLifeUtils.logError(logTag, "submitFAWrapup: ${e.message}")
    }
  }
}
