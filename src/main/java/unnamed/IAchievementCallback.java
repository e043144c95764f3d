/*
 * Declares a Binder interface with one call, onUnlocked, which delivers an AchievementParcel, plus
 * a Stub base class for the receiving side. The Stub attaches itself under the interface
 * descriptor and answers the descriptor query. For transaction code 1, it checks the descriptor,
 * reads the optional parcel and calls onUnlocked. Any other code goes to Binder's default
 * handling.
 */
package unnamed;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IAchievementCallback extends IInterface
{
	void onUnlocked(AchievementParcel achievement);

	public static abstract class Stub extends Binder implements IAchievementCallback
    {
        public Stub()
        {
            // attachInterface lets queryLocalInterface, called with the same descriptor, return
            // this object directly to callers in the same process.
            attachInterface(this, "com.beltevan.worklifebalance.IAchievementCB");
        }
		
		 @Override
        public IBinder asBinder()
        {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException
        {
            switch (code)
            {
                case INTERFACE_TRANSACTION:
                    reply.writeString("com.beltevan.worklifebalance.IAchievementCB");
                    return true;

                // An int flag comes first; zero means a null achievement, otherwise the parcel
                // follows. No reply is written.
                case 1:
                    // enforceInterface throws SecurityException if the caller wrote a different
                    // descriptor token, so onUnlocked is never reached for a mismatched caller.
                    data.enforceInterface("com.beltevan.worklifebalance.IAchievementCB");
                    AchievementParcel achievementParcel = null;
                    if (data.readInt() != 0)
                    {
                        achievementParcel = AchievementParcel.CREATOR.createFromParcel(data);
                    }

					onUnlocked(achievementParcel);
					
                    return true;

                default:
                    return super.onTransact(code, data, reply, flags);

            }
        }
    }
}
