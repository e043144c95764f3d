/*
 * Action mode shown in an ActionBarContextView: title, subtitle and custom view calls are
 * forwarded to that view, while the menu and lifecycle go through the supplied callback. The
 * constructor builds the menu and registers this object as its callback, so item selections come
 * back here and are passed to callback.onActionItemClicked. invalidate asks the callback to
 * prepare the same menu again, and finish ends the mode only once.
 */
package unnamed;

import android.content.Context;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.accessibility.AccessibilityEvent;

import androidx.appcompat.widget.ActionBarContextView;

import java.lang.ref.WeakReference;

public class ToolbarActionMode extends ActionModeBase
        implements BaseMenu.PopupMenuItemListener {
    public Context context;
    public ActionBarContextView contextView;
    public Callback callback;
    public boolean finished;

    public BaseMenu menu;

    public WeakReference<View> customViewRef;

    public ToolbarActionMode(Context context, ActionBarContextView contextView,
                             Callback callback, boolean isFloating) {
        this.context = context;
        this.contextView = contextView;
        this.callback = callback;

        // The menu is built with the context view's context rather than the context argument, and
        // its items default to showing as actions if there is room.
        BaseMenu menu = new BaseMenu(contextView.getContext());
        menu.defaultShowAsAction = MenuItem.SHOW_AS_ACTION_IF_ROOM;
        this.menu = menu;
        menu.callback = this;
    }

    @Override
    public boolean isTitleOptional() {
        return contextView.G;
    }

    @Override
    public void setSubtitle(int resId) {
        // String resource ids resolve through the context passed to the constructor.
        contextView.setSubtitle(context.getString(resId));
    }

    @Override
    public void setTitle(int resId) {
        contextView.setTitle(context.getString(resId));
    }

    @Override
    public void setTitleOptional(boolean titleOptional) {
        // The hint is kept in the inherited field as well as pushed to the view.
        this.titleOptionalHint = titleOptional;
        contextView.setTitleOptional(titleOptional);
    }

    @Override
    public boolean onMenuItemSelected(BaseMenu menu, MenuItem item) {
        return callback.onActionItemClicked(this, item);
    }

    @Override
    public void onMenuModeChange(BaseMenu menu) {
        // The menu is prepared again before the overflow menu opens, and nothing opens when the
        // view has no presenter.
        invalidate();
        OverflowMenuPresenter presenter = contextView.r;
        if (presenter != null) {
            presenter.showOverflowMenu();
        }
    }

    @Override
    public void finish() {
        // The finished flag makes repeated calls no-ops, so onDestroyActionMode and the
        // accessibility event run at most once.
        if (finished) {
            return;
        }

        finished = true;
        contextView.sendAccessibilityEvent(AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED);
        callback.onDestroyActionMode(this);
    }

    @Override
    public View getCustomView() {
        return customViewRef != null ? customViewRef.get() : null;
    }

    @Override
    public Menu getMenu() {
        return menu;
    }

    @Override
    public MenuInflater getMenuInflater() {
        // A new inflater is created on every call.
        return new CompatMenuInflater(contextView.getContext());
    }

    @Override
    public CharSequence getSubtitle() {
        return contextView.getSubtitle();
    }

    @Override
    public CharSequence getTitle() {
        return contextView.getTitle();
    }

    @Override
    public void invalidate() {
        // Refreshes the same menu through onPrepareActionMode.
        callback.onPrepareActionMode(this, menu);
    }

    @Override
    public void setCustomView(View view) {
        contextView.setCustomView(view);
        // Only a weak reference is held, so getCustomView can return null once the view is
        // collected, and passing null clears the reference.
        customViewRef = view != null ? new WeakReference<>(view) : null;
    }

    @Override
    public void setSubtitle(CharSequence subtitle) {
        contextView.setSubtitle(subtitle);
    }

    @Override
    public void setTitle(CharSequence title) {
        contextView.setTitle(title);
    }
}
