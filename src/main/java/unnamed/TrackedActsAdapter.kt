/*
 * Lists past acts as rows with start, add or help buttons, and places a native ad after the first
 * act of every group of six. items keeps the acts alone. Each submitListAndAds copies them, mixes
 * in the ads on the Default dispatcher and passes the copy to ListAdapter's submitList on the main
 * thread, so the adapter's positions count ads and acts together. Button taps on a row go to the
 * ActPickListener given at construction.
 */
package unnamed

import android.content.Context
import android.text.format.DateFormat
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import com.google.android.ads.nativetemplates.NativeTemplateStyle
import com.google.android.gms.ads.nativead.NativeAd
import java.util.Date
import kotlin.math.ceil
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/** List adapter for past acts with native ads placed between them */
class TrackedActsAdapter(private val mContext: Context, private val mListener: ActPickListener,
                   private val adStyle: NativeTemplateStyle): ListAdapter<HabitListItem,
    RecyclerView.ViewHolder>(DiffCallback()) {
  /**
   * Holds the acts only. Ads are mixed in on each submit.
   */
  var items: List<HabitListItem>? = null
  /**
   * Ad entries, used in turn when there are more ad slots than ads; while the list is empty,
   * submitListAndAds shows the acts alone.
   */
  val ads: ArrayList<HabitListItem> = ArrayList()

  /**
   * Sleep intervals use type 1, everything else type 0, which creates a native ad holder.
   */
  override fun getItemViewType(position: Int): Int =
      if (getItem(position)?.payload is SleepInterval) 1 else 0

  override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
    val entry: HabitListItem? = getItem(position)
    if (holder is NativeAdHolder) {
      with(holder.binding) {
        val nativeAd: NativeAd? = if (entry?.payload is NativeAd) entry.payload else null
        if (nativeAd != null) {
          nativeTemplate.setStyles(adStyle)
          nativeTemplate.setNativeAd(nativeAd)
        }
      }    } else if (holder is PastActViewHolder) {
      try {
        val bindingRef = holder.binding

        val activity: SleepInterval? = if (entry?.payload is SleepInterval) entry.payload else null
        if (activity != null) {
          // The act's aid picks the kind whose tint colors the icon on the task label.
          val kind: ActivityKind = ActivityKind.fromId(activity.kind)
          bindingRef!!.tvTask.text = activity.name
          bindingRef.tvTask.setCompoundDrawableTintList(kind.getTintList(mContext))
          bindingRef.tvDur.text = WorkLifeUtils.formatDurationShort(activity.duration)
          bindingRef.tvStartDttm.text = activity.formatRange(mContext)

          val date = Date()
          // A start of zero or below shows the current time. Seconds are converted to
          // milliseconds.
          if (activity.startSeconds > 0L) date.time = activity.startSeconds * 1000
          bindingRef.tvEndDttm.text =
              WorkLifeUtils.formatDttmShortDate(date, DateFormat.is24HourFormat(mContext))
          // A positive status shows only the help button. Otherwise the start and add buttons are
          // shown.
          if (activity.status > 0) {
            bindingRef.btnHelp.setOnClickListener { v -> mListener.onLockedActSelected(v, activity) }
            bindingRef.btnStartAct.visibility = View.GONE
            bindingRef.btnAddAct.visibility = View.INVISIBLE
            bindingRef.btnHelp.visibility = View.VISIBLE
          } else {
            bindingRef.btnStartAct.setOnClickListener { v -> mListener.onActSelected(v, activity) }
            bindingRef.btnAddAct.setOnClickListener { mListener.onPastActRequested(activity) }
            bindingRef.btnStartAct.visibility = View.VISIBLE
            bindingRef.btnAddAct.visibility = View.VISIBLE
            bindingRef.btnHelp.visibility = View.GONE
          }
        }
      } catch (e: Exception) {
        ErrorLogger.report(e, "ViewHolder.bind: ", WorkLifeUtils, "WLBalance.TrARvAdp")
      }
    }
  }

  /**
   * Type 1 from getItemViewType is an act row; every other type gets an ad holder.
   */
  override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
      if (viewType == 1) {
        val layoutInflater = LayoutInflater.from(parent.context)
        PastActViewHolder(ItemPastActBinding.inflate(layoutInflater, parent, false))
      } else {
        val layoutInflater = LayoutInflater.from(parent.context)
        NativeAdHolder(ItemNativeAdSmallBinding.inflate(layoutInflater, parent, false))
      }

  /** Wraps the acts into list items and submits them together with the ads. */
  fun submitActs(list: List<SleepInterval>) {
    val newList = ArrayList<HabitListItem>(list.size)

    // The id string is used as the item key.
    for (item in list) newList.add(HabitListItem(item.id.toString(), item))
    // items is replaced before the submit, so the mixing always starts from the newest acts.
    items = newList
    submitListAndAds()
  }

  fun submitListAndAds() {
    try {
      val current = items
      // Ad placement runs off the main thread. submitList is called back on Main.
      if (current != null) CoroutineScope(Dispatchers.Default).launch {
        // The ad of group i lands at index 6i + 1: group 0 at 1, group 1 at 7, group 2 at 13.
        val insertMapper: (s: Int) -> Int = { v -> v * 6 + 1 }
        // Ads go into a copy, so items keeps only acts.
        val source: ArrayList<HabitListItem> = ArrayList(current)
        if (current.size >= 1 && ads.isNotEmpty()) {
          // Find the last item index to insert an ad to
          var index = ceil(source.size * 1.0 / 6).toInt() - 1
          while (index >= 0) {
            val adIndex = insertMapper(index)
            // adIndex may equal the size, which appends the ad after the last act, as happens with
            // a single act.
            if (adIndex <= source.size) source.add(adIndex, ads[index % ads.size])
            index--
          }
        } else if (ads.isNotEmpty() && current.isEmpty()) {
          source.add(ads[0])
        }
        withContext(Dispatchers.Main) {
          submitList(source)
        }
      }
    } catch (e: Exception) {
      ErrorLogger.report(e,"submitListAndAds: ",WorkLifeUtils,"WLBalance.TrARvAdp")
    }
  }

  class PastActViewHolder(val binding: ItemPastActBinding): RecyclerView.ViewHolder(binding.root)
}
