/*
 * Single-method interface, declared on its own so that any host screen can implement it.
 */
package unnamed

/** The host of the week picker: the user picked the week [range] ([start, end) in epoch seconds). */
interface DateRangeListener {
    fun onRangeSelected(range: Array<Long>)
}
