/*
 * Before each draw, compares the tracker's view rotation with the last seen value. When they
 * differ, it stores the new value and calls onRotationChanged.
 */
package unnamed;

import android.view.ViewTreeObserver;

public class RotationPreDrawListener implements ViewTreeObserver.OnPreDrawListener {
    public RotationPreDrawListener(RotationTracker rotationTracker) {
        this.owner = rotationTracker;
    }

    @Override
    public boolean onPreDraw() {
        RotationTracker rotationTracker = this.owner;
        float rotation = rotationTracker.view.getRotation();
        if (!(rotationTracker.lastRotation == rotation)) {
            rotationTracker.lastRotation = rotation;
            rotationTracker.onRotationChanged();
        }
        // Returning true lets the current draw go ahead.
        return true;
    }

    public final RotationTracker owner;
}
