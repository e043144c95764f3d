/*
 * Wraps the small native-ad template binding as a RecyclerView row for HabitListItem ads.
 */
package unnamed

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.google.android.ads.nativetemplates.NativeTemplateStyle
import com.google.android.gms.ads.nativead.NativeAd

/** A list row showing a native ad. */
class NativeAdHolder(val binding: ItemNativeAdSmallBinding) : RecyclerView.ViewHolder(binding.root) {
    /** Shows the row's ad, when the row holds one, in the given style. */
    fun bind(item: HabitListItem?, style: NativeTemplateStyle) {
        // A row whose payload is not a NativeAd leaves the template as it was.
        val ad = item?.payload as? NativeAd ?: return
        binding.nativeTemplate.setStyles(style)
        binding.nativeTemplate.setNativeAd(ad)
    }

    /**
     * create inflates the row without attaching it to the parent, because RecyclerView attaches
     * rows itself.
     */
    companion object {
        /** A new ad row for the list [parent]. */
        fun create(parent: ViewGroup) =
            NativeAdHolder(ItemNativeAdSmallBinding.inflate(LayoutInflater.from(parent.context), parent, false))
    }
}
