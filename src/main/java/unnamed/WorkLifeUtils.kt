/*
 * Gathers stateless helpers that the screens and the data layer call directly. The date helpers
 * all work in the device's default time zone through Calendar, cutting a time to local midnight
 * before stepping by days, weeks, months or years; getRangeCalendar does this for the current
 * moment, and getDayStart, getWeekStart and getMonthStart do it for a given time. Number
 * formatting goes through formatString with Locale.US, while the date formatters use the device
 * locale for month and day names. The text-size helpers all chain from the fixed getTextSize
 * value.
 */
package unnamed

import android.app.Activity
import android.graphics.drawable.ColorDrawable
import android.view.View
import androidx.appcompat.content.res.AppCompatResources
import androidx.core.content.ContextCompat
import com.beltevan.worklifebalance.R
import com.google.android.ads.nativetemplates.NativeTemplateStyle
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdLoader
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.nativead.NativeAd
import com.google.android.material.snackbar.Snackbar
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.text.Html
import android.text.Spanned
import android.util.DisplayMetrics
import android.util.Log
import com.google.android.gms.auth.api.signin.GoogleSignInOptions
import com.google.android.gms.common.Scopes
import com.google.android.gms.common.api.Scope
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import kotlin.random.Random

/**
 * The app's shared helpers: formatting, day and range arithmetic, text sizes and logging. Times
 * are epoch seconds unless a name says Ms.
 */
object WorkLifeUtils {
    /** Preference times, e.g. "07:30". */
    @JvmField
    val TIME_FORMAT = SimpleDateFormat("HH:mm", Locale.US)

    /**
     * Its locale is read once, when WorkLifeUtils is first used, so a later change of device
     * language keeps the old day names.
     */
    @JvmField
    val FMT_DAY_OF_WEEK = SimpleDateFormat("EEEE", Locale.getDefault())

    /**
     * Locale.US keeps digits and separators fixed whatever the device language, so %d never yields
     * another script's digits.
     */
    fun formatString(format: String, vararg args: Any?): String = String.format(Locale.US, format, *args)

    fun log(tag: String, msg: String) {
        Log.d(tag, msg)
    }

    fun logWarn(tag: String, msg: String) {
        Log.w(tag, msg)
    }

    fun logError(tag: String, msg: String) {
        Log.e(tag, msg)
    }

    /**
     * Formats first, then logs under the fixed WLBalance.DB tag; the message string is built on
     * every call, since arguments are evaluated before Log.d runs.
     */
    fun debug(format: String, vararg args: Any?) {
        Log.d("WLBalance.DB", formatString(format, *args))
    }

    /**
     * Trims first, so " 42 " gives 42, while "4x", null and a number beyond Int range, such as
     * 99999999999, give default.
     */
    fun parseIntOrDefault(text: String?, default: Int): Int = text?.trim()?.toIntOrNull() ?: default

    fun toIntOrDefault(text: String?, default: Int): Int = parseIntOrDefault(text, default)

    fun fromHtml(html: String): Spanned = Html.fromHtml(html, Html.FROM_HTML_MODE_LEGACY)

    /** The body text size in sp; the screens scale their labels from it. */
    fun getTextSize(context: Context): Float = 16f

    /**
     * 16 × 0.875 gives 14 sp.
     */
    fun getSmallTextSizeSp(context: Context): Float = getTextSize(context) * 0.875f

    fun getDisplayMetrics(activity: Activity): DisplayMetrics = activity.resources.displayMetrics

    fun getCurrentHourFraction(): Double {
        val c = Calendar.getInstance()
        // Seconds are dropped: 07:30:59 gives 7.5.
        return c.get(Calendar.HOUR_OF_DAY) + c.get(Calendar.MINUTE) / 60.0
    }

    fun todayStart(): Date = getRangeCalendar(TimeRange.TODAY, 0).time

    fun getTodayRange(): Array<Long> = TimeRange.TODAY.getRange(0)

    /**
     * The start of the range that lies [delta] units (days, weeks, months or years) away from the
     * current one. ALL starts at the epoch.
     */
    fun getRangeCalendar(range: TimeRange, delta: Int): Calendar {
        val c = Calendar.getInstance()
        // Zeroing the time fields first makes every range start at local midnight before the day,
        // week, month or year step.
        c.set(Calendar.HOUR_OF_DAY, 0)
        c.set(Calendar.MINUTE, 0)
        c.set(Calendar.SECOND, 0)
        c.set(Calendar.MILLISECOND, 0)
        when (range) {
            // ALL ignores both delta and the midnight just set.
            TimeRange.ALL -> c.timeInMillis = 0L
            TimeRange.TODAY -> c.add(Calendar.DAY_OF_YEAR, delta)
            TimeRange.THIS_WEEK -> {
                // If the chosen first day lies after now, the check steps back seven days, keeping
                // the start at or before now; delta -1 then gives the previous week's start.
                c.set(Calendar.DAY_OF_WEEK, c.firstDayOfWeek)
                if (c.timeInMillis > System.currentTimeMillis()) c.add(Calendar.DAY_OF_YEAR, -7)
                c.add(Calendar.DAY_OF_YEAR, 7 * delta)
            }
            TimeRange.THIS_MONTH -> {
                // delta -1 in March gives Feb 1 at 00:00; Calendar.add rolls the year, so delta -1
                // in January gives Dec 1 of the previous year.
                c.set(Calendar.DAY_OF_MONTH, 1)
                c.add(Calendar.MONTH, delta)
            }
            TimeRange.THIS_YEAR -> {
                // delta 0 gives Jan 1 of this year at local midnight.
                c.set(Calendar.DAY_OF_YEAR, 1)
                c.add(Calendar.YEAR, delta)
            }
        }
        return c
    }

    /** The start of the day [days] away from the day holding [secs]. */
    fun getDayStartSeconds(secs: Long, days: Int): Long {
        val c = Calendar.getInstance()
        // secs is a Long, so secs * 1000 is computed in Long and does not overflow for far dates.
        c.timeInMillis = secs * 1000
        c.set(Calendar.HOUR_OF_DAY, 0)
        c.set(Calendar.MINUTE, 0)
        c.set(Calendar.SECOND, 0)
        c.set(Calendar.MILLISECOND, 0)
        // Adding DAY_OF_YEAR keeps local midnight across daylight-saving changes, so a day may
        // span 23 or 25 hours rather than 86400 seconds; the division back to seconds loses
        // nothing, because milliseconds were zeroed.
        c.add(Calendar.DAY_OF_YEAR, days)
        return c.timeInMillis / 1000
    }

    /** [start, end) of the day holding [secs]. */
    fun getDayBounds(secs: Long): Array<Long> = arrayOf(getDayStartSeconds(secs, 0), getDayStartSeconds(secs, 1))

    /** Calendar.DAY_OF_WEEK of the day holding [secs]: 1 is Sunday, 7 Saturday. */
    fun getDayOfWeekIndex(secs: Long): Int {
        val c = Calendar.getInstance()
        c.timeInMillis = secs * 1000
        return c.get(Calendar.DAY_OF_WEEK)
    }

    /**
     * Builds a new formatter on each call, so the current default locale and time zone apply.
     */
    fun formatDttmShortMs(millis: Long, is24Hour: Boolean): String =
        SimpleDateFormat(if (is24Hour) "MMM d, HH:mm" else "MMM d, h:mm a", Locale.getDefault()).format(Date(millis))

    fun formatDttmShortDate(date: Date, is24Hour: Boolean): String = formatDttmShortMs(date.time, is24Hour)

    fun formatDateTime(secs: Long, is24Hour: Boolean): String = formatDttmShortMs(secs * 1000, is24Hour)

    fun formatTimeShort(secs: Long, is24Hour: Boolean): String = getFmtTime(secs, is24Hour)

    fun getFmtTime(secs: Long, is24Hour: Boolean): String =
        SimpleDateFormat(if (is24Hour) "HH:mm" else "h:mm a", Locale.getDefault()).format(Date(secs * 1000))

    fun formatDateUser(secs: Long): String = SimpleDateFormat("MMM d, yyyy", Locale.getDefault()).format(Date(secs * 1000))

    /** "1:05:09" for 3909 seconds. */
    fun formatDuration(secs: Int): String = formatString("%d:%02d:%02d", secs / 3600, secs % 3600 / 60, secs % 60)

    /** "1h 05m" for 3909 seconds, "45m" under an hour. */
    fun formatDurationShort(secs: Int): String =
        if (secs >= 3600) formatString("%dh %02dm", secs / 3600, secs % 3600 / 60) else formatString("%dm", secs / 60)

    /** "1:05" for 65 minutes. */
    fun formatMinutesClock(minutes: Int): String = formatString("%d:%02d", minutes / 60, minutes % 60)

    /** "1:05" for 3909 seconds. */
    fun getFmtDurHhMm(secs: Int): String = formatString("%d:%02d", secs / 3600, secs % 3600 / 60)

    fun getRandomQuote(context: Context, arrayRes: Int): String {
        val quotes = context.resources.getStringArray(arrayRes)
        // Random.nextInt(size) throws for a size of 0, so an empty array is answered before it.
        return if (quotes.isEmpty()) "" else quotes[Random.nextInt(quotes.size)]
    }

    fun drawableToBitmap(drawable: Drawable): Bitmap {
        // A BitmapDrawable's own bitmap is returned as is; any other drawable is drawn into a new
        // ARGB_8888 bitmap at its intrinsic size.
        if (drawable is BitmapDrawable && drawable.bitmap != null) return drawable.bitmap
        // Drawables with no intrinsic size, such as a ColorDrawable reporting -1, get 1 pixel,
        // since createBitmap rejects zero or negative sizes.
        val w = if (drawable.intrinsicWidth > 0) drawable.intrinsicWidth else 1
        val h = if (drawable.intrinsicHeight > 0) drawable.intrinsicHeight else 1
        val bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        // As a side effect, this changes the drawable's bounds to the new bitmap's size.
        drawable.setBounds(0, 0, canvas.width, canvas.height)
        drawable.draw(canvas)
        return bitmap
    }

    /** The total tracked time shown under a list, e.g. "2h 05m". */
    fun formatTotal(context: Context, secs: Int): String = formatDurationShort(secs)

    /** A long snackbar on [view], above [anchor]. */
    fun makeSnackbar(view: View?, msg: String, anchor: View?): Snackbar =
        Snackbar.make(view!!, msg, Snackbar.LENGTH_LONG).setAnchorView(anchor)

    /** The look of the native ads in a list; mode 0 is the light one. */
    fun buildDefaultStyle(context: Context, mode: Int): NativeTemplateStyle =
        NativeTemplateStyle.Builder()
            .withMainBackgroundColor(ColorDrawable(ContextCompat.getColor(context,
                if (mode == 0) R.color.colorBackground else R.color.colorBackgroundDark)))
            .build()

    /** Tells an ad from the others, e.g. to skip one that came twice. */
    fun buildNativeAdKey(ad: NativeAd): String = "ad:" + ad.headline

    /**
     * Asks for up to [count] native ads. [onAd] gets each ad and whether more are coming, and a
     * last call with no ad when the loading ends without one.
     */
    fun loadNativeAds(activity: Activity, count: Int, onAd: (NativeAd?, Boolean) -> Unit) {
        // The lambda reads loader, so loader is declared lateinit and assigned before loadAds can
        // start any callback; isLoading being true tells onAd that more ads are on the way.
        lateinit var loader: AdLoader
        loader = AdLoader.Builder(activity, activity.getString(R.string.ad_native_id))
            .forNativeAd { ad -> onAd(ad, loader.isLoading) }
            .withAdListener(object : AdListener() {
                override fun onAdFailedToLoad(error: LoadAdError) = onAd(null, false)
            })
            .build()
        // count asks for several ads in one request; forNativeAd fires once for each ad received.
        loader.loadAds(AdRequest.Builder().build(), count)
    }

    /** Games sign-in with the app-folder scope the cloud save is kept in, and the e-mail. */
    fun buildDriveSignInOptions(): GoogleSignInOptions =
        GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_GAMES_SIGN_IN)
            .requestScopes(Scope(Scopes.DRIVE_APPFOLDER))
            .requestEmail()
            .build()

    /** Deletes a file or a directory with all it holds; true when it is gone. */
    fun deleteRecursive(file: java.io.File): Boolean = file.deleteRecursively()

    /** The colour the theme gives the attribute [attr], e.g. android.R.attr.textColorPrimaryInverse. */
    fun getAttrColor(context: Context, attr: Int): Int {
        val value = android.util.TypedValue()
        // With resolveRefs set to true, attribute references are followed to the final value; if
        // the theme lacks attr, the fresh TypedValue keeps resourceId 0 and data 0, so 0 is
        // returned.
        context.theme.resolveAttribute(attr, value, true)
        // A resource id means a colour resource to look up; otherwise data holds the literal
        // colour value.
        return if (value.resourceId != 0) ContextCompat.getColor(context, value.resourceId) else value.data
    }

    /** The text size of small print (dialogs, chart labels), below getSmallTextSizeSp. */
    fun getSmallerTextSize(context: Context?): Float = context?.let { getSmallTextSizeSp(it) * 0.8f } ?: 12f

    /** The same small print size for sizes given in dp, such as the chart's labels. */
    fun getSmallerTextSizeDp(context: Context?): Float = getSmallerTextSize(context)

    fun getDrawable(context: Context, resId: Int): Drawable? = AppCompatResources.getDrawable(context, resId)

    /** A short date, e.g. "Mar 7". */
    fun formatDateShort(secs: Long): String = SimpleDateFormat("MMM d", Locale.getDefault()).format(Date(secs * 1000))

    /** A month, e.g. "Mar 2024". */
    fun formatMonth(secs: Long): String = SimpleDateFormat("MMM yyyy", Locale.getDefault()).format(Date(secs * 1000))

    /** The start of the day [days] days away from the day holding [secs]. */
    fun getDayStart(secs: Long, days: Int): Calendar {
        val c = Calendar.getInstance()
        // Reuses getDayStartSeconds, so the result is local midnight as a Calendar.
        c.timeInMillis = getDayStartSeconds(secs, days) * 1000
        return c
    }

    /** The start of the week [weeks] weeks away from the week holding [secs]. */
    fun getWeekStart(secs: Long, weeks: Int): Calendar {
        val c = getDayStart(secs, 0)
        // As in getRangeCalendar, stepping back seven days keeps the week start at or before secs;
        // weeks 1 then gives the next week's start.
        c.set(Calendar.DAY_OF_WEEK, c.firstDayOfWeek)
        if (c.timeInMillis > secs * 1000) c.add(Calendar.DAY_OF_YEAR, -7)
        c.add(Calendar.DAY_OF_YEAR, 7 * weeks)
        return c
    }

    /** The start of the month [months] months away from the month holding [secs]. */
    fun getMonthStart(secs: Long, months: Int): Calendar {
        val c = getDayStart(secs, 0)
        // Day 1 is set first, so from Jan 31, months 1 gives Feb 1.
        c.set(Calendar.DAY_OF_MONTH, 1)
        c.add(Calendar.MONTH, months)
        return c
    }

    /** "May 4, 22:30" (or "May 4, 10:30 PM") for epoch seconds [secs]. */
    fun formatDttmShort(secs: Long, is24Hour: Boolean): String = formatDateTime(secs, is24Hour)

    /** A long snackbar on [view] with the message [msgRes]. */
    fun makeSnackbar(view: View?, msgRes: Int): Snackbar = Snackbar.make(view!!, msgRes, Snackbar.LENGTH_LONG)

    /** The short weekday name of a day, as the habit rows label their days. */
    fun formatDayLabel(day: Calendar): String = SimpleDateFormat("EEE", Locale.getDefault()).format(day.time)

    /** A habit name without its retry suffix: "Run — #002" gives "Run". */
    fun getRootName(name: String): String = name.substringBeforeLast(" — #")

    /** The retry number of a habit name: 2 for "Run — #002", 1 for the first try "Run". */
    fun getTrialNum(name: String): Int =
        if (name.contains(" — #")) name.substringAfterLast(" — #").toIntOrNull() ?: 0 else 1

    /** getTextSize, as the habit progress screen calls it. */
    fun getBaseTextSize(context: Context): Float = getTextSize(context)

    /** getAttrColor, as the habit progress screen calls it. */
    fun getThemeColor(context: Context, attr: Int): Int = getAttrColor(context, attr)

    /** "[count] / [total] days": the share of [total] days, with the unit in its singular or plural. */
    fun getFmtRatio(context: Context, count: Int, total: Int, unitRes: Int, unitsRes: Int): String =
        context.getString(R.string.fmt_ratio, count, total, context.getString(if (total == 1) unitRes else unitsRes))
}
