/*
 * A SubMenuBase whose expanded state is mirrored onto its parent menu.
 */
package unnamed;

import android.content.Context;

public class ExtendedBaseView extends SubMenuBase {

    public ExtendedBaseView(Context context, ExtendedMenu menu, s1 item) {
        super(context, menu, item);
    }

    @Override
    public void setExpanded(boolean expanded) {
        super.setExpanded(expanded);
        // Runs after the base update, so this view and parentMenu end with the same expanded
        // value.
        this.parentMenu.setExpanded(expanded);
    }
}
