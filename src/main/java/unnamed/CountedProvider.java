/*
 * Listener-set bundle whose notifyListeners reaches only the visibility listeners. The constructor
 * forwards all eleven arguments to ReportingCallbacks and keeps its own reference to the
 * visibility set, so notifyListeners can call onVisibilityEvent on each registered listener
 * through forEachListener.
 */
package unnamed;

public final class CountedProvider extends ReportingCallbacks {
    public final VisibilityListenerSet visibilityListeners;

    public CountedProvider(SignalsPlaceholder signals, VideoEventListenerSet videoListeners, ClickListenerSet clickListeners, ImpressionListenerSet impressionListeners, LoadListenerSet loadListeners, AdEventListenerSet adEventListeners, AppEventListenerSet appEventListeners, RewardListenerSet rewardListeners, ExposureListenerSet exposureListeners, PaidEventListenerSet paidEventListeners, VisibilityListenerSet visibilityListeners) {
        super(signals, videoListeners, clickListeners, impressionListeners, loadListeners, adEventListeners, appEventListeners, rewardListeners, exposureListeners, paidEventListeners, visibilityListeners);
        this.visibilityListeners = visibilityListeners;
    }

    @Override
    public final void notifyListeners() {
        this.visibilityListeners.forEachListener(VisibilityListener::onVisibilityEvent);
    }
}
