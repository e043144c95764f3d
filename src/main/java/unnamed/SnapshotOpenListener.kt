/*
 * Serves both directions of the cloud save as one open-snapshot listener, and the constructor used
 * decides which. onComplete reads when owner is set and writes otherwise. Reading stores the
 * snapshot's data on the screen as lastSavedData and reports a status. Writing replaces the
 * snapshot's bytes with the local data as JSON and commits. On success it stamps the save time and
 * records the sync in the store.
 */
package unnamed

import com.google.android.gms.games.SnapshotsClient
import com.google.android.gms.games.snapshot.Snapshot
import com.google.android.gms.games.snapshot.SnapshotMetadataChange
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task

/**
 * Handles an opened cloud save. Built with the data of a save, it writes that data into the
 * snapshot, commits it and records the sync; built with the screen restoring from the cloud, it
 * reads the snapshot for it and reports the outcome to the screen's sync target.
 */
class SnapshotOpenListener private constructor(
    private val owner: SnapshotSyncActivity?,
    private val task: SaveUpdatedUserDataTask?,
    private val client: SnapshotsClient?,
    private val data: WLBalance?,
    private val account: UserAccount?
) : OnCompleteListener<SnapshotsClient.DataOrConflict<Snapshot>> {

    constructor(owner: SnapshotSyncActivity) : this(owner, null, null, null, null)

    constructor(task: SaveUpdatedUserDataTask, client: SnapshotsClient, data: WLBalance, account: UserAccount) :
        this(null, task, client, data, account)

    override fun onComplete(result: Task<SnapshotsClient.DataOrConflict<Snapshot>>) {
        if (owner != null) read(result, owner) else write(result)
    }

    private fun read(result: Task<SnapshotsClient.DataOrConflict<Snapshot>>, screen: SnapshotSyncActivity) {
        // Zero reports success; a failure reports whatever code the screen's handleException
        // returns.
        var status = 0
        if (result.isSuccessful) {
            screen.lastSavedData = WLBalance(result.result!!.data)
        } else {
            status = screen.handleException(result.exception!!, "openSnapshot: failed")
        }
        (screen.syncTarget as? SyncListener)?.onSnapshotRead(status)
    }

    private fun write(result: Task<SnapshotsClient.DataOrConflict<Snapshot>>) {
        try {
            // Rethrowing the open failure sends it to the same log as the other write failures.
            if (!result.isSuccessful) throw result.exception!!
            val snapshot = result.result!!.data
            snapshot.snapshotContents.writeBytes(data!!.toJsonBytes())
            val change = SnapshotMetadataChange.Builder().setDescription(task!!.snapshotName).build()
            // The commit runs asynchronously; the stamp and the sync record happen only after it
            // succeeds.
            client!!.commitAndClose(snapshot, change).addOnSuccessListener { metadata ->
                // The save's time, in seconds, is what the next start compares the cloud save with.
                data.updatedDttm = metadata.lastModifiedTimestamp / 1000
                task.database?.finishDataSync(account!!.id, data)
            }
        } catch (e: Exception) {
            // The fallback tag is the same string that SaveUpdatedUserDataTask uses.
            ErrorLogger.logException(e, "saveSnapshot: ", WorkLifeUtils, task?.tag ?: "WLBalance.SaveUD")
        }
    }
}
