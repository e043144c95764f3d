/*
 * Binder interface that declares the calls a client can make on a games service: sign-out, loading
 * player, achievement and game data, submitting scores, room and invite handling, and intents for
 * achievements or player search. Half of the calls take a DataCallbacks argument. The others
 * return a DataHolder, Bundle, Intent or PendingIntent directly, or return nothing.
 */
package unnamed;

import android.app.PendingIntent;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;

import com.google.android.gms.common.data.DataHolder;
import com.google.android.gms.games.PlayerEntity;

public interface IGamesService extends IInterface {

  public void signOut(DataCallbacks callbacks);

  public DataHolder loadCurrentPlayerData();

  public void setTimestamp(long timestamp);

  public PendingIntent getAchievementsIntent();

  public void loadAchievements(DataCallbacks callbacks, String achievementName, boolean service,
    int identifier);

  void loadGameDetails(
    DataCallbacks callbacks, String address, int identifier, int localPort,
    int viewCount, boolean localPortSet);

  void loadGameBundle(
      DataCallbacks callbacks,
      Bundle extras,
      int maxResults,
      int maxLeaderboards);

  public void submitScore(DataCallbacks callbacks, String address, long point, String tag);

  public Intent getPlayerSearchIntent(PlayerEntity player);

  /**
   * This call is the only one that takes a PlayerCallback instead of DataCallbacks, and it
   * identifies the room by a long ID.
   */
  void notifyRoomTimeout(PlayerCallback callback, long roomId);

  public void removeListener(DriveFileInfo driveFileInfo);

  Bundle getSessionBundle();

  public void disconnectClient();

  public void joinRoomWithBinder(DataCallbacks callbacks, String address, IBinder iBinderAccounts,
    Bundle extras);

  public void sendInvite(DataCallbacks callbacks, String address, String invitation,
      int range, int priceMicros);

  public void connectWithBinder(IBinder binder, Bundle contextBundle);

  public void createRoom(DataCallbacks callbacks, String token, MetadataObject metaData,
    DriveFileInfo fileInfo);

  void setBroadcastEnabled(DataCallbacks callbacks, boolean broadcastEnabled);
}
