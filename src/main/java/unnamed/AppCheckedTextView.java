/*
 * A checked text view that adds tinting, input-connection setup and selection-callback wrapping to
 * the platform widget. The constructor wraps the context and runs a theme check. It then lets a
 * TextViewHelper read the attributes and apply tints, and reads the check-mark drawable from its
 * own attribute array. Later drawable-state and text-appearance changes go to that same helper.
 */
package unnamed;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ActionMode;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.widget.CheckedTextView;

public class AppCheckedTextView extends CheckedTextView {
    /**
     * The single attribute whose index 0 the constructor reads as the check-mark drawable.
     */
    public static final int[] CHECK_MARK_ATTRS = {16843016};
    public final TextViewHelper backgroundTintHelper;

    public AppCheckedTextView(Context context, AttributeSet attrs) {
        super(TintContextHelper.wrap(context), attrs, 16843720);
        ThemeChecker.check(this, getContext());
        TextViewHelper helper = new TextViewHelper(this);
        this.backgroundTintHelper = helper;
        helper.loadFromAttributes(attrs, 16843720);
        helper.applyTints();
        TintedAttributes u = TintedAttributes.obtain(getContext(), attrs, CHECK_MARK_ATTRS, 16843720, 0);
        setCheckMarkDrawable(u.getDrawable(0));
        // Recycling has to come after getDrawable has read index 0, because a recycled TypedArray
        // may no longer be accessed.
        u.array.recycle();
    }

    @Override
    public void drawableStateChanged() {
        super.drawableStateChanged();
        // The final field is assigned only after the superclass constructor returns, so calls made
        // during super construction see null and skip the helper.
        if (this.backgroundTintHelper != null) {
            this.backgroundTintHelper.applyTints();
        }
    }

    @Override
    public InputConnection onCreateInputConnection(EditorInfo outAttrs) {
        InputConnection createInputConnection = super.onCreateInputConnection(outAttrs);
        // The helper adjusts the connection and outAttrs after the superclass builds them, and the
        // same connection object is returned.
        InputConnectionHelper.configure(createInputConnection, outAttrs, this);
        return createInputConnection;
    }

    @Override
    public void setCheckMarkDrawable(int resId) {
        // Resource ids are resolved through DrawableLoader and passed to the Drawable overload, so
        // both overloads end in the same setter.
        setCheckMarkDrawable(DrawableLoader.load(getContext(), resId));
    }

    @Override
    public void setCustomSelectionActionModeCallback(ActionMode.Callback actionModeCallback) {
        super.setCustomSelectionActionModeCallback(ActionModeHelper.wrapCallback(this, actionModeCallback));
    }

    @Override
    public void setTextAppearance(Context context, int resId) {
        super.setTextAppearance(context, resId);
        if (this.backgroundTintHelper != null) {
            this.backgroundTintHelper.onSetTextAppearance(context, resId);
        }
    }
}
