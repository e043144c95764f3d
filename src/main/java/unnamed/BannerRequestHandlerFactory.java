/*
 * Builds a new BannerRequestHandler on each get. The component factory, renderer component, event
 * monitor and scheduled executor come from the injected providers, and the callback executor comes
 * from AdConstants. Nothing is cached, so two calls give two handlers, and each call reads the
 * providers again.
 */
package unnamed;

import java.util.Objects;
import java.util.concurrent.ScheduledExecutorService;

/**
 * Provider-backed factory; each get builds a new handler from the current provider values.
 */
public final class BannerRequestHandlerFactory implements InstanceFactory<BannerRequestHandler> {
    public final Provider2<ScheduledExecutorService> executorProvider;
    public final Provider2<BannerComponentFactory> contextProvider;
    public final Provider2<BannerRendererComponent> componentProvider;
    public final Provider2<CallbackExecutor> schedulerProvider;
    public final Provider2<EventMonitor> networkProvider;

    /**
     * Runs on each injection request; if a provider throws, this throws too and no handler is
     * made.
     */
    @Override
    public final BannerRequestHandler get() {
        BannerComponentFactory factory = this.contextProvider.get();
        // The cast requires this provider to be a BannerRendererComponentProvider.
        BannerRendererComponent component = ((BannerRendererComponentProvider) componentProvider).get();
        EventMonitor monitor = this.networkProvider.get();
        // This scheduled executor comes from its provider and is separate from the callback
        // executor read next.
        ScheduledExecutorService scheduledExecutor = executorProvider.get();
        // The background executor comes from a static constant, not from the injected providers.
        CallbackExecutor backgroundExecutor = AdConstants.backgroundExecutor;
        // A null constant fails fast with the injection error message instead of producing a
        // handler without an executor.
        Objects.requireNonNull(backgroundExecutor, "Cannot return null from a non-@Nullable @Provides method");
        // The arguments follow the handler constructor's order, not the order in which the values
        // were read.
        return new BannerRequestHandler(factory, component, monitor, scheduledExecutor, backgroundExecutor);
    }

    /**
     * Parameter order differs from the field declaration order, so pass the providers in the order
     * listed here.
     */
    public BannerRequestHandlerFactory(Provider2<BannerComponentFactory> contextProvider, Provider2<BannerRendererComponent> componentProvider, Provider2<EventMonitor> networkProvider, Provider2<ScheduledExecutorService> executorProvider, Provider2<CallbackExecutor> schedulerProvider) {
        // Each parameter is assigned to the field of the same name, whatever its position.
        this.contextProvider = contextProvider;
        this.componentProvider = componentProvider;
        this.networkProvider = networkProvider;
        this.executorProvider = executorProvider;
        this.schedulerProvider = schedulerProvider;
    }
}
