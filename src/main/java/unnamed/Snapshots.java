/*
 * List over a DataHolder in which get builds a new SnapshotRef for the requested position on every
 * call.
 */
package unnamed;

import androidx.annotation.RecentlyNonNull;

import com.google.android.gms.common.data.DataHolder;

public final class Snapshots extends SnapshotList {
    @Override
    @RecentlyNonNull
    public final Object get(int position) {
        return new SnapshotRef(holder, position);
    }

    public Snapshots(@RecentlyNonNull DataHolder dataHolder) {
        super(dataHolder);
    }
}
