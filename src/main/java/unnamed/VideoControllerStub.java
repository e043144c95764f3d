/*
 * Receiving side of a Binder video controller. dispatchTransaction maps codes 1 to 13 onto
 * PlaybackController methods, writes a no-exception header to each reply followed by any return
 * value, and returns false for other codes. asInterface turns an IBinder into a
 * PlaybackController, using the local object when it lives in this process and a
 * VideoControllerProxy otherwise. The constructor passes the controller descriptor to BinderStub.
 */
package unnamed;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;

public abstract class VideoControllerStub extends BinderStub implements PlaybackController {
	
    @Override
    public final boolean dispatchTransaction(int code, Parcel data, Parcel reply, int flags) {
		
        switch (code) {
            case 1:
                stop();
                reply.writeNoException();
                return true;
            case 2:
                pause();
                reply.writeNoException();
                return true;
            case 3:
                // Any non-zero int means muted: 2 or 1 sets it to true, and only 0 sets it to
                // false.
                setMuted(data.readInt() != 0);
                reply.writeNoException();
                return true;
            case 4:
                boolean isPlaying = isPlaying();
                reply.writeNoException();
                reply.writeInt(isPlaying ? 1 : 0);
                return true;
            case 5:
                int state = getState();
                reply.writeNoException();
                reply.writeInt(state);
                return true;
            case 6:
                float volume = getVolume();
                reply.writeNoException();
                reply.writeFloat(volume);
                return true;
            case 7:
                float speed = getSpeed();
                reply.writeNoException();
                reply.writeFloat(speed);
                return true;
            case 8:
                VideoLifecycleCallbacks videoLifecycleCallbacks;
                // A null binder clears the callback. A binder whose local interface is already a
                // VideoLifecycleCallbacks is used directly, and any other is wrapped in a
                // VideoLifecycleProxy so calls go across the process boundary.
                IBinder strongBinder = data.readStrongBinder();
                if (strongBinder == null) {
                    videoLifecycleCallbacks = null;
                } else {
                    IInterface queryLocalInterface = strongBinder.queryLocalInterface("com.google.android.gms.ads.internal.client.IVideoLifecycleCallbacks");
                    if (queryLocalInterface instanceof VideoLifecycleCallbacks) {
                        videoLifecycleCallbacks = (VideoLifecycleCallbacks) queryLocalInterface;
                    } else {
                        videoLifecycleCallbacks = new VideoLifecycleProxy(strongBinder);
                    }
                }
                setCallback(videoLifecycleCallbacks);
                reply.writeNoException();
                return true;
            case 9:
                float progress = getProgress();
                reply.writeNoException();
                reply.writeFloat(progress);
                return true;
            case 10:
                boolean isReady = isReady();
                reply.writeNoException();
                reply.writeInt(isReady ? 1 : 0);
                return true;
            case 11:
                VideoLifecycleCallbacks callback = getCallback();
                reply.writeNoException();
                // The callback goes back as a binder written by ParcelUtils.writeStrongInterface,
                // so the receiver can turn it into an interface again.
                ParcelUtils.writeStrongInterface(reply, callback);
                return true;
            case 12:
                boolean isLooping = isLooping();
                reply.writeNoException();
                reply.writeInt(isLooping ? 1 : 0);
                return true;
            case 13:
                reset();
                reply.writeNoException();
                return true;
            default:
                // Returning false tells the caller the code was not handled, and nothing is
                // written to the reply.
                return false;
        }
    }

	public static PlaybackController asInterface(IBinder iBinder) {
        
		// A null binder yields null rather than a proxy.
		if (iBinder == null) {
            return null;
        }
        
		IInterface queryLocalInterface = iBinder.queryLocalInterface("com.google.android.gms.ads.internal.client.IVideoController");
        if (queryLocalInterface instanceof PlaybackController) {
            return (PlaybackController) queryLocalInterface;
        }
		
        return new VideoControllerProxy(iBinder);
    }
	
	public VideoControllerStub() {
        super("com.google.android.gms.ads.internal.client.IVideoController");
    }
}
