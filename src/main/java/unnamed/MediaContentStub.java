/*
 * Decodes incoming binder transactions for media content and answers them from the
 * MediaContentImpl that this object is cast to, so every handled code needs that subclass. Codes 2
 * to 9 read their arguments from parcel and write a reply to parcel2. Code 3 stores an image
 * wrapper that codes 4 and 2 later read back. Video queries and listener registration depend on
 * the MEDIA_VIDEO flag, and the aspect ratio depends on MEDIA_ASPECT_RATIO; with a flag off, the
 * call still succeeds with a 0, null or empty reply. Any other code returns false without touching
 * parcel2.
 */
package unnamed;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public abstract class MediaContentStub extends BinderStub implements IMediaContent {
    public MediaContentStub() {
        super("com.google.android.gms.ads.internal.formats.client.IMediaContent");
    }

    @Override
    public final boolean dispatchTransaction(int n, Parcel parcel, Parcel parcel2, int n2) {
        // Float replies stay 0 whenever a flag is off or no source exists.
        float f2 = 0.0f;
        // Leaving this block writes f2 as the reply; leaving the switch writes an empty reply.
        writeFloat: {
            switch (n) {
                default: {
                    return false;
                }
                // Registers a media-content-changed listener on the video controller.
                // queryLocalInterface returns the in-process object when one exists; otherwise the
                // binder is wrapped in a proxy. A null binder leaves the listener null, which
                // clears it.
                case 9: {
                    IBinder iBinder = parcel.readStrongBinder();
                    MediaContentChangedListenerProxy listener = null;
                    if (iBinder != null) {
                        IInterface localInterface = iBinder.queryLocalInterface("com.google.android.gms.ads.internal.formats.client.IOnMediaContentChangedListener");
                        listener = localInterface instanceof MediaContentChangedListenerProxy ? (MediaContentChangedListenerProxy) localInterface : new MediaContentChangedListenerProxy(iBinder);
                    }
                    MediaContentImpl content = (MediaContentImpl) this;
                    ConfigFlag<Boolean> videoFlag = ConfigFlags.MEDIA_VIDEO;
                    // With the flag off, or a controller that is not a VideoControllerImpl, the
                    // listener is dropped and the reply is empty.
                    if (!AdConfig.INSTANCE.flags.get(videoFlag).booleanValue() || !(content.assets.getVideoController() instanceof VideoControllerImpl)) break;
                    VideoControllerImpl controller = (VideoControllerImpl) content.assets.getVideoController();
                    Object object = controller.lock;
                    synchronized (object) {
                        controller.mediaContentChangedListener = listener;
                    }
                    break;
                }
                case 8: {
                    MediaContentImpl content = (MediaContentImpl) this;
                    ConfigFlag<Boolean> videoFlag = ConfigFlags.MEDIA_VIDEO;
                    // Writes 1 or 0 as the boolean answer to whether a video controller is
                    // available.
                    int hasVideo = AdConfig.INSTANCE.flags.get(videoFlag).booleanValue() && content.assets.getVideoController() != null ? 1 : 0;
                    parcel2.writeNoException();
                    ClassLoader classLoader = ParcelUtils.classLoader;
                    parcel2.writeInt(hasVideo);
                    return true;
                }
                case 7: {
                    MediaContentImpl content = (MediaContentImpl) this;
                    ConfigFlag<Boolean> videoFlag = ConfigFlags.MEDIA_VIDEO;
                    // Replies with the controller as a binder, or with null when the flag is off.
                    IInterface iInterface = AdConfig.INSTANCE.flags.get(videoFlag).booleanValue() ? content.assets.getVideoController() : null;
                    parcel2.writeNoException();
                    ParcelUtils.writeStrongInterface(parcel2, iInterface);
                    return true;
                }
                case 6: {
                    MediaContentImpl content = (MediaContentImpl) this;
                    ConfigFlag<Boolean> videoFlag = ConfigFlags.MEDIA_VIDEO;
                    // Current playback time; 0 when the flag is off or there is no controller.
                    if (!AdConfig.INSTANCE.flags.get(videoFlag).booleanValue() || content.assets.getVideoController() == null) break writeFloat;
                    f2 = content.assets.getVideoController().getCurrentTime();
                    break writeFloat;
                }
                case 5: {
                    MediaContentImpl content = (MediaContentImpl) this;
                    ConfigFlag<Boolean> videoFlag = ConfigFlags.MEDIA_VIDEO;
                    // Duration, with the same 0 fallbacks as the playback time.
                    if (!AdConfig.INSTANCE.flags.get(videoFlag).booleanValue() || content.assets.getVideoController() == null) break writeFloat;
                    f2 = content.assets.getVideoController().getDuration();
                    break writeFloat;
                }
                case 4: {
                    // Returns whatever code 3 last stored, which may be null.
                    ObjectWrapper imageWrapper = ((MediaContentImpl) this).getImageWrapper();
                    parcel2.writeNoException();
                    ParcelUtils.writeStrongInterface(parcel2, imageWrapper);
                    return true;
                }
                case 3: {
                    // The stored wrapper is read back by codes 4 and 2; the reply is empty.
                    IBinder iBinder = parcel.readStrongBinder();
                    ((MediaContentImpl) this).imageWrapper = ObjectWrapper.Stub.asInterface(iBinder);
                    break;
                }
                // Fallback order for the aspect ratio: the stored media aspect ratio if nonzero,
                // then the video controller, then the image wrapper from code 3, then the main
                // image's width over height, then its drawable.
                case 2: {
                    MediaContentImpl content = (MediaContentImpl) this;
                    ConfigFlag<Boolean> aspectRatioFlag = ConfigFlags.MEDIA_ASPECT_RATIO;
                    if (!AdConfig.INSTANCE.flags.get(aspectRatioFlag).booleanValue()) break writeFloat;
                    float a4;
                    NativeAdAssets assets = content.assets;
                    // mediaAspectRatio is read under the assets monitor both for the zero test and
                    // for the value.
                    synchronized (assets) {
                        a4 = assets.mediaAspectRatio;
                    }
                    if (a4 != 0.0f) {
                        NativeAdAssets assets2 = content.assets;
                        synchronized (assets2) {
                            f2 = assets2.mediaAspectRatio;
                        }
                        break writeFloat;
                    }
                    // Once a controller exists, its answer is final: if the remote call fails, the
                    // reply is 0 and the later sources are not tried.
                    if (content.assets.getVideoController() != null) {
                        try {
                            if (false) {
                                throw (RemoteException) null;
                            }
                            f2 = content.assets.getVideoController().getAspectRatio();
                        }
                        catch (RemoteException remoteException) {
                            AdLogger.warn("Remote exception getting video controller aspect ratio.", remoteException);
                        }
                        break writeFloat;
                    }
                    ObjectWrapper imageWrapper = content.imageWrapper;
                    if (imageWrapper != null) {
                        f2 = MediaContentImpl.aspectRatioOf(imageWrapper);
                        break writeFloat;
                    }
                    NativeImage image = content.assets.getMainImage();
                    if (image == null) break writeFloat;
                    float f3;
                    // A side of -1 means the size is unknown and yields 0. A 1200 × 628 image
                    // gives about 1.91, while a 0 result falls back to the drawable.
                    if (image.getWidth() != -1 && image.getHeight() != -1) {
                        f3 = (float) image.getWidth() / image.getHeight();
                    } else {
                        f3 = 0.0f;
                    }
                    f2 = f3 == 0.0f ? MediaContentImpl.aspectRatioOf(image.getDrawableWrapper()) : f3;
                    break writeFloat;
                }
            }
            // Reached by breaking out of the switch, as codes 3 and 9 do, so the reply carries
            // only the no-exception header.
            parcel2.writeNoException();
            return true;
        }
        // Reached by break writeFloat: the header, then the float.
        parcel2.writeNoException();
        parcel2.writeFloat(f2);
        return true;
    }
}
