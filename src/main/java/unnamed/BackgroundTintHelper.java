/*
 * Applies a background tint to a View, choosing among three tint states. backgroundTint comes from
 * the tint list that tintManager gives for the background resource id. supportTint is set through
 * this helper's setters. frameworkTint is refilled from the view's own background tint on each
 * pass. Every setter stores its state and then calls applyBackgroundTint, which does nothing until
 * the view has a background. loadFromAttributes reads the resource id, tint list and tint mode
 * from XML attributes when the view is inflated.
 */
package unnamed;

import android.content.res.ColorStateList;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import java.util.concurrent.atomic.AtomicInteger;

public class BackgroundTintHelper {
    public final View view;
    public final DrawableTintManager tintManager;

    /**
     * Tint list resolved from backgroundResId through tintManager; it is null when that resource
     * has no tint list, and after reset.
     */
    public TintState backgroundTint;
    /**
     * Scratch state that applyBackgroundTint rebuilds on every call and reads only while
     * backgroundTint is non-null.
     */
    public TintState frameworkTint;
    /**
     * Tint given through setBackgroundTintList or setBackgroundTintMode. No shown code sets it
     * back to null, so once created it wins the fallback over backgroundTint.
     */
    public TintState supportTint;
    /**
     * -1 means no background resource is recorded; reset restores this value.
     */
    public int backgroundResId = -1;

    //ctor
    public BackgroundTintHelper(View view) {
        this.view = view;
        this.tintManager = DrawableTintManager.get();
    }

    public void loadFromAttributes(AttributeSet attrs, int defStyleAttr) {
        int[] attrsStroke = StyleableIds.attrsStroke;
        // The default style resource is 0, so only attrs and defStyleAttr feed the values;
        // saveAttributeData receives the same typed array.
        TintedAttributes a = TintedAttributes.obtain(view.getContext(), attrs, attrsStroke, defStyleAttr, 0);
        View view = this.view;
        ViewSupport.saveAttributeData(view, view.getContext(), attrsStroke, attrs, a.typedArray, defStyleAttr, 0);

        try {
            if (a.hasValue(0)) {
                // Falls back to -1 when the attribute has no resource id, and the tint manager is
                // then asked for id -1.
                backgroundResId = a.getResourceId(0, -1);
                ColorStateList tintList = tintManager.getTintList(view.getContext(),
                                                               backgroundResId);
                if (tintList != null) {
                    setInternalBackgroundTint(tintList);
                }
            }

            if (a.hasValue(1)) {
                // This sets the view's own tint, not supportTint; applyBackgroundTint later reads
                // it into frameworkTint whenever a resource tint exists.
                view.setBackgroundTintList(a.getColorStateList(1));
            }

            if (a.hasValue(2)) {
                view.setBackgroundTintMode(TintModes.parseTintMode(a.getInt(2, -1),
                                                 null));
            }
        } finally {
            // Recycled in finally so the typed array is released even if a read above throws.
            a.typedArray.recycle();
        }
    }

    public void setBackgroundResource(int backgroundResId) {
        this.backgroundResId = backgroundResId;
        // With no tint manager the resource tint is cleared rather than kept from an earlier
        // resource.
        setInternalBackgroundTint(tintManager != null ? tintManager.getTintList(view.getContext(), backgroundResId) : null);
        applyBackgroundTint();
    }

    public void reset() {
        backgroundResId = -1;
        setInternalBackgroundTint(null);
        applyBackgroundTint();
    }

    public ColorStateList getBackgroundTintList() {
        // Returns only the helper-set tint, never the resource tint or the view's own tint, and
        // null until a setter has run.
        return supportTint != null ? supportTint.tintList : null;
    }

    public PorterDuff.Mode getBackgroundTintMode() {
        return supportTint != null ? supportTint.tintMode : null;
    }

    public void setBackgroundTintList(ColorStateList tint) {
        if (supportTint == null) {
            supportTint = new TintState();
        }

        TintState info = supportTint;
        info.tintList = tint;
        // The flag is set even when tint is null, so the state records that a list was given
        // explicitly.
        info.hasTintList = true;
        applyBackgroundTint();
    }

    public void setBackgroundTintMode(PorterDuff.Mode tintMode) {
        if (supportTint == null) {
            supportTint = new TintState();
        }

        TintState info = supportTint;
        info.tintMode = tintMode;
        info.hasTintMode = true;
        applyBackgroundTint();
    }

    public void setInternalBackgroundTint(ColorStateList tint) {
        if (tint != null) {
            if (backgroundTint == null) {
                backgroundTint = new TintState();
            }

            TintState info = backgroundTint;
            info.tintList = tint;
            info.hasTintList = true;
        } else {
            // A null tint drops the whole state, so applyBackgroundTint can then use only
            // supportTint.
            backgroundTint = null;
        }

        applyBackgroundTint();
    }

    public void applyBackgroundTint() {
        Drawable background = view.getBackground();
        // With no background nothing is tinted; the stored states stay and apply on a later call
        // once a background exists.
        if (background == null)
            return;

        if (backgroundTint != null) {
            if (frameworkTint == null) {
                frameworkTint = new TintState();
            }

            // A tint already set on the view itself takes precedence
            TintState info = frameworkTint;
            // Cleared first so a tint removed from the view since the last pass is not reused.
            info.tintList = null;
            info.hasTintList = false;
            info.tintMode = null;
            info.hasTintMode = false;
            View target = view;
            AtomicInteger idCounter = ViewSupport.nextGeneratedId;
            ColorStateList viewTintList = target.getBackgroundTintList();
            if (viewTintList != null) {
                info.hasTintList = true;
                info.tintList = viewTintList;
            }

            PorterDuff.Mode viewTintMode = view.getBackgroundTintMode();
            if (viewTintMode != null) {
                info.hasTintMode = true;
                info.tintMode = viewTintMode;
            }

            // Example: the view has a red tint list and no mode, so hasTintList is true and red
            // wins over both helper tints before returning.
            if (info.hasTintList || info.hasTintMode) {
                DrawableTintManager.tintDrawable(background,
                                          info,
                                          view.getDrawableState());
                return;
            }
        }

        // Reached when there is no resource tint, or the view has no tint of its own; a helper-set
        // tint beats the resource tint.
        if (supportTint != null) {
            DrawableTintManager.tintDrawable(background,
                                      supportTint,
                                      view.getDrawableState());
        } else if (backgroundTint != null) {
            DrawableTintManager.tintDrawable(background,
                                      backgroundTint,
                                      view.getDrawableState());
        }
    }
}
