/*
 * Builds a new MediationAdLoader on every get call, fetching all four dependencies afresh through
 * their providers' get().
 */
package unnamed;

public final class SessionBundleFactory implements Supplier {
    public final Provider2<LoaderContext> contextProvider;
    public final Provider2<CallbackExecutor> executorProvider;
    public final Provider2<ServiceBundle> bundleProvider;
    public final Provider2<LoaderState> stateProvider;

    @Override
    public final Object get() {
        LoaderContext context = this.contextProvider.get();
        CallbackExecutor executor = this.executorProvider.get();
        ServiceBundle bundle = this.bundleProvider.get();
        LoaderState state = this.stateProvider.get();
        // The constructor takes state before bundle, the reverse of the order the fields are
        // declared and fetched.
        return new MediationAdLoader<>(context, executor, state, bundle);
    }

    public SessionBundleFactory(Provider2<LoaderContext> contextProvider, Provider2<CallbackExecutor> executorProvider, Provider2<ServiceBundle> bundleProvider, Provider2<LoaderState> stateProvider) {
        this.contextProvider = contextProvider;
        this.executorProvider = executorProvider;
        this.bundleProvider = bundleProvider;
        this.stateProvider = stateProvider;
    }
}
