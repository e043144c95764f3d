/*
 * Supplier that, on each get, wraps the provider's current ListenerComponent in an ExecutorWrapper
 * bound to AdConstants.executor.
 */
package unnamed;

public final class ProviderFactory implements Supplier {
    public final Provider2<ListenerComponent> provider;

    public ProviderFactory(ListenerModule module, Provider2<ListenerComponent> provider) {
        this.provider = provider;
    }

    @Override
    public final Object get() {
        return new ExecutorWrapper<>(this.provider.get(), AdConstants.executor);
    }
}
