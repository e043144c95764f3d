/*
 * Forwards an Animator's start to AnimationCallbacks.onStart and its end to onEnd, so the
 * callbacks need not implement the full listener interface.
 */
package unnamed;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

/**
 * Listens to an animation and calls provided callbacks
 *
 */
public final class AnimationCallbacksListener extends AnimatorListenerAdapter {
    public final AnimationCallbacks callbacks;

    /**
     * Creates a new AnimationCallbacksListener
     *
     * @param callbacks The callbacks to notify.
     */
    public AnimationCallbacksListener(AnimationCallbacks callbacks) {
        this.callbacks = callbacks;
    }

    @Override
    public void onAnimationStart(Animator animator) {
        callbacks.onStart();
    }

    @Override
    public void onAnimationEnd(Animator animator) {
        // Cancel and repeat are not forwarded, but Animator calls onAnimationEnd after a cancel,
        // so onEnd also runs for cancelled animations.
        callbacks.onEnd();
    }
}
