/*
 * Each call starts an ad load for the stored context and params and bounds it by the params'
 * timeout. When the params carry a request id, it also attaches a listener that reports load
 * timing. The caller gets the timeout-wrapped future, not the raw load.
 */
package unnamed;

import java.util.concurrent.TimeUnit;

public final class ResultTimingMapper implements RemoteCall {
    public final ServiceContext serviceContext;
    public final AdRequestContext adSession;
    public final AdRequestParams requestParams;
    public final LoadTaskFactory loadFactory;

    public ResultTimingMapper(ServiceContext serviceContext, AdRequestContext adSession, AdRequestParams requestParams, LoadTaskFactory loadFactory) {
        this.serviceContext = serviceContext;
        this.adSession = adSession;
        this.requestParams = requestParams;
        this.loadFactory = loadFactory;
    }

    @Override
    public final ListenableExecutor call(Object obj) {
        ServiceContext serviceContext2 = this.serviceContext;
        AdRequestContext adRequestContext = this.adSession;
        AdRequestParams adRequestParams2 = this.requestParams;
        LoadTaskFactory loadTaskFactory2 = this.loadFactory;
        LoadTimingConfig loadTimingConfig2 = serviceContext2.config;
        AdRequestEnvironment environment = adRequestContext.adHolder.options;
        ListenableExecutor load = loadTaskFactory2.load(adRequestContext, adRequestParams2);
        // The params' timeout is taken in milliseconds, so a value of 5000 allows five seconds.
        ListenableExecutor withTimeout = FutureUtils.withTimeout(load, adRequestParams2.timeout, TimeUnit.MILLISECONDS, serviceContext2.executor);
        long now = loadTimingConfig2.clock.now();
        String str2 = adRequestParams2.requestId;
        if (str2 != null) {
            LoadTimingReporter loadTimingReporter = new LoadTimingReporter(loadTimingConfig2, now, str2, adRequestParams2, environment);
            // The listener watches the timeout-wrapped future, so a load that times out is
            // reported too. It runs on the shared callback executor.
            withTimeout.addListener(new LoadTimingListener(withTimeout, loadTimingReporter), AdConstants.callbackExecutor);
        }
        return withTimeout;
    }
}
