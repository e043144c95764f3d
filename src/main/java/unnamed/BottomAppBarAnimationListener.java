/*
 * Finishes a bottom app bar menu animation. If the animator ends without having been cancelled,
 * the listener may rebuild the bar's menu. It then runs a MenuPositionRunnable built from the bar,
 * the action menu view, the alignment mode and the animating flag.
 */
package unnamed;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

import androidx.appcompat.widget.ActionMenuView;

import com.google.android.material.bottomappbar.BottomAppBar;

import java.util.Objects;

public class BottomAppBarAnimationListener extends AnimatorListenerAdapter {

    /**
     * Set by onAnimationCancel. Animator still calls onAnimationEnd after a cancel, so this flag
     * is what skips the end work.
     */
    public boolean cancelled;
    
    public final int fabAlignmentMode;

    public final boolean fabAnimating;

    public final ActionMenuView actionMenuView;
    
    public final BottomAppBar bottomAppBar;

    public BottomAppBarAnimationListener(BottomAppBar bottomAppBar, ActionMenuView actionMenuView, int fabAlignmentMode, boolean fabAnimating) {
        this.bottomAppBar = bottomAppBar;
        this.actionMenuView = actionMenuView;
        this.fabAlignmentMode = fabAlignmentMode;
        this.fabAnimating = fabAnimating;
    }

    @Override
    public void onAnimationCancel(Animator animator) {
        this.cancelled = true;
    }

    @Override
    public void onAnimationEnd(Animator animator) {
        if (!this.cancelled) {
	    BottomAppBar appBar = this.bottomAppBar;
            int id = appBar.n0;
            // Captured before n0 is reset, so the later choice between posting and running still
            // knows whether the menu was rebuilt.
            boolean changeMenu = id != 0;
            if (id != 0) {
                // Zeroed before the menu is cleared and n is called, so a second end callback
                // finds zero and does not rebuild again.
                appBar.n0 = 0;
                appBar.getMenu().clear();
                appBar.n(id);
            }
            BottomAppBar bar = this.bottomAppBar;
            ActionMenuView actionMenuView = this.actionMenuView;
            int fabAlignmentMode = this.fabAlignmentMode;
            boolean fabAnimating = this.fabAnimating;
            Objects.requireNonNull(bar);
            MenuPositionRunnable positionRunnable = new MenuPositionRunnable(bar, actionMenuView, fabAlignmentMode, fabAnimating);
            // After a rebuild, the runnable is posted to the action menu view's queue and runs
            // later; otherwise it runs at once inside this callback.
            if (changeMenu) {
                actionMenuView.post(positionRunnable);
            } else {
                positionRunnable.run();
            }
        }
    }
}
