/*
 * Carries a ParcelFileDescriptor together with a Drive file's mode, limit, DriveId, shared flag
 * and name across a Parcel; writeToParcel writes the fields and DriveFileCreator is exposed as
 * CREATOR.
 */
package unnamed;

import android.os.Parcel;
import android.os.ParcelFileDescriptor;
import android.os.Parcelable;

import com.google.android.gms.drive.DriveId;

/** Parcelable holding a file descriptor together with Drive file details. */
public class DriveFileInfo extends AbstractSafeParcelable {
  public static final Parcelable.Creator<DriveFileInfo> CREATOR = new DriveFileCreator();

  public final ParcelFileDescriptor fileDescriptor;
  public final int mode;
  public final int limit;
  public final DriveId driveId;
  public final boolean shared;
  public final String name;

  public DriveFileInfo(ParcelFileDescriptor fileDescriptor, int mode, int limit, DriveId driveId, boolean shared, String name) {
    this.fileDescriptor = fileDescriptor;
    this.mode = mode;
    this.limit = limit;
    this.driveId = driveId;
    this.shared = shared;
    this.name = name;
  }

  @Override
  public void writeToParcel(Parcel out, int i) {
    // The token returned here is handed to finishObjectHeader, so every field write must stay
    // between those two calls, in the fixed order: descriptor, mode, limit, DriveId, shared flag,
    // name.
    int header = AdLog.beginObjectHeader(out, 20293);
    AdLog.writeParcelable(out, 2, fileDescriptor, i, false);
    int mode = this.mode;
    // Each int and boolean field is preceded by a fixed header word written directly, while the
    // parcelable and string fields go through AdLog helpers with their field numbers.
    out.writeInt(262147);
    out.writeInt(mode);
    int limit = this.limit;
    out.writeInt(262148);
    out.writeInt(limit);
    AdLog.writeParcelable(out, 5, driveId, i, false);
    boolean shared = this.shared;
    out.writeInt(262151);
    // The boolean is stored as an int: 1 for true and 0 for false.
    out.writeInt(shared ? 1 : 0);
    AdLog.writeString(out, 8, name, false);
    AdLog.finishObjectHeader(out, header);
  }
}
