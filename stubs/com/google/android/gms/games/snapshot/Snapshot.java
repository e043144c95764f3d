// Stand-in for Play Games' Snapshot (see com.google.android.gms.games.Games): an opened saved
// game whose contents can be read and rewritten before SnapshotsClient.commitAndClose.
package com.google.android.gms.games.snapshot;

public class Snapshot {
    private final SnapshotMetadata metadata;
    private final SnapshotContents contents;

    public Snapshot(SnapshotMetadata metadata) {
        this.metadata = metadata;
        this.contents = new SnapshotContents(metadata.contents);
    }

    public SnapshotMetadata getMetadata() {
        return metadata;
    }

    public SnapshotContents getSnapshotContents() {
        return contents;
    }
}
