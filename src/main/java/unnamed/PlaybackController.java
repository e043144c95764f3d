/*
 * Interface for querying playback state and controlling playback. A single callbacks object is
 * stored with setCallback and returned by getCallback.
 */
package unnamed;

import android.os.IInterface;

public interface PlaybackController extends IInterface {
    public abstract int getState();
    public abstract boolean isReady();
    public abstract float getVolume();
    public abstract float getSpeed();
    public abstract float getProgress();
    public abstract boolean isPlaying();
    public abstract boolean isLooping();
    public abstract void setMuted(boolean muted);
    public abstract void stop();
    public abstract void pause();
    public abstract void reset();
    public abstract void setCallback(VideoEventCallbacks callbacks);
    public abstract VideoEventCallbacks getCallback();
}
