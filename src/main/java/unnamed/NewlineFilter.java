package unnamed;

import android.text.InputFilter;
import android.text.Spanned;

/**
 * Input filter that keeps the field single-line by rejecting inserts that contain a newline.
 */
public final class NewlineFilter implements InputFilter {

    // Shared instance
    public static final NewlineFilter INSTANCE = new NewlineFilter();

    @Override
    public final CharSequence filter(CharSequence charSequence, int i, int i2, Spanned spanned, int i3, int i4) {
	// Input containing a newline is replaced with an empty string
	if (charSequence != null && StringCompare.contains(charSequence.toString(), "\n", false, 2)) {
	    // The whole inserted chunk is dropped, not just the newline, e.g. a pasted "a\nb" inserts
	    // nothing.
	    return "";
	}
	// Otherwise the input is accepted unchanged
	return null;
    }
}
