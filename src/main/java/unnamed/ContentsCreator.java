/*
 * Rebuilds an n31 from a Parcel by reading tagged fields until the end position that xt0.W
 * returns, then passes them to the n31 constructor. Fields absent from the parcel keep their
 * defaults of 0, false or null.
 */
package unnamed;

import android.os.Parcel;
import android.os.ParcelFileDescriptor;
import android.os.Parcelable;

import com.google.android.gms.drive.DriveId;

public final class ContentsCreator implements Parcelable.Creator {
    @Override
    public final Object createFromParcel(Parcel parcel) {
        int firstNumber = 0;
        int end = xt0.W(parcel);
        int secondNumber = 0;
        boolean flag = false;
        ParcelFileDescriptor parcelFileDescriptor = null;
        DriveId driveId = null;
        String str = null;
        // Each field begins with an int header, and the char cast keeps its low 16 bits as the
        // field id. Ids 2, 3, 4, 5, 7 and 8 are read, and any other id, 6 included, goes to xt0.U.
        while (parcel.dataPosition() < end) {
            int header = parcel.readInt();
            switch ((char) header) {
                case 2:
                    parcelFileDescriptor = (ParcelFileDescriptor) xt0.u(parcel, header, ParcelFileDescriptor.CREATOR);
                    break;
                case 3:
                    firstNumber = xt0.Q(parcel, header);
                    break;
                case 4:
                    secondNumber = xt0.Q(parcel, header);
                    break;
                case 5:
                    driveId = (DriveId) xt0.u(parcel, header, DriveId.CREATOR);
                    break;
                case 7:
                    flag = xt0.N(parcel, header);
                    break;
                case 8:
                    str = xt0.v(parcel, header);
                    break;
                default:
                    xt0.U(parcel, header);
                    break;
            }
        }
        // xt0.A receives the end position after the loop, before the object is built.
        xt0.A(parcel, end);
        return new n31(parcelFileDescriptor, firstNumber, secondNumber, driveId, flag, str);
    }

    @Override
    public final Object[] newArray(int size) {
        // Array factory required by Parcelable.Creator; entries start as null.
        return new n31[size];
    }
}
