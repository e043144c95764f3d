/*
 * Loads RTB native ads in two steps. requestAd prepares the adapter binder and asks it to load the
 * ad, choosing the call with or without options by client version. buildAd then checks the
 * requested formats, creates the adapter component and hands its adapter listener to the request's
 * listener holder. buildAd also reads the adapter field, which this class never assigns itself.
 */
package unnamed;

import android.content.Context;
import android.os.RemoteException;

/** {@link AdLoader} implementation for loading RTB native ads. */
public final class RtbNativeAdLoader implements AdLoader {
    public final Context context;
    public final SignalGenerator signalGenerator;
    public final ConfigProvider configProvider;

    public NativeAdapter adapter;

    public RtbNativeAdLoader(Context context, SignalGenerator signalGenerator,
                             ConfigProvider configProvider) {
        this.context = context;
        this.signalGenerator = signalGenerator;
        this.configProvider = configProvider;
    }

    @Override
    public final Object buildAd(AdRequestContext adRequestContext, AdRequestParams adRequestParams,
                    AdLoadRequest adLoadRequest)
            throws AdException {
        // The format code "6" must be among the supported formats, or the load fails with error
        // code 2.
        if (!adRequestContext.request.params.supportedFormats.contains(
                Integer.toString(6))) {
            throw new AdException(2, "Unified must be used for RTB.");
        }

        NativeAdListenerHelper listenerHelper = NativeAdListenerHelper.from(adapter);
        // The listener helper's own type must also be listed, or the load fails with error code 1.
        if (!adRequestContext.request.params.supportedFormats.contains(
                Integer.toString(listenerHelper.getType()))) {
            throw new AdException(1, "No corresponding native ad listener");
        }

        AdapterModuleResult result = signalGenerator.createComponent(
                new AdapterModule(adRequestContext, adRequestParams, adLoadRequest.id),
                new AdapterCallbacks(listenerHelper), new AdapterConfig(null, null, adapter));
        ListenerHolder listenerHolder = (ListenerHolder) adLoadRequest.listener;
        AdapterListener adapterListener = result.getAdapterListener();
        // The assignment is made under the holder's own monitor, so other code that synchronizes
        // on the holder sees a complete update.
        synchronized (listenerHolder) {
            listenerHolder.adapterListener = adapterListener;
        }
        return result.getAd();
    }

    @Override
    public final void requestAd(AdRequestContext adRequestContext, AdRequestParams adRequestParams,
                        AdLoadRequest adLoadRequest)
            throws AdLoadException {
        try {
            AdRequestBinder binder = (AdRequestBinder) adLoadRequest.binder;
            // The binder receives the adapter data before either load call.
            binder.prepare(adRequestParams.adapterData);
            int clientVersion = configProvider.clientVersion;
            Integer minVersion = AdConfig.INSTANCE.flags.get(ExperimentIds.NATIVE_OPTIONS_MIN_VERSION);
            // Clients older than the flag's minimum use the call without native ad options. For
            // example, client version 10 with a minimum of 12 takes the first branch, while
            // version 12 or later also passes nativeAdOptions.
            if (clientVersion
                    < minVersion) {
                binder.loadNativeAd(adRequestParams.bidResponse,
                        adRequestParams.serverParams.toString(),
                        adRequestContext.request.params.adRequest,
                        new ContextObjectWrapper<>(context),
                        new AdLoadListener(this, adLoadRequest),
                        (RtbListener) adLoadRequest.listener);
            } else {
                binder.loadNativeAdWithOptions(adRequestParams.bidResponse,
                        adRequestParams.serverParams.toString(),
                        adRequestContext.request.params.adRequest,
                        new ContextObjectWrapper<>(context),
                        new AdLoadListener(this, adLoadRequest),
                        (RtbListener) adLoadRequest.listener,
                        adRequestContext.request.params.nativeAdOptions);
            }
        } catch (RemoteException e) {
            // A RemoteException from the binder surfaces as an AdLoadException wrapping it.
            throw new AdLoadException(e);
        }
    }
}
