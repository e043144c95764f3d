/*
 * Each binding is built only through its companion inflate, which inflates the row layout and
 * passes the returned view to the private constructor. The property initializers then look up
 * every child view once, so adapters can reuse the held references instead of searching the tree
 * on each bind. Because the properties are non-null Kotlin types, construction throws if the
 * inflated layout lacks any of the listed ids.
 */
package unnamed

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.beltevan.worklifebalance.R
import com.google.android.ads.nativetemplates.TemplateView
import com.google.android.material.card.MaterialCardView

// The view bindings of the list rows: each inflates its layout and holds the views the adapters
// fill, named by their ids.

class ItemPastActBinding private constructor(val root: View) {
    val tvTask: TextView = root.findViewById(R.id.tvTask)
    val tvDur: TextView = root.findViewById(R.id.tvDur)
    val tvStartDttm: TextView = root.findViewById(R.id.tvStartDttm)
    val tvEndDttm: TextView = root.findViewById(R.id.tvEndDttm)
    val btnHelp: Button = root.findViewById(R.id.btnHelp)
    val btnStartAct: Button = root.findViewById(R.id.btnStartAct)
    val btnAddAct: Button = root.findViewById(R.id.btnAddAct)

    companion object {
        // When attach is true and parent is non-null, LayoutInflater.inflate returns parent rather
        // than the row, so root becomes the parent and the lookups search the whole parent.
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attach: Boolean) =
            ItemPastActBinding(inflater.inflate(R.layout.item_past_act, parent, attach))
    }
}

class ItemNativeAdSmallBinding private constructor(val root: View) {
    val nativeTemplate: TemplateView = root.findViewById(R.id.nativeTemplate)

    companion object {
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attach: Boolean) =
            ItemNativeAdSmallBinding(inflater.inflate(R.layout.item_native_ad_small, parent, attach))
    }
}

class ItemHabitBinding private constructor(val root: MaterialCardView) {
    val btnReward: Button = root.findViewById(R.id.btnReward)
    val tvHabit: TextView = root.findViewById(R.id.tvHabit)
    val tvArea: TextView = root.findViewById(R.id.tvArea)
    val tvAct: TextView = root.findViewById(R.id.tvAct)
    val tvStatus: TextView = root.findViewById(R.id.tvStatus)
    val llSum: LinearLayout = root.findViewById(R.id.llSum)
    val llBehavior: LinearLayout = root.findViewById(R.id.llBehavior)
    val llActions: LinearLayout = root.findViewById(R.id.llActions)
    val tvCurrStage: TextView = root.findViewById(R.id.tvCurrStage)
    val ivImage: ImageView = root.findViewById(R.id.ivImage)
    val tvDates: TextView = root.findViewById(R.id.tvDates)
    val tvDayNum: TextView = root.findViewById(R.id.tvDayNum)
    val tvDayEx: TextView = root.findViewById(R.id.tvDayEx)
    val tvScore: TextView = root.findViewById(R.id.tvScore)
    val btnAddPast: Button = root.findViewById(R.id.btnAddPast)
    val btnStartAct: Button = root.findViewById(R.id.btnStartAct)

    companion object {
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attach: Boolean) =
            ItemHabitBinding(inflater.inflate(R.layout.item_habit, parent, attach) as MaterialCardView)
    }
}

class ItemLeaderBinding private constructor(val root: View) {
    val tvPlayer: TextView = root.findViewById(R.id.tvPlayer)
    /**
     * tvScore has the same id name as ItemHabitBinding.tvScore; each lookup stays inside its own
     * row's root, so the two do not clash.
     */
    val tvScore: TextView = root.findViewById(R.id.tvScore)
    val tvDetail: TextView = root.findViewById(R.id.tvDetail)
    val tvRank: TextView = root.findViewById(R.id.tvRank)
    val tvTitle: TextView = root.findViewById(R.id.tvTitle)

    companion object {
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attach: Boolean) =
            ItemLeaderBinding(inflater.inflate(R.layout.item_leader, parent, attach))
    }
}
