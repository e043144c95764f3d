package unnamed

import androidx.recyclerview.widget.RecyclerView

/** A list row showing a native ad. */
class NativeAdHolder(val binding: ItemNativeAdSmallBinding) : RecyclerView.ViewHolder(binding.root)
