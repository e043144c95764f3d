package unnamed

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import com.beltevan.worklifebalance.R
import com.google.android.ads.nativetemplates.TemplateView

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

class ItemLeaderBinding private constructor(val root: View) {
    val tvPlayer: TextView = root.findViewById(R.id.tvPlayer)
    val tvScore: TextView = root.findViewById(R.id.tvScore)
    val tvDetail: TextView = root.findViewById(R.id.tvDetail)
    val tvRank: TextView = root.findViewById(R.id.tvRank)
    val tvTitle: TextView = root.findViewById(R.id.tvTitle)

    companion object {
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attach: Boolean) =
            ItemLeaderBinding(inflater.inflate(R.layout.item_leader, parent, attach))
    }
}
