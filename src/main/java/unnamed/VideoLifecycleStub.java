/*
 * A binder stub that turns incoming video lifecycle transaction codes into start, pause and end
 * callbacks on its adapter.
 */
package unnamed;

import android.os.Parcel;

public abstract class VideoLifecycleStub extends BinderStub implements VideoLifecycleCallbacks {
    public VideoLifecycleStub() {
        super("com.google.android.gms.ads.internal.client.IVideoLifecycleCallbacks");
    }

    @Override
    public final boolean dispatchTransaction(int code, Parcel p1, Parcel p2, int p3) {
        switch (code) {
            case 1:
                // Codes 1, 3 and 4 cast this object to VideoLifecycleAdapter, so a subclass of any
                // other type fails with a ClassCastException.
                VideoLifecycleAdapter adapter = (VideoLifecycleAdapter) this;
                adapter.callbacks.onVideoStart();
                break;
            case 2:
                // Code 2 is acknowledged without any callback.
                break;
            case 3:
                VideoLifecycleAdapter adapter3 = (VideoLifecycleAdapter) this;
                adapter3.callbacks.onVideoPause();
                break;
            case 4:
                VideoLifecycleAdapter adapter4 = (VideoLifecycleAdapter) this;
                adapter4.callbacks.onVideoEnd();
                break;
            case 5:
                // The flag argument is read but not used
                p1.readInt();
                break;
            default:
                return false;
        }
        // Each handled code writes a no-exception header to the reply, while unknown codes return
        // false without touching the reply.
        p2.writeNoException();
        return true;
    }
}
