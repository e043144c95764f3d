/*
 * Supplier that calls provider.get() on each get and wraps the result in a new DependencyWrapper.
 */
package unnamed;

public final class DependencyWrapperFactory implements Supplier {
    public final Provider<WrappedDependency> provider;

    public DependencyWrapperFactory(Provider<WrappedDependency> provider) {
        this.provider = provider;
    }

    @Override
    public final Object get() {
        WrappedDependency d = provider.get();
        return new DependencyWrapper(d);
    }
}
