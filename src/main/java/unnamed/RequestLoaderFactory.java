/*
 * Load task factory for ads. It accepts a request only when the response and its body are present.
 * It builds the load as an async transform run by AdLoadFunction on the given executor.
 */
package unnamed;

import android.content.Context;

import java.util.concurrent.Executor;

public final class RequestLoaderFactory implements LoadTaskFactory<LoadedAd> {
    public final Context context;
    public final LoaderFactory loaderFactory;
    public final Executor executor;
    public final TaskScheduler scheduler;

    public RequestLoaderFactory(LoaderFactory loaderFactory, Context context, Executor executor,
            TaskScheduler scheduler) {
        this.context = context;
        this.loaderFactory = loaderFactory;
        this.executor = executor;
        this.scheduler = scheduler;
    }

    @Override
    public final boolean canLoad(AdRequestContext adRequestContext, AdRequestParams adRequestParams){
        // Both the response and its body must be non-null; otherwise the request is refused and
        // load should not be called.
        return adRequestParams.response != null && adRequestParams.response.body != null;
    }

    @Override
    public final ListenableExecutor<LoadedAd> load(AdRequestContext adRequestContext,
            AdRequestParams adRequestParams){
        // Chains AdLoadFunction onto an already-complete null future and passes executor for
        // running that transform.
        return FutureUtils.transformAsync(FutureUtils.immediateFuture(null), new AdLoadFunction(this, adRequestContext, adRequestParams), executor);
    }

}
