/*
 * Builds and shows a popup menu for an anchor view. It picks a cascading popup when the smallest
 * real screen side reaches a resource threshold, and a standard popup otherwise. buildPopup
 * creates the popup on first use and caches it. onDismiss drops the cached popup and forwards to
 * onDismissListener, so the next show builds a fresh one. Callback, gravity and force-show-icon
 * are copied in at build time, and setCallback also updates an already built popup.
 */
package unnamed;

import android.content.Context;
import android.graphics.Point;
import android.graphics.Rect;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.PopupWindow;

import com.beltevan.worklifebalance.R;

import java.util.concurrent.atomic.AtomicInteger;

public class MenuPopupHelper {
    public View anchorView;
    public MenuPresenterBase.Callback callback;
    public final Context context;
    /**
     * Installed on every popup that is built, so a dismissal always reaches onDismiss and clears
     * the cache.
     */
    public final PopupWindow.OnDismissListener dismissListener = new PopupWindow.OnDismissListener() {
        @Override
        public void onDismiss() {
            MenuPopupHelper.this.onDismiss();
        }
    };
    /**
     * START by default; only a gravity that resolves to RIGHT for the anchor's layout direction
     * shifts the x offset.
     */
    public int gravity = Gravity.START;
    public boolean forceShowIcon;
    public final MenuModel menuBuilder;
    public PopupWindow.OnDismissListener onDismissListener;
    public final boolean overflowOnly;
    public PopupMenuBase popup;
    public final int popupMaxWidth;
    public final int popupStyleAttr;

    public MenuPopupHelper(Context context, MenuModel menu, View anchorView, boolean overflowOnly, int popupMaxWidth, int popupStyleAttr) {
        this.context = context;
        this.menuBuilder = menu;
        this.anchorView = anchorView;
        this.overflowOnly = overflowOnly;
        this.popupMaxWidth = popupMaxWidth;
        this.popupStyleAttr = popupStyleAttr;
    }

    public final void showAt(int x, int y, boolean useOffset, boolean showTitle) {
        PopupMenuBase popupMenu = buildPopup();
        popupMenu.setShowTitle(showTitle);
        if (useOffset) {
            AtomicInteger atomicInteger = ViewCompatUtils.nextId;
            // Resolving against the layout direction means END becomes RIGHT in left-to-right
            // layout. Then x is reduced by the anchor width: x 200 with a 150 px anchor gives 50.
            if ((Gravity.getAbsoluteGravity(this.gravity, this.anchorView.getLayoutDirection()) & Gravity.HORIZONTAL_GRAVITY_MASK) == Gravity.RIGHT) {
                x -= this.anchorView.getWidth();
            }
            popupMenu.setHorizontalOffset(x);
            popupMenu.setVerticalOffset(y);
            // 48dp square centred on the requested position.
            int halfSize = (int) (this.context.getResources().getDisplayMetrics().density * 48.0F / 2.0F);
            // At density 2.0, halfSize is 48, so x 100 and y 50 give the bounds (52, 2, 148, 98).
            popupMenu.epicenterBounds = new Rect(x - halfSize, y - halfSize, x + halfSize, y + halfSize);
        }
        popupMenu.show();
    }

    public PopupMenuBase buildPopup() {
        // Later calls return the cached popup until onDismiss clears it.
        if (this.popup == null) {
            WindowManager windowManager = (WindowManager) this.context.getSystemService("window");
            Display defaultDisplay = windowManager.getDefaultDisplay();
            Point point = new Point();
            defaultDisplay.getRealSize(point);
            PopupMenuBase newPopup;
            // Compares the smaller of the real display width and height with the cascading
            // threshold. The standard popup also gets the menu in its constructor, while both
            // kinds get it through addMenu below.
            if (Math.min(point.x, point.y) >= this.context.getResources().getDimensionPixelSize(R.dimen.abc_cascading_menus_min_smallest_width)) {
                newPopup = new CascadingPopup(this.context, this.anchorView, this.popupMaxWidth, this.popupStyleAttr, this.overflowOnly);
            } else {
                newPopup = new StandardPopup(this.context, this.menuBuilder, this.anchorView, this.popupMaxWidth, this.popupStyleAttr, this.overflowOnly);
            }
            newPopup.addMenu(this.menuBuilder);
            newPopup.setOnDismissListener(this.dismissListener);
            newPopup.setAnchorView(this.anchorView);
            newPopup.setCallback(this.callback);
            newPopup.setForceShowIcon(this.forceShowIcon);
            newPopup.setGravity(this.gravity);
            this.popup = newPopup;
        }
        return this.popup;
    }

    public boolean isShowing() {
        ShowableMenu showableMenu = this.popup;
        // False before the first build and after a dismissal, because popup is then null.
        return showableMenu != null && showableMenu.isShowing();
    }

    public void onDismiss() {
        // Clearing the cache makes the next buildPopup apply settings changed since this popup was
        // built.
        this.popup = null;
        PopupWindow.OnDismissListener onDismissListener2 = this.onDismissListener;
        if (onDismissListener2 != null) {
            onDismissListener2.onDismiss();
        }
    }

    public void setCallback(MenuPresenterBase.Callback callback) {
        this.callback = callback;
        MenuPresenterBase presenter = this.popup;
        if (presenter != null) {
            presenter.setCallback(callback);
        }
    }

    /**
     * Returns true when already showing or when a show was started, and false only when there is
     * no anchor view.
     */
    public boolean tryShow() {
        if (isShowing()) {
            return true;
        }
        if (this.anchorView == null) {
            return false;
        }
        // Shows with no offset, no epicenter bounds and no title.
        showAt(0, 0, false, false);
        return true;
    }
}
