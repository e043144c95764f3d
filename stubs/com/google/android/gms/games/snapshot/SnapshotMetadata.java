// Stand-in for Play Games' SnapshotMetadata (see com.google.android.gms.games.Games): a saved
// game's name, bytes, last change (epoch ms) and description.
package com.google.android.gms.games.snapshot;

/**
 * Has no played time or progress value, unlike Play Games' metadata.
 */
public class SnapshotMetadata {
    private final String uniqueName;
    final byte[] contents;
    private final long lastModifiedTimestamp;
    private final String description;

    public SnapshotMetadata(String uniqueName, byte[] contents, long lastModifiedTimestamp, String description) {
        this.uniqueName = uniqueName;
        this.contents = contents;
        this.lastModifiedTimestamp = lastModifiedTimestamp;
        this.description = description;
    }

    public String getUniqueName() {
        return uniqueName;
    }

    public long getLastModifiedTimestamp() {
        return lastModifiedTimestamp;
    }

    public String getDescription() {
        return description;
    }
}
