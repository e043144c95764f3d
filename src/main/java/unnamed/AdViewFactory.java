/*
 * Builds an AdView from the objects held by a ViewModule when applied as a Function; the argument
 * passed to apply is not read. apply casts the module to ViewModuleImpl and gathers its inputs
 * from four places: request context and parameters from the request module, services from the
 * providers, values from the app component, and view settings from viewData. From these it
 * assembles two objects. The first is an AdPresenter, built from a request helper, a listener
 * bridge and a DataSource over a listener list. The second is a ViewRegistry for tracking. Both
 * go, with the view data, into the AdView constructor.
 */
package unnamed;

import android.view.View;

import java.util.Objects;

public final class AdViewFactory implements Function {
    public final ViewModule module;

    @Override
    public final Object apply(Object obj) {
        // The cast assumes the module is a ViewModuleImpl; any other ViewModule makes apply throw
        // ClassCastException before anything is built.
        ViewModuleImpl builder = (ViewModuleImpl) this.module;
        AdRequestContext adRequestContext = builder.requestModule.requestContext;
        // Each requireNonNull turns a null module value into a NullPointerException carrying this
        // message, so a missing value fails here rather than inside a later constructor.
        Objects.requireNonNull(adRequestContext, "Cannot return null from a non-@Nullable @Provides method");
        AdRequestParams adRequestParams = builder.requestModule.requestParams;
        Objects.requireNonNull(adRequestParams, "Cannot return null from a non-@Nullable @Provides method");
        ExecutorHolder executorHolder = builder.executorHolder.get();
        TimeSource timeSource = builder.timeSource.get();
        AdLoadingState adLoadingState = builder.appComponent.appModule.loadingState;
        AdRequestParams adRequestParams2 = builder.requestModule.requestParams;
        Objects.requireNonNull(adRequestParams2, "Cannot return null from a non-@Nullable @Provides method");
        String adUnitId = builder.requestModule.adUnitId;
        RequestFactory requestFactory = builder.appComponent.requestFactory.get();
        AdOptions adOptions = builder.requestModule.adOptions();
        AdRequestHelper adRequestHelper = new AdRequestHelper(adRequestParams2, adUnitId, requestFactory, adOptions);
        AdListenerBridge adListenerBridge = builder.listenerBridge.get();
        // The list starts with room for two entries. The app module's listeners are added first,
        // then one ExecutorWrapper pairing the size provider with the shared callback executor, so
        // that wrapper is always the last entry.
        EntryListBuilder listBuilder = new EntryListBuilder<>(2);
        listBuilder.addAll(builder.appComponent.appModule.listeners);
        SizeProvider sizeProvider = builder.appComponent.sizeProvider.get();
        CallbackExecutor callbackExecutor = AdConstants.executor;
        Objects.requireNonNull(callbackExecutor, "Cannot return null from a non-@Nullable @Provides method");
        listBuilder.add(new ExecutorWrapper<>(sizeProvider, callbackExecutor));
        EntryList entries = listBuilder.build();
        DataSource dataSource = new DataSource(entries);
        AdPresenter adPresenter = new AdPresenter(adRequestContext, adRequestParams, executorHolder, timeSource, adLoadingState, adRequestHelper, adListenerBridge, dataSource);
        ViewData viewData = builder.viewData;
        View view = viewData.view;
        AdDisplayOptions adDisplayOptions = viewData.displayOptions;
        ViewState viewState = viewData.viewState;
        int position = viewData.position;
        boolean clickable = viewData.clickable;
        boolean visible = viewData.visible;
        EventTracker eventTracker = builder.trackingComponent.eventTracker.get();
        AdRequestContext adRequestContext2 = builder.requestModule.requestContext;
        Objects.requireNonNull(adRequestContext2, "Cannot return null from a non-@Nullable @Provides method");
        TrackingSession trackingSession = builder.trackingComponent.trackingSession.get();
        // The ViewRegistry gets its own read of the request context, checked again for null, plus
        // the event tracker and session from the tracking component.
        ViewRegistry viewRegistry = new ViewRegistry(eventTracker, adRequestContext2, trackingSession);
        return new AdView(adPresenter, view, adDisplayOptions, viewState, position, clickable, visible, viewRegistry);
    }

    public AdViewFactory(ViewModule adViewModule) {
        this.module = adViewModule;
    }
}
