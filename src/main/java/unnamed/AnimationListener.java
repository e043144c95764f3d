/*
 * Drives a bar's vertical slide from a ValueAnimator: each frame reads the animated Integer,
 * applies it as the translation Y of bar.f and records it in translationY.
 */
package unnamed;

import android.animation.ValueAnimator;
import android.os.Handler;

import com.google.android.material.snackbar.BaseTransientBottomBar;

public class AnimationListener implements ValueAnimator.AnimatorUpdateListener {
    public final BaseTransientBottomBar bar;
    public int translationY;

    public AnimationListener(BaseTransientBottomBar snackbar) {
        this.bar = snackbar;
        this.translationY = 0;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animator) {
        // Throws ClassCastException if the animator produces values that are not Integers.
        int intValue = ((Integer) animator.getAnimatedValue()).intValue();
        Handler handler = BaseTransientBottomBar.a;
        bar.f.setTranslationY((float) intValue);
        this.translationY = intValue;
    }
}
