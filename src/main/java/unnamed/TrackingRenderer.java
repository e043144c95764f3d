/*
 * A renderer that only exposes the given tracker and stores callbacks on the owning view holder.
 * Its event, toggle and request methods do nothing, and its metadata is always null.
 */
package unnamed;

public final class TrackingRenderer extends RendererStub {
    public final AdViewHolder owner;
    public final BannerAdInterface tracker;

    public TrackingRenderer(AdViewHolder adView, BannerAdInterface bannerAdInterface) {
        this.owner = adView;
        this.tracker = bannerAdInterface;
    }

    @Override
    public final void onEvent(AdErrorInfo export) {
    }

    @Override
    public final void onToggle(boolean display) {
    }

    @Override
    public final BannerAdInterface getTracker() {
        return this.tracker;
    }

    @Override
    public final ResponseMetadata getMetadata() {
        return null;
    }

    @Override
    public final void onRequest(WrappedObject state, AdRequestListener query) {
    }

    @Override
    public final void setCallback(AdCallback callback) {
        // The callback is written onto the shared holder, so the holder keeps it, not this
        // renderer.
        this.owner.callback = callback;
    }
}
