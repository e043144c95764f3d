/*
 * Receives the list of saved-game snapshot metadata and decides how to sync. It picks the most
 * recently modified snapshot and compares its time with the account's last sync time. It then
 * opens that snapshot through SnapshotOpenListener, reports that sync is done, or reports a read
 * result code to the sync target. Each path ends in at most one SyncListener callback or hands off
 * to the open listener.
 */
package unnamed

import com.google.android.gms.games.AnnotatedData
import com.google.android.gms.games.SnapshotsClient
import com.google.android.gms.games.snapshot.SnapshotMetadata
import com.google.android.gms.games.snapshot.SnapshotMetadataBuffer
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task
import unnamed.WorkLifeUtils as AppLogger
import unnamed.ErrorLogger as ErrorLog

class SnapshotLoadCallback(
    val owner: SnapshotSyncActivity,
    val userAccount: UserAccount
) : OnCompleteListener<AnnotatedData<SnapshotMetadataBuffer>> {
    override fun onComplete(task: Task<AnnotatedData<SnapshotMetadataBuffer>>) {
        val errorCode: Int
        if (task.isSuccessful()) {
            val snap = task.getResult()
            // Stale data reports onSnapshotsStale and stops without reading.
            if (snap.isStale) {
                val stl = owner.syncTarget
                if (stl is SyncListener) {
                    stl.onSnapshotsStale()
                }
                return
            }
            val result = snap.get()
            var cloudSnap: SnapshotMetadata? = null
            if (result != null) {
                // Keeps the snapshot with the largest lastModifiedTimestamp; the strict comparison
                // keeps the first of equal ones, e.g. 1000, 3000, 3000 selects the second.
                var lastModified = 0L
                "*** Found snapshots: " + result.getCount()
                val snapIterator = result.iterator()
                while (snapIterator.hasNext()) {
                    val snapshot =
                        snapIterator.next()
                    if (lastModified < snapshot.lastModifiedTimestamp) {
                        lastModified = snapshot.lastModifiedTimestamp
                        cloudSnap = snapshot
                    }
                }
            }
            // With no usable snapshot the code falls through and reports onSnapshotRead with this
            // code 0.
            errorCode = 0
            if (cloudSnap != null) {
                cloudSnap.uniqueName
                // Milliseconds are cut to whole seconds to match syncTime, e.g. 12345678 ms gives
                // 12345 s.
                val modifiedSec = cloudSnap.lastModifiedTimestamp / 1000
                AppLogger.formatDttmShortMs(modifiedSec * 1000, false)
                if (modifiedSec != userAccount.syncTime) {
                    // The cloud snapshot differs from the local one: open it
                    try {
                        val client = owner.snapshotsClient!!
                        // Passing false means no new snapshot is created if the name is missing;
                        // conflicts keep the version with the highest progress.
                        client.open(cloudSnap.uniqueName, false, SnapshotsClient.RESOLUTION_POLICY_HIGHEST_PROGRESS)
                            .addOnCompleteListener(SnapshotOpenListener(owner))
                        return
                    } catch (e: Exception) {
                        // A missing client (the !! throws) or a failed call is logged and reported
                        // as onSnapshotRead with code 0.
                        ErrorLog.logPrefixed(e, "loadDefaultFromSnapshot: ", AppLogger, owner.logTag)
                        (owner.syncTarget as? SyncListener)?.onSnapshotRead(errorCode)
                        return
                    }
                }
                val stl = owner.syncTarget
                if (stl is SyncListener) {
                    stl.onSyncDone()
                }
                return
            }
        } else {
            errorCode = owner.handleException(task.getException()!!, "loadDefaultSnapshot: failed")
        }
        val stl = owner.syncTarget
        if (stl is SyncListener) {
            stl.onSnapshotRead(errorCode)
        }
    }
}
