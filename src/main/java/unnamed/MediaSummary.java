/*
 * Read-only view of a media summary entity: title, subtitle, a version number, an icon given both
 * as a deprecated URL string and as a Uri, and a list of summary items, with every getter except
 * the version marked non-null.
 */
package unnamed;

import android.net.Uri;

import androidx.annotation.RecentlyNonNull;

import com.google.android.gms.common.annotation.KeepName;

import java.util.ArrayList;

public interface MediaSummary extends EntityBase<MediaSummary> {
    @RecentlyNonNull
    String getTitle();

    @RecentlyNonNull
    String getSubtitle();

    @RecentlyNonNull
    @Deprecated
    @KeepName
    String getIconImageUrl();

    int getVersion();

    @RecentlyNonNull
    Uri getIconUri();

    @RecentlyNonNull
    ArrayList<SummaryItem> getItems();
}
