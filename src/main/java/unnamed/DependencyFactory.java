/*
 * Supplier that builds a new ExecutionScheduler on each get call from four injected providers.
 * Each provider is asked for its value at that call, not at construction, and nothing is cached
 * between calls.
 */
package unnamed;

import android.content.Context;

import java.util.concurrent.Executor;

public final class DependencyFactory implements Supplier {
    public 
    final Provider<Context> contextProvider;
    public 
    final Provider<Executor> executorProvider;
    public final Provider<EventLogger> eventLoggerProvider;
    public final Provider<Clock> clockProvider;

    public DependencyFactory(Provider<Context> contextProvider, Provider<Executor> executorProvider, Provider<EventLogger> eventLoggerProvider, Provider<Clock> clockProvider) {
        this.contextProvider = contextProvider;
        this.executorProvider = executorProvider;
        this.eventLoggerProvider = eventLoggerProvider;
        this.clockProvider = clockProvider;
    }

    @Override
    public final Object get() {
        // Values are fetched in the order context, executor, logger, clock, and each one goes
        // straight into the new scheduler's constructor.
        Context context = contextProvider.get();
        Executor executor = executorProvider.get();
        EventLogger eventLogger = eventLoggerProvider.get();
        Clock clock = clockProvider.get();
        return new ExecutionScheduler(context, executor, eventLogger, clock);
    }
}
