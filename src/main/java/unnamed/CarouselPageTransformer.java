/*
 * Turns ViewPager2 page changes into a flip. The current page rotates about its left edge while
 * the page to its right waits behind it at the same spot. Positions from -1 to 1 are animated,
 * with 0 being the settled page. Pages outside that range are hidden, and the optional callback
 * fires while the current page is partly swiped out.
 */
package unnamed;

import android.view.View;
import android.view.ViewParent;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;
import kotlin.jvm.internal.Intrinsics;

public final class CarouselPageTransformer implements ViewPager2.PageTransformer {
 public final TransformCallback callback;

    @Override
    public void transformPage(View view, float f) {
        ViewPager2 viewPager2;
        Intrinsics.checkNotNullParameter(view, "view");
        if (!(f < -1.0f) && !(f > 1.0f)) {
            if (f <= 0.0f) {
                ViewParent parent = view.getParent();
                // Only a page hosted directly in ViewPager2's inner RecyclerView gets the scroll
                // compensation below; any other parent leaves translationX as it was.
                ViewParent parent2 = parent.getParent();
                if (parent instanceof RecyclerView && parent2 instanceof ViewPager2) {
                    viewPager2 = (ViewPager2) parent2;
                } else {
                    viewPager2 = null;
                }
                view.setScaleY(1.0f);
                view.setScaleX(1.0f);
                view.setPivotX(0.0f);
                view.setPivotY(((float) view.getHeight()) * 0.5f);
                // Keep the leaving page in place so it flips instead of sliding away
                if (viewPager2 != null) {
                    view.setTranslationX(((float) viewPager2.getScrollX()) - ((float) view.getLeft()));
                }
                // Example: at f = -0.25 the page turns to -45 degrees. From f = -0.5 on it would
                // be at -90 degrees or beyond, so it is hidden and pushed back instead.
                if (f > -0.5d) {
                    view.setAlpha(1.0f);
                    view.setTranslationZ(0.0f);
                    view.setCameraDistance(-30000.0f);
                    view.setRotationY(f * 180.0f);
                } else {
                    view.setAlpha(0.0f);
                    view.setRotationY(0.0f);
                    view.setTranslationZ(-1.0f);
                }
                // The endpoints are excluded, so the callback does not fire for the settled page
                // (0) or for a page fully swiped off (-1).
                if (f > -1.0f && f < 0.0f) {
                    TransformCallback transformCallback = this.callback;
                    if (transformCallback != null) {
                        transformCallback.onPageApproaching();
                    }
                }
            } else {
                view.setAlpha(1.0f);
                // Example: at f = 0.4 on a 1000 px wide page the view shifts by -400 px. That
                // cancels its offset, so it sits exactly under the leaving page, at Z -1 behind
                // it.
                view.setTranslationX(((float) view.getWidth()) * -f);
                view.setTranslationZ(-1.0f);
                view.setScaleY(1.0f);
                view.setScaleX(1.0f);
            }
        } else {
            view.setAlpha(0.0f);
        }
    }

    public CarouselPageTransformer(TransformCallback transformCallback) {
        this.callback = transformCallback;
    }

}
