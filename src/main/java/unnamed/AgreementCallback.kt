/*
 * Single-method interface, so Kotlin callers can pass a lambda.
 */
package unnamed

/** The user confirmed the user agreement. */
fun interface AgreementCallback {
    fun onConfirmed()
}
