/*
 * Stub is an empty abstract class implementing it, for subclassing.
 */
package unnamed

/**
 * Reports how many rows a restore from the cloud save brought in, or -1 when it failed.
 */
interface SyncCallback {
    fun onSyncFinished(rows: Long)

    abstract class Stub : SyncCallback
}
