/*
 * Runnable that sets a fixed typeface and style on a TextView when run. All three are captured at
 * construction, so the change can be posted and applied later.
 */
package unnamed;

import android.graphics.Typeface;
import android.widget.TextView;

public class TypefaceApplier implements Runnable {

    public final TextView textView;
    
    public final Typeface typeface;
    
    public final int style;

    public TypefaceApplier(FontCallback callback, TextView textView, Typeface typeface, int style) {
        this.textView = textView;
        this.typeface = typeface;
        this.style = style;
    }

    @Override
    public void run() {
        // Passing the style lets Android synthesize a bold or italic look when the typeface itself
        // lacks that variant.
        this.textView.setTypeface(this.typeface, this.style);
    }
}
