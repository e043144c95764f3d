/*
 * Builds a banner ad view on demand and returns a future for the finished ad component. It creates
 * a web view from the request data, puts it in a container, assembles the ad component around
 * both, and then loads the response markup. Factories, executors and sizing come from the
 * BannerRendererComponent. The response config decides the container type, the background, the
 * load parameters and whether a content-loaded hook runs. Listeners are attached to the same load
 * future that is then transformed into the result.
 */
package unnamed;

import android.view.View;
import android.widget.FrameLayout;

import java.util.concurrent.Executor;

public final class AsyncViewLoader implements RemoteCall {
    public final BannerRendererComponent component;
    public final AdRequestContext request;
    public final AdResponseConfig config;

    public AsyncViewLoader(BannerRendererComponent component, AdRequestContext request, AdResponseConfig config) {
        this.component = component;
        this.request = request;
        this.config = config;
    }

    @Override
    public final ListenableFuture call(Object obj) throws WebViewCreationException {
        BannerRendererComponent component = this.component;
        AdRequestContext request = this.request;
        AdResponseConfig config = this.config;
        AdRequestParcel adRequest = AdLog.buildAdRequest(component.context, config.requestData);
        // The web view is built from the request, the config and the response settings. The casts
        // below assume the factory returns AdWebViewImpl instances that are also Views.
        AdDisplayOptions webView = component.webViewFactory.create(adRequest, config, request.response.details.settings);
        ((AdWebViewImpl) webView).innerView.setTransparentBackground(config.transparentBackground);
        FeatureFlag<Boolean> flag = FeatureFlags.alternateContainer;
        FrameLayout container;
        // The alternate container is used only when both the global flag and the per-response
        // config allow it. Otherwise a BannerContainer sized from the config is built.
        if (ServiceRegistry.instance.flagValues.get(flag).booleanValue() && config.useAlternateContainer) {
            container = AlternateContainerFactory.create(component.context, (View) webView, config);
        } else {
            container = new BannerContainer(component.context, (View) webView, component.sizeProvider.getAdSize(config));
        }
        BannerAdComponent adComponent = component.componentFactory.create(
                new AdapterModule(request, config, null),
                new BannerViewModule(container, webView, () -> webView.getView(), AdLog.snapshotOf(adRequest)));
        ((BannerAdComponentImpl) adComponent).contentLoaderProvider.get().prepare(webView, false, null);
        IAdClientFactoryModel eventEmitter = adComponent.getEventEmitter();
        WebViewAdListener listener = new WebViewAdListener(webView);
        CallbackExecutor mainExecutor = AdConstants.mainExecutor;
        // Ad events reach the web view listener on the main executor.
        eventEmitter.addListener(listener, mainExecutor);
        WebViewContentLoader contentLoader = ((BannerAdComponentImpl) adComponent).contentLoaderProvider.get();
        LoadParameters loadParameters = config.loadParameters;
        ListenableFuture loadFuture = WebViewContentLoader.load(webView, loadParameters.baseUrl, loadParameters.data);
        // When this is set, the web view is told its content loaded once the load future
        // completes, on the component's executor.
        if (config.notifyContentLoaded) {
            Runnable runnable = () -> webView.onContentLoaded();
            Executor executor = component.executor;
            ((DelegatingFuture) loadFuture).delegate.addListener(runnable, executor);
        }
        WebViewLoadedTask loadedTask = new WebViewLoadedTask(component, webView);
        Executor executor = component.executor;
        ((DelegatingFuture) loadFuture).delegate.addListener(loadedTask, executor);
        // The caller gets the load result mapped through a ComponentResultFunction built on the ad
        // component, run on the main executor.
        return FutureUtils.transform(loadFuture, new ComponentResultFunction(adComponent), mainExecutor);
    }
}
