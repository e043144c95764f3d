/*
 * Animatable property that stores one alpha value in a ViewGroup's tag and copies it onto each
 * direct child.
 */
package unnamed;

import android.util.Property;
import android.view.View;
import android.view.ViewGroup;

import com.beltevan.worklifebalance.R;

public class ChildrenAlphaProperty extends Property<ViewGroup, Float> {
    public static final Property<ViewGroup, Float> CHILDREN_ALPHA = new ChildrenAlphaProperty("childrenAlpha");

    @Override
    public Float get(ViewGroup group) {
        Float value = (Float) group.getTag(R.id.mtrl_internal_children_alpha_tag);
        // A group never set through this property reads as fully opaque, 1.
        return value != null ? value : 1.0F;
    }

    @Override
    public void set(ViewGroup group, Float value) {
        float alpha = value;
        group.setTag(R.id.mtrl_internal_children_alpha_tag, alpha);

        // Only current direct children change; children added later keep their own alpha.
        for (int i = 0; i < group.getChildCount(); ++i) {
            View child = group.getChildAt(i);
            child.setAlpha(alpha);
        }

    }

    //ctor
    public ChildrenAlphaProperty(String name) {
        super(Float.class, name);
    }
}
