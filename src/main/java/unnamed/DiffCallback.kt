/*
 * Lets the list's DiffUtil tell moved, changed and new rows apart.
 */
package unnamed

import androidx.recyclerview.widget.DiffUtil

/** Rows with the same key are the same row; their content is the same when the payloads are. */
class DiffCallback : DiffUtil.ItemCallback<HabitListItem>() {
    override fun areItemsTheSame(oldItem: HabitListItem, newItem: HabitListItem): Boolean = oldItem.key == newItem.key

    override fun areContentsTheSame(oldItem: HabitListItem, newItem: HabitListItem): Boolean =
        oldItem.payload === newItem.payload
}
