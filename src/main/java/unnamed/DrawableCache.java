/*
 * Bounded cache of drawables keyed by any object, built with the value 10.
 */
package unnamed;

import android.graphics.drawable.Drawable;

public final class DrawableCache extends BoundedCache<Object, Drawable> {
    public DrawableCache() {
        super(10);
    }
}
