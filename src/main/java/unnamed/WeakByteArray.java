/*
 * Caches lazily computed bytes behind a weak reference. getBytes returns the cached array while it
 * is still reachable; otherwise it calls computeBytes and caches the new result. The lock on this
 * stops two threads from computing at the same time.
 */
package unnamed;

import java.lang.ref.WeakReference;

public abstract class WeakByteArray extends ByteArrayHolder {
    
    /**
     * Its get always returns null, so the first getBytes call computes the bytes.
     */
    public static final WeakReference<byte[]> EMPTY_REF = new WeakReference<>(null);
    public WeakReference<byte[]> cachedBytes = WeakByteArray.EMPTY_REF;

    public WeakByteArray(byte[] bytes) {
	super(bytes);
    }

    public abstract byte[] computeBytes();

    @Override
    public final byte[] getBytes() {
	synchronized (this) {
	    byte[] bytes = this.cachedBytes.get();
	    if (bytes == null) {
	        bytes = computeBytes();
		// A null result from computeBytes is cached as null too, so the next call computes again.
		this.cachedBytes = new WeakReference<>(bytes);
	    }
	    return bytes;
	}
    }
}
