/*
 * A fun interface, so a Kotlin lambda can be passed wherever one is needed.
 */
package unnamed

/** Tries a step of the start-up again. */
fun interface RetryListener {
    fun onRetry()
}
