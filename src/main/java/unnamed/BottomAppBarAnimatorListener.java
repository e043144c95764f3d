/*
 * Animator listener bound to one bottom app bar, which onAnimationStart requires to be non-null.
 */
package unnamed;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

import com.google.android.material.bottomappbar.BottomAppBar;

import java.util.Objects;

public class BottomAppBarAnimatorListener extends AnimatorListenerAdapter {

  public final BottomAppBar bar;

  public BottomAppBarAnimatorListener(BottomAppBar bar) {
    this.bar = bar;
  }

  @Override
	public void onAnimationStart(Animator animation) {
    Objects.requireNonNull(bar);
    throw null;
	}
}
