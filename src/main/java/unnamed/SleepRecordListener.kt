/*
 * SleepConfirmClickListener calls it with a rating rounded to whole stars.
 */
package unnamed

/** The host of the sleep record dialog: saves the night the user confirmed (times in epoch seconds). */
interface SleepRecordListener {
    fun onSleepRecord(rating: Int, start: Long, end: Long)
}
