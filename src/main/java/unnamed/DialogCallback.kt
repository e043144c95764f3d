package unnamed

/** The user closed a message dialog. */
fun interface DialogCallback {
    fun onDismissed()
}
