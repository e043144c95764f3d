/*
 * Callback contract for asynchronous font loading: failure with a reason code, or success with a
 * typeface.
 */
package unnamed;

import android.graphics.Typeface;

public abstract class FontCallback {
    public abstract void onFontRetrievalFailed(int reason);

    public abstract void onFontRetrieved(Typeface typeface, boolean fontWasFallbackFont);
}
