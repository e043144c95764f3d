/*
 * Drives a mediation adapter through an ad load. load() builds an AdComponent from the request,
 * hooks the adapter's lifecycle to it, and stores the component's binding, signals, request info
 * and policy in the request's shared state before it returns the component's result. loadAd()
 * picks one of two remote calls. When the adapter's isLoaded() returns false, it first parks a
 * ServiceBundle in the state as the callback and then calls loadAdWithContext; otherwise
 * loadFromAdapter calls requestAd. Every write to the request's state object in this class happens
 * while holding that object's monitor.
 */
package unnamed;

import android.content.Context;

import java.util.Objects;
import java.util.concurrent.Executor;

public final class AdLoaderAdapter implements AdLoaderLauncher {
    public final Executor executor;
    public final Context context;
    public final AdComponentFactory componentFactory;

    public AdLoaderAdapter(Context context, Executor executor, AdComponentFactory adComponentFactory) {
        this.context = context;
        this.executor = executor;
        this.componentFactory = adComponentFactory;
    }

    @Override
    public final Object load(AdRequestContext adRequestContext, AdRequestParams adRequestParams, AdLoadRequest adLoadRequest) {
        AdapterModule adapterModule = new AdapterModule(adRequestContext, adRequestParams, adLoadRequest.adapter);
        ListenerHolder2 listenerHolder2 = new ListenerHolder2(new ListenerWrapper(adLoadRequest));
        AdComponent adComponent = this.componentFactory.create(adapterModule, listenerHolder2);
        // The lifecycle listener runs on the executor given at construction, not on the caller's
        // thread.
        adComponent.getLifecycle().addListener(new MediationLifecycleDelegate((AdapterInstance) adLoadRequest.adapterInstance), this.executor);
        AdViewBinding binding = adComponent.getBinding();
        AdSignals signals = adComponent.getSignals();
        AdRequestInfo requestInfo = adComponent.getRequestInfo();
        AdPolicy policy = adComponent.getPolicy();
        AdLoadState adLoadState = (AdLoadState) adLoadRequest.state;
        AdSessionData adSessionData = new AdSessionData(requestInfo, signals, binding, policy);
        // The four parts are published together under the state's own monitor, so a reader
        // synchronized on the same state sees all of them or none.
        synchronized (adLoadState) {
            adLoadState.sessionData = adSessionData;
        }
        return adComponent.getResult();
    }

    @Override
    public final void loadAd(AdRequestContext adRequestContext, AdRequestParams adRequestParams, AdLoadRequest adLoadRequest) throws AdLoadException {
        // isLoaded() false leads to a full load that passes the app context; true leads to the
        // lighter requestAd path.
        if (!((AdapterInstance) adLoadRequest.adapterInstance).isLoaded()) {
            // The callback is stored in the state before the remote call starts, so it is already
            // there for the whole call.
            ServiceBundle adapterCall = new ServiceBundle(this, adRequestContext, adRequestParams, adLoadRequest);
            AdLoadState adLoadState = (AdLoadState) adLoadRequest.state;
            synchronized (adLoadState) {
                adLoadState.callback = adapterCall;
            }
            AdapterInstance adapterInstance = (AdapterInstance) adLoadRequest.adapterInstance;
            Context context2 = this.context;
            AdRequestToken adRequestToken = adRequestContext.session.request.token;
            // The same state object is read here as a LegacyAdRequest. It must therefore be both
            // an AdLoadState and a LegacyAdRequest, or one of the casts throws ClassCastException.
            LegacyAdRequest legacyAdRequest = (LegacyAdRequest) adLoadRequest.state;
            String jSONObject = adRequestParams.payload.toString();
            Objects.requireNonNull(adapterInstance);
            try {
                // Any failure from the remote side is rethrown as AdLoadException, so callers deal
                // with one exception type.
                adapterInstance.remote.loadAdWithContext(new ContextObjectWrapper(context2), adRequestToken, null, legacyAdRequest, jSONObject);
            } catch (Throwable e) {
                throw new AdLoadException(e);
            }
        } else {
            loadFromAdapter(adRequestContext, adRequestParams, adLoadRequest);
        }
    }

    /**
     * Unlike loadAd, this path reports failures only to the log. The exception is caught below and
     * logged with the adapter's string form instead of being thrown, so callers get no failure
     * signal.
     */
    public static final void loadFromAdapter(AdRequestContext adRequestContext, AdRequestParams adRequestParams, AdLoadRequest<AdapterInstance, AdLoadState> adLoadRequest) {
        try {
            AdapterInstance adapterInstance2 = (AdapterInstance) adLoadRequest.adapterInstance;
            AdRequestToken adRequestToken = adRequestContext.session.request.token;
            String jSONObject = adRequestParams.payload.toString();
            Objects.requireNonNull(adapterInstance2);
            try {
                adapterInstance2.remote.requestAd(adRequestToken, jSONObject);
            } catch (Throwable e) {
                throw new AdLoadException(e);
            }
        } catch (Exception e2) {
            // If the adapter's string form is empty, the message is just the prefix.
            String valueOf = String.valueOf(adLoadRequest.adapter);
            AdLog.logError(valueOf.length() != 0 ? "Fail to load ad from adapter ".concat(valueOf) : new String("Fail to load ad from adapter "), e2);
        }
    }
}
