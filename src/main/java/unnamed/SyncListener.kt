package unnamed

/**
 * The steps of signing in and restoring from the cloud save, reported to the screen that runs them.
 */
interface SyncListener : SyncTarget {
    /** The silent sign-in finished, with or without an account. */
    fun onSignInFinished()

    /** The cloud save is the one already synced. */
    fun onSyncDone()

    /** The cloud listing came from a stale cache, so the local data is marked stale. */
    fun onSnapshotsStale()

    /** The cloud save was read (0), there was none to read (0), or reading failed (its status code). */
    fun onSnapshotRead(status: Int)

    /** The Google account was signed out. */
    fun onSignedOut()

    /** The sign-in screen was cancelled. */
    fun onSignInCancelled()
}
