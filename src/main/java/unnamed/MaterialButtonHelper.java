/*
 * Builds and updates a material button's background as a ripple over an inset two-layer shape
 * stack. updateBackground creates a stroke layer and a tinted shape layer, insets them, and wraps
 * them in a RippleDrawable whose mask is a third shape, then sets that as the button's background.
 * The lookup methods reach back into this exact layer structure by index, so later tint, shape and
 * padding updates find nothing until updateBackground has run. A rebuild reads all of the shape,
 * stroke, tint, ripple and inset fields, so they must be set first.
 */
package unnamed;

import android.content.res.ColorStateList;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.InsetDrawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.RippleDrawable;

import com.beltevan.worklifebalance.R;
import com.google.android.material.button.MaterialButton;

public class MaterialButtonHelper {
    public final MaterialButton button;
    public int insetBottom;
    public int insetTop;
    public int insetLeft;
    public int insetRight;
    public int elevation;
    public ShapeModel shapeModel;
    public int cornerRadius;
    public int strokeWidth;
    public PorterDuff.Mode tintMode;
    public ColorStateList rippleColor;
    public ColorStateList strokeColor;
    public ColorStateList backgroundTint;
    public Drawable fillDrawable;
    public boolean surfaceColorEnabled = false;
    /**
     * Holds the RippleDrawable set by updateBackground. It stays null until then, and every lookup
     * returns null while it does.
     */
    public LayerDrawable layerDrawable;
    public boolean built = false;
    public boolean dirty = false;
    public boolean toggled;

    /**
     * Takes layer 2 when there are more than two layers and layer 1 otherwise. With the two layers
     * updateBackground creates (the inset content and the mask), this returns the mask shape;
     * fewer than two layers gives null.
     */
    public ShapeAppearanceHolder getLayerShape() {
        ShapeAppearanceHolder layerShape;
        if (this.layerDrawable != null && this.layerDrawable.getNumberOfLayers() > 1) {
            if (this.layerDrawable.getNumberOfLayers() > 2) {
                layerShape = (ShapeAppearanceHolder) this.layerDrawable.getDrawable(2);
            } else {
                layerShape = (ShapeAppearanceHolder) this.layerDrawable.getDrawable(1);
            }
            return layerShape;
        } else {
            return null;
        }
    }

    /**
     * Unwraps layer 0 to its InsetDrawable and then to the inner LayerDrawable. true selects index
     * 0, the stroke layer, and false selects index 1, the tinted shape.
     */
    public final ShapedDrawable getMaterialDrawable(boolean toggle) {
        LayerDrawable drawable = this.layerDrawable;
        if (drawable != null && this.layerDrawable.getNumberOfLayers() > 0) {
            return (ShapedDrawable) ((LayerDrawable) ((InsetDrawable) this.layerDrawable.getDrawable(0)).getDrawable()).getDrawable(!toggle ? 1 : 0);
        }
        return null;
    }

    public final ShapedDrawable getStrokeDrawable() {
        return getMaterialDrawable(true);
    }

    //returns a ShapedDrawable
    public ShapedDrawable getFillDrawable() {
        return getMaterialDrawable(false);
    }

    public final void updateTint() {
        final ShapedDrawable fillDrawable = getFillDrawable();
        final ShapedDrawable strokeDrawable = getStrokeDrawable();
        if (fillDrawable != null) {
            // The tinted shape gets the configured stroke color. The stroke layer gets the same
            // width in the surface color, or 0 when surface coloring is off.
            fillDrawable.setStroke(strokeWidth, strokeColor);
            if (strokeDrawable != null) {
                strokeDrawable.setStroke((float) strokeWidth, this.surfaceColorEnabled ? ThemeColors.getColor(this.button, R.attr.colorSurface) : 0);
            }
        }
    }

    /**
     * Padding is shifted by the change in inset, not set to the new inset. For example, with
     * paddingTop 20, old insetTop 4 and new top 10, the top padding becomes 20 + 10 - 4 = 26.
     */
    public final void updatePadding(int top, int bottom) {
        MaterialButton materialButton = this.button;
        int start = materialButton.getPaddingStart();
        int top2 = this.button.getPaddingTop();
        int end = this.button.getPaddingEnd();
        int b = this.button.getPaddingBottom();
        int insetTop = this.insetTop;
        int insetBottom = this.insetBottom;
        // The insets are stored before the rebuild so the new InsetDrawable uses them.
        this.insetBottom = bottom;
        this.insetTop = top;
        // The background is rebuilt here only while built is false.
        if (!this.built) {
            updateBackground();
        }
        this.button.setPaddingRelative(start, top2 + top - insetTop, end, b + bottom - insetBottom);
    }

    public final void updateBackground() {
        ShapedDrawable materialShapeDrawable = new ShapedDrawable(this.shapeModel);
        materialShapeDrawable.initializeElevationOverlay(this.button.getContext());
        materialShapeDrawable.setTintList(this.backgroundTint);
        if (this.tintMode != null) {
            materialShapeDrawable.setTintMode(this.tintMode);
        }
        materialShapeDrawable.setStroke(this.strokeWidth, this.strokeColor);
        ShapedDrawable rippleBack = new ShapedDrawable(this.shapeModel);
        rippleBack.setTint(0);
        rippleBack.setStroke((float) this.strokeWidth, this.surfaceColorEnabled ? ThemeColors.getColor(this.button, R.attr.colorSurface) : 0);
        ShapedDrawable fillDrawable = new ShapedDrawable(this.shapeModel);
        this.fillDrawable = fillDrawable;
        fillDrawable.setTint(-1);
        ColorStateList rippleColorStateList = RippleUtil.convertToRippleColor(this.rippleColor);
        // Order matters: index 0 is the stroke layer and index 1 is the tinted shape, which
        // getMaterialDrawable depends on.
        Drawable[] drawableArr = new Drawable[]{rippleBack, materialShapeDrawable};
        LayerDrawable layerDrawable = new LayerDrawable(drawableArr);
        InsetDrawable insetDrawable = new InsetDrawable(layerDrawable, this.insetLeft, this.insetTop, this.insetRight, this.insetBottom);
        // The third shape becomes the ripple mask, and the inset content becomes the ripple's
        // first layer.
        RippleDrawable rd = new RippleDrawable(rippleColorStateList, insetDrawable, this.fillDrawable);
        this.layerDrawable = rd;
        this.button.setInternalBackground(rd);
        // Elevation goes on the tinted shape, fetched again through the new layer structure.
        materialShapeDrawable = getFillDrawable();
        if (materialShapeDrawable != null) {
            materialShapeDrawable.setElevation((float) this.elevation);
        }
    }

    /**
     * Pushes the new shape into the existing drawables and invalidates them instead of rebuilding
     * the background. Each lookup is null-checked because the background may not exist yet.
     */
    public void updateShapeModel(ShapeModel shapeModel) {
        this.shapeModel = shapeModel;
        if (getFillDrawable() != null) {
            ShapedDrawable fillDrawable = this.getFillDrawable();
            fillDrawable.drawableState.shapeModel = shapeModel;
            fillDrawable.invalidateSelf();
        }
        if (getStrokeDrawable() != null) {
            ShapedDrawable  strokeDrawable = this.getStrokeDrawable();
            strokeDrawable.drawableState.shapeModel = shapeModel;
            strokeDrawable.invalidateSelf();
        }
        if (getLayerShape() != null) {
            ShapeAppearanceHolder layerShape = this.getLayerShape();
            layerShape.setShapeAppearanceModel(shapeModel);
        }
    }

    /**
     * Only the button and the shape are set here; the background stays unbuilt until
     * updateBackground runs.
     */
    public MaterialButtonHelper(MaterialButton materialButton, ShapeModel shapeModel) {
        this.button = materialButton;
        this.shapeModel = shapeModel;
    }
}
