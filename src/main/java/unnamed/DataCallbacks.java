/*
 * Declares the callbacks through which loaded results arrive as DataHolder buffers, or as a status
 * code and message on error. Extending IInterface lets it serve as an Android Binder interface.
 */
package unnamed;

import android.os.IInterface;

import com.google.android.gms.common.data.DataHolder;

/**
 * Client's callback interface.
 */
public interface DataCallbacks extends IInterface {
  void onDataLoaded(DataHolder dataHolder);

  void onTwoDataLoaded(DataHolder dataHolder,
                       DataHolder dataHolder2);

  void onSnapshotsLoaded(DataHolder dataHolder, String nextPageToken,
                         DriveFileInfo inviteCount, DriveFileInfo requestAccessCount,
                         DriveFileInfo featuredCount);

  void onDataWithCallback(DataHolder dataHolder, DriveFileInfo resultCode);
  void onDataUpdated(DataHolder dataHolder);
  void onStatusError(int statusCode, String statusMessage);
  void onDataReady(DataHolder dataHolder);
  void onComplete();
}
