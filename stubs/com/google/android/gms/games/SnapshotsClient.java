// Stand-in for Play Games' SnapshotsClient (see Games): saved games kept in this process, per
// Google account and name. A snapshot keeps the bytes last committed to it and when that was.
package com.google.android.gms.games;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.games.snapshot.Snapshot;
import com.google.android.gms.games.snapshot.SnapshotMetadata;
import com.google.android.gms.games.snapshot.SnapshotMetadataBuffer;
import com.google.android.gms.games.snapshot.SnapshotMetadataChange;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SnapshotsClient {
    public static final int RESOLUTION_POLICY_MANUAL = -1;
    public static final int RESOLUTION_POLICY_LONGEST_PLAYTIME = 1;
    public static final int RESOLUTION_POLICY_LAST_KNOWN_GOOD = 2;
    public static final int RESOLUTION_POLICY_MOST_RECENTLY_MODIFIED = 3;
    public static final int RESOLUTION_POLICY_HIGHEST_PROGRESS = 4;

    /** Saved games by account e-mail, then by name. */
    private static final Map<String, Map<String, SnapshotMetadata>> SAVED = new HashMap<>();

    private final String owner;

    SnapshotsClient(GoogleSignInAccount account) {
        this.owner = String.valueOf(account.getEmail());
    }

    private Map<String, SnapshotMetadata> saved() {
        synchronized (SAVED) {
            Map<String, SnapshotMetadata> map = SAVED.get(owner);
            if (map == null) {
                map = new HashMap<>();
                SAVED.put(owner, map);
            }
            return map;
        }
    }

    /**
     * forceReload is ignored here and the saves in memory are always listed, while Play Games uses
     * it to bypass its cached data.
     */
    public Task<AnnotatedData<SnapshotMetadataBuffer>> load(boolean forceReload) {
        List<SnapshotMetadata> list;
        synchronized (SAVED) {
            list = new ArrayList<>(saved().values());
        }
        return Tasks.forResult(new AnnotatedData<>(new SnapshotMetadataBuffer(list), false));
    }

    /**
     * conflictPolicy is ignored here, while Play Games applies it when it finds conflicting
     * versions.
     */
    public Task<DataOrConflict<Snapshot>> open(String fileName, boolean createIfNotFound, int conflictPolicy) {
        synchronized (SAVED) {
            SnapshotMetadata metadata = saved().get(fileName);
            if (metadata == null) {
                if (!createIfNotFound) return Tasks.forException(new FileNotFoundException(fileName));
                metadata = new SnapshotMetadata(fileName, new byte[0], 0L, "");
            }
            return Tasks.forResult(new DataOrConflict<>(new Snapshot(metadata)));
        }
    }

    /** Stores the snapshot's contents as the saved game, stamped now. */
    public Task<SnapshotMetadata> commitAndClose(Snapshot snapshot, SnapshotMetadataChange change) {
        SnapshotMetadata old = snapshot.getMetadata();
        String description = change.getDescription() == null ? old.getDescription() : change.getDescription();
        // Nothing is uploaded: the save lives only in this process's static map, whereas Play
        // Games commits it to the server.
        SnapshotMetadata saved = new SnapshotMetadata(old.getUniqueName(), snapshot.getSnapshotContents().readFully(),
                System.currentTimeMillis(), description);
        synchronized (SAVED) {
            saved().put(saved.getUniqueName(), saved);
        }
        return Tasks.forResult(saved);
    }

    /** An opened snapshot; this stand-in keeps one version only, so there is never a conflict. */
    public static class DataOrConflict<T> {
        private final T data;

        public DataOrConflict(T data) {
            this.data = data;
        }

        public boolean isConflict() {
            return false;
        }

        public T getData() {
            return data;
        }
    }
}
