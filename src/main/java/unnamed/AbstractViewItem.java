/*
 * Base for view items built around an AdPresenter, which goes to ViewItemBase; subclasses supply
 * the layout, view creation, binding to a container with a request token, recycling, paddings and
 * a PlaybackController.
 */
package unnamed;

import android.view.View;
import android.view.ViewGroup;

public abstract class AbstractViewItem extends ViewItemBase {
    public AbstractViewItem(AdPresenter adPresenter) {
        super(adPresenter);
    }

    public abstract ViewState getTrailingPadding();

    public abstract void recycle();

    public abstract void bind(ViewGroup containerView, AdRequestToken adRequestToken);

    public abstract ViewState getLeadingPadding();

    public abstract View createView();

    public abstract int getLayoutRes();

    public abstract PlaybackController getController();
}
