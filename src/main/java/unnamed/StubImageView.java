/*
 * Declares an ImageView subclass, built through a protected no-argument constructor, that
 * overrides both onDraw and onMeasure.
 */
package unnamed;

import android.graphics.Canvas;
import android.widget.ImageView;

public final class StubImageView extends ImageView
{
    protected StubImageView() {
        super(null);
    }

    @Override
	 public final void onDraw(Canvas canvas)
    {
        throw null;
    }

    @Override
    public final void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        throw null;
    }
}
